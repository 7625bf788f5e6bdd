/*
 * Builds the Create tab: a mode bar switching between a simple description panel and a custom
 * panel with style, lyrics and title fields, plus the create button, draft saving and the dialogs
 * drawn over them. Every edit calls HomeViewModel.updateCreateState with a function that returns a
 * changed copy of the state it is handed, and many small helpers here exist only to build those
 * copies. Engine type 2 selects udioLyrics and any other type selects sunoLyrics; reading,
 * writing, clearing, creating and saving all repeat that choice. Draft results come back through
 * DraftViewModel and are handled, then reset, by effects in HomeScreen. Creating checks login and
 * points before it sends a create or extend request.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.ui.text.input.TextFieldValue
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.unwrapCreateUiState
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.saveDraft
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.readTitleField
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.writeTitleField
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.getTextFieldValue
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.updateLyrics
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.clearLyrics
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.onLyricsZoomClick
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.setInstrumental
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.onPromptChanged
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.clearTitle
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.onTitleValueChanged
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.withTextValue
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.DropdownMenu
import evnotec.suno.udio.ai.ui.view.EngineDropdownContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ui.theme.HintTextColor
import evnotec.suno.udio.ai.ui.theme.PrimaryButtonColor
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.view.RenameDraftDialog
import evnotec.suno.udio.ai.ui.view.showBuyPointDialog
import evnotec.suno.udio.ai.ui.view.showDraftDialog
import evnotec.suno.udio.ai.ui.view.LyricsZoomDialog
import evnotec.suno.udio.ai.ui.view.showDurationPicker
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.ext.openTelegram as openTelegramApp
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.viewmodel.DraftUiState
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState
import evnotec.suno.udio.ai.utils.FacebookEventTracker
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.service.vo.displayTag
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.layout.Layout
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import evnotec.suno.udio.ai.bean.EngineBean
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.getValue
import evnotec.suno.udio.ai.ui.theme.colorSwatch27
import evnotec.suno.udio.ai.ui.theme.colorSwatch40

/**
 * Handler for each edit of the custom-mode style field. Only the text of the TextFieldValue
 * reaches the state through withTextValue, so the selection and composition are dropped and the
 * field keeps its own cursor in LabeledInputField's local state.
 */
private fun onStyleChange(homeViewModel: HomeViewModel, textFieldValue: TextFieldValue) {
    homeViewModel.updateCreateState { 
        withTextValue(textFieldValue, it)
    }
}

/**
 * Wired to the refresh chip in SimpleModePanel. The action is logged before the view model is
 * asked for new random music, so the log entry is written even when loading later fails.
 */
private fun onSwitchInspiration(createViewModel: HomeViewModel) {
    AnalyticsLogger.logAction("simple_switch_inspiration")
    createViewModel.loadRandomMusic()
}

/**
 * Used as the info button of the style field in ExpertModePanel. It logs "random_music" and then
 * asks the view model to generate random lyrics; nothing in the create state is changed here
 * directly.
 */
private fun onRandomMusic(homeViewModel: HomeViewModel) {
    AnalyticsLogger.logAction("random_music")
    homeViewModel.generateRandomLyrics()
}

/**
 * Used as onValueChange of the simple description field, so the event is logged on every change,
 * typed or truncated, and not once per import. Only the text is stored in simpleDesc.
 */
private fun onSimpleInspirationImport(createViewModel: HomeViewModel, textFieldValue: TextFieldValue) {
    AnalyticsLogger.logEvent("simple_inspiration_import")
    createViewModel.updateCreateState {
        it.withText(textFieldValue)
    }
}

/**
 * Empties style and keeps every other field; used by onClearStyle.
 */
private fun CreateUiState.withClearedStyle(): CreateUiState {
    return this.copy(style = "")
}

private fun CreateUiState.withStyle(newStyle: String): CreateUiState {
    return this.copy(style = newStyle)
}

/**
 * Writes isSimpleInstrumental, the simple-mode flag. The custom lyrics switch uses the separate
 * isInstrumental field through withInstrumental, so the two switches do not affect each other.
 */
private fun CreateUiState.withInspiration(isInstrumental: Boolean): CreateUiState {
    return this.copy(isSimpleInstrumental = isInstrumental)
}

/**
 * Stores only the plain text of the simple description; selection is not kept in state.
 */
private fun CreateUiState.withText(textFieldValue: TextFieldValue): CreateUiState {
    return this.copy(simpleDesc = textFieldValue.text)
}

private fun CreateUiState.withMusicTag(musicItem: MusicItem): CreateUiState {
    // A null tag replaces the text with an empty string; the tag goes into simpleDesc, not style.
    return this.copy(simpleDesc = musicItem.tag ?: "")
}

/**
 * Clear button of the style field. After style becomes empty, LabeledInputField sees a new value
 * in its LaunchedEffect and rewrites its local text to empty with the cursor at 0.
 */
private fun onClearStyle(homeViewModel: HomeViewModel) {
    AnalyticsLogger.logAction("clear_style")
    homeViewModel.updateCreateState { it.withClearedStyle() }
}

/**
 * Tapping an inspiration row replaces the whole simple description with that item's tag; nothing
 * is appended to text already typed.
 */
private fun onSelectMusicTag(createViewModel: HomeViewModel, musicItem: MusicItem) {
    createViewModel.updateCreateState { it.withMusicTag(musicItem) }
}

/**
 * Chip handler of the style field: whatever string the chip row passes replaces the whole style,
 * so a chip tap discards earlier style text instead of adding to it.
 */
private fun updateStyle(homeViewModel: HomeViewModel, newStyle: String) {
    homeViewModel.updateCreateState { it.withStyle(newStyle) }
}

/**
 * Holds the screen's composables and handlers. Several members are imported by name at the top, so
 * the top-level functions further down call them without the object prefix.
 */
object CreateScreenActions {
    /**
     * Top bar of the tab. Two mode buttons overlap inside one Box whose width comes from
     * transparent copies of their labels; the selected one is drawn larger and on top. In custom
     * mode an engine chip with a dropdown follows. A weighted spacer then pushes the Telegram icon
     * and the points section to the end of the row.
     */
    @Composable
    fun createBar(createUiState: CreateUiState, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel) {
        val context = LocalContext.current
        Row(
            modifier = Modifier.padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The Box has no fixed size; the transparent Row inside measures it, and the two
            // buttons are aligned to its start and end so they meet and overlap in the middle.
            Box(
                modifier = Modifier
                    .padding(vertical = 11.dp)
            ) {
                // 透明文字占位，撑开两个按钮所需的宽度
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // These texts match the selected button's padding (8 dp horizontal, 9 dp
                    // vertical) and 12 sp size, so the Box is wide and tall enough for both labels
                    // at their larger style.
                    Text(stringResource(R.string.startModeLabel), modifier = Modifier.padding(horizontal = 8.dp, vertical = 9.dp), color = Color.Transparent, fontSize = 12.sp)
                    Text(stringResource(R.string.endModeLabel), modifier = Modifier.padding(horizontal = 8.dp, vertical = 9.dp), color = Color.Transparent, fontSize = 12.sp)
                }
                // 左侧模式按钮
                val leftShape = if (createUiState.isCustomMode) {
                    RoundedCornerShape(topStart = 7.dp, bottomStart = 7.dp)
                } else {
                    RoundedCornerShape(7.dp)
                }
                // Simple-mode button, aligned to the start. In custom mode it is the unselected
                // one: swatch47 background, 6 dp vertical padding so it looks shorter, and only
                // its start corners rounded because its end runs under the custom button. In
                // simple mode it gets swatch27, 9 dp padding and four rounded corners.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clip(leftShape)
                        .clickable { switchToSimpleMode(homeViewModel) }
                ) {
                    Text(
                        stringResource(R.string.startModeLabel),
                        modifier = if (createUiState.isCustomMode) {
                            Modifier
                                .background(AppColors.getColorSwatch47())
                                .padding(start = 8.dp, top = 6.dp, end = 11.dp, bottom = 6.dp)
                        } else {
                            Modifier
                                .background(AppColors.getColorSwatch27())
                                .padding(horizontal = 8.dp, vertical = 9.dp)
                        },
                        color = if (createUiState.isCustomMode) Color.White else AppColors.getColorSwatch29(),
                        fontSize = 12.sp
                    )
                }
                // 右侧模式按钮
                val rightShape = if (createUiState.isCustomMode) {
                    RoundedCornerShape(7.dp)
                } else {
                    RoundedCornerShape(topEnd = 7.dp, bottomEnd = 7.dp)
                }
                // Custom-mode button, aligned to the end and mirroring the left one. zIndex 1 in
                // custom mode draws it over the simple button; -1 in simple mode puts it
                // underneath, so the selected button is the one on top in the overlap.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clip(rightShape)
                        .zIndex(if (createUiState.isCustomMode) 1f else -1f)
                        .clickable { switchToCustomMode(homeViewModel) }
                ) {
                    Text(
                        stringResource(R.string.endModeLabel),
                        modifier = if (createUiState.isCustomMode) {
                            Modifier
                                .background(AppColors.getColorSwatch27())
                                .padding(horizontal = 8.dp, vertical = 9.dp)
                        } else {
                            Modifier
                                .background(AppColors.getColorSwatch47())
                                .padding(start = 11.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
                        },
                        color = if (createUiState.isCustomMode) AppColors.getColorSwatch29() else Color.White,
                        fontSize = 12.sp
                    )
                }
            }
            // Custom mode picks its engine from the engine list in a dropdown.
            val engines = createUiState.engineBeanList
            // The chip appears only in custom mode with a non-null, non-empty engine list, which
            // also guarantees that engines[0] below has an element.
            if (createUiState.isCustomMode && !engines.isNullOrEmpty()) {
                Box(modifier = Modifier.padding(start = 8.dp)) {
                    // Shows the name of the engine whose type equals engineType, otherwise the
                    // first engine's name. Example: engine types [1, 2] with engineType 3 shows
                    // the type-1 engine's name, while the state still holds 3.
                    Text(
                        engines.firstOrNull { it.type == createUiState.engineType }?.name ?: engines[0].name,
                        color = Color.White,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(7.dp))
                            .background(AppColors.getColorSwatch47())
                            .clickable { homeViewModel.updateCreateState { it.copy(isExpandEnginePopup = true) } }
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                    )
                    // Open and closed are kept in isExpandEnginePopup: the chip's click sets it
                    // true and dismissal sets it false, so the menu's visibility follows the view
                    // model state rather than a local remember.
                    DropdownMenu(
                        expanded = createUiState.isExpandEnginePopup,
                        onDismissRequest = { homeViewModel.updateCreateState { it.copy(isExpandEnginePopup = false) } }
                    ) {
                        with(EngineDropdownContent(engines, homeViewModel)) { Content() }
                    }
                }
            }
            // Takes all remaining width, pushing the Telegram icon and points section to the end
            // of the row.
            Spacer(modifier = Modifier.weight(1f))
            // Modifier order matters here: size(32) then padding(4) draws the icon in 24 dp, and
            // clickable comes after the padding, so only that inner 24 dp area reacts to taps.
            Image(
                painter = painterResource(id = R.mipmap.headerActionIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .padding(4.dp)
                    .clickable { openTelegram(context) }
            )
            Spacer(modifier = Modifier.width(12.dp))
            UserPointsSection(userViewModel, "create_page")
        }
    }

    /**
     * Only the mode flag changes; style, both lyrics fields and title stay in state, so switching
     * back to custom mode shows the earlier input again.
     */
    fun withSimpleMode(state: CreateUiState) = state.copy(
        isCustomMode = false
    )

    // 点击左侧按钮时将模式标志置为 false
    fun switchToSimpleMode(homeViewModel: HomeViewModel) {
        homeViewModel.updateCreateState {
            withSimpleMode(it)
        }
    }

    /**
     * Lyrics chip handler. The engine is taken from createUiState as captured when the panel
     * composed, while the change is applied to the state passed into updateCreateState. The given
     * text replaces the whole lyrics field of that engine; it is not appended.
     */
    fun updateLyrics(
        homeViewModel: HomeViewModel,
        createUiState: CreateUiState,
        lyrics: String,
    ) {
        homeViewModel.updateCreateState {
            applyLyrics(createUiState, lyrics, it)
        }
    }

    /**
     * Copies the field's text into style; called from onStyleChange.
     */
    fun withTextValue(
        textFieldValue: TextFieldValue,
        state: CreateUiState,
    ) = state.copy(
        style = textFieldValue.text
    )


    /**
     * Create tab of the home screen: the input panels, the create button, the
     * draft save/update effects and the dialogs shown over the screen.
     */
    @Composable
    fun HomeScreen(
        homeViewModel: HomeViewModel,
        userViewModel: UserSystemViewModel,
        draftViewModel: DraftViewModel,
    ) {
        // Read through State rather than a captured value: handlers receive createState itself, so
        // a click reads the value current at click time, not the one from this composition.
        val createState = homeViewModel.createState.collectAsStateWithLifecycle()
        val hostContext = LocalContext.current

        // The first element of the pair is compared with STR_CREATE and the second is a Boolean;
        // together they decide whether showDialog at the end of the Box is shown as creating.
        val loadingState = homeViewModel.loadingStateFlow.collectAsStateWithLifecycle()
        // Read once per composition. It picks currentEntry below and is the engine passed to
        // onTextSubmitted when the lyrics dialog submits.
        val engineType = createState.value.engineType
        val draftState = draftViewModel.uiState.collectAsStateWithLifecycle()
        val isCreateMode = loadingState.value.first == STR_CREATE
        // Only when the first value equals STR_CREATE is the second value read, because &&
        // short-circuits.
        val isCreating = isCreateMode && loadingState.value.second
        ExitHandler()
        // Keyed on insertResultValue, so it runs on the first composition and whenever the value
        // changes. On a result whose first element is true it shows a toast, logs and stores the
        // second element as the current draft. Every run then writes null back, which relaunches
        // the effect once with null; that run only writes null again, so the same result is
        // handled at most once. A result whose first element is false is cleared without any
        // message.
        LaunchedEffect(draftState.value.insertResultValue) {
            val insertResult = draftState.value.insertResultValue
            if (insertResult != null) {
                val draftId = insertResult.second
                if (insertResult.first) {
                    hostContext.showToast(R.string.draft_saved)
                    AnalyticsLogger.logButtonClick("save_draft")
                    // Storing the returned draft makes later saves overwrite it: the draft dialog
                    // offers overwrite only when draft is not null, and saveDraft without a name
                    // copies this draft.
                    homeViewModel.updateCreateState { it.copy(draft = draftId) }
                }
            }
            draftViewModel.updateState { it.copy(insertResultValue = null) }
        }
        // Same pattern as the insert effect, for results of overwriting an existing draft; it logs
        // "update_draft" instead of "save_draft" and also clears its result to null after each
        // run.
        LaunchedEffect(draftState.value.updateResultValue) {
            val updateResult = draftState.value.updateResultValue
            if (updateResult != null) {
                val draftId = updateResult.second
                if (updateResult.first) {
                    hostContext.showToast(R.string.draft_saved)
                    AnalyticsLogger.logButtonClick("update_draft")
                    homeViewModel.updateCreateState { it.copy(draft = draftId) }
                }
            }
            draftViewModel.updateState { it.copy(updateResultValue = null) }
        }

        val allEntries = createState.value.engineBeanList
        // Null when the list is null or no engine has the current type; the panels then fall back
        // to fixed limits such as 3000 lyrics characters and 120 style characters.
        val currentEntry = allEntries?.firstOrNull { it.type == engineType }

        Box {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                createBar(createState.value, homeViewModel, userViewModel)
                // The scroll state lives in CreateUiState, so the scroll position is held by the
                // view model state and not recreated by this composable.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp)
                        .verticalScroll(createState.value.verticalScrollState)
                ) {
                    // Both panels emit their children straight into this scrolling Column, so
                    // their fields, rows and history card are laid out in it one after another.
                    if (createState.value.isCustomMode) {
                        ExpertModePanel(homeViewModel, createState.value, currentEntry)
                    } else {
                        SimpleModePanel(createViewModel = homeViewModel)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (createState.value.isCustomMode) {
                            Image(
                                painter = painterResource(R.drawable.ic_clear),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 0.dp, end = 12.dp)
                                    .clickable {
                                        // Clears style, both lyrics fields and title at once,
                                        // unlike the lyrics clear button, which only empties the
                                        // current engine's field.
                                        homeViewModel.resetInputState()
                                    },
                            )
                            Text(
                                text = stringResource(R.string.save_draft),
                                color = Color.White,
                                modifier = Modifier
                                    .padding(end = 12.dp)
                                    .clickable { homeViewModel.updateCreateState { it.copy(isShowDraftDialog = true) } },
                            )
                        }
                        val createButtonShape = RoundedCornerShape(12.dp)
                        // The State itself is passed, so handleCreateClick checks the input values
                        // as they are at the moment of the tap.
                        ElevatedButton(
                            onClick = {
                                createButtonClickAction(
                                    hostContext,
                                    homeViewModel,
                                    userViewModel,
                                    createState,
                                )
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = createButtonShape,
                            colors = ButtonDefaults.elevatedButtonColors()
                                .copy(containerColor = PrimaryButtonColor),
                            content = {
                                ButtonContentLambdas.boldLabelLambda(this)
                            },
                        )
                    }

                    Text(
                        text = stringResource(R.string.create_hint),
                        color = HintTextColor,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .padding(top = 8.dp, bottom = 12.dp)
                            .align(Alignment.CenterHorizontally),
                    )
                    Spacer(modifier = Modifier.height(50.dp))
                }
            }

            val musicHistoryBean = createState.value.musicHistoryBean
            // Needs both the flag and a history song; the picker starts at the song's duration,
            // and confirming goes through applyDuration, which stores continueAt and hides the
            // picker in the same copy.
            if (createState.value.isShowTimerPicker && musicHistoryBean != null) {
                showDurationPicker(
                    duration = musicHistoryBean.duration.toInt(),
                    onConfirm = { durationSeconds ->
                        updateDurationSetting(homeViewModel, durationSeconds)
                    },
                    onDismiss = {
                        hideTimerPicker(homeViewModel)
                    }
                )
            }
            // Overwrite is offered only when a draft is already attached. A new draft goes through
            // saveDraftAction, which checks for empty input and opens the naming dialog; overwrite
            // saves immediately through onSaveDraftClick.
            if (createState.value.isShowDraftDialog) {
                showDraftDialog(
                    showOverwrite = createState.value.draft != null,
                    onNewDraft = { saveDraftAction(hostContext, homeViewModel, createState) },
                    onOverwriteDraft = { onSaveDraftClick(homeViewModel, draftViewModel, createState) },
                    onDismiss = { onDraftDialogDismiss(homeViewModel) }
                )
            }
            if (createState.value.isExpandInputDialog) {
                // The 3000 fallback matches the lyrics field's default in ExpertModePanel, so the
                // zoom dialog and the inline field enforce the same limit when no engine matched.
                val maxCharacters = currentEntry?.lyricsMaxLength ?: 3000
                // Engine type 2 edits the Udio lyrics, and every other type edits the Suno lyrics.
                // Submission passes the same engine type read at the top of this function.
                val targetLyrics = if (createState.value.engineType == 2) {
                    createState.value.udioLyrics
                } else {
                    createState.value.sunoLyrics
                }
                // The dialog gets the current lyrics as initialText and the song sections as
                // presets; onTextSubmitted writes the result and clears isExpandInputDialog, which
                // removes the dialog on the next composition.
                LyricsZoomDialog(
                    maxChars = maxCharacters,
                    initialText = targetLyrics,
                    lyricPresets = homeViewModel.songSections,
                    onSubmit = { lyrics -> onTextSubmitted(engineType, homeViewModel, lyrics) }
                )
            }
            if (createState.value.isShowRechargeDialog) {
                showBuyPointDialog(hostContext, onDismiss = { homeViewModel.updateCreateState { it.copy(isShowRechargeDialog = false) } })
            }
            // The name dialog starts empty with the hint "New Draft". A null name is turned into
            // an empty string before saveNamedDraft, which closes this dialog and calls saveDraft
            // with that name.
            if (createState.value.isShowEditDraftNameDialog) {
                RenameDraftDialog(
                    value = "",
                    keepOriginalNameOnEmpty = true,
                    hint = "New Draft",
                    onConfirm = { name -> homeViewModel.saveNamedDraft(draftViewModel, createState, name.orEmpty()) },
                    onDismiss = { homeViewModel.closeDraftNameDialog() }
                )
            }
            // Drawn last inside the Box, so it appears over the panels and the other dialogs while
            // isCreating is true.
            showDialog(isCreating)
        }
    }

    /**
     * Operation name compared with the first element of the loading pair in HomeScreen.
     */
    private const val STR_CREATE = "CREATE"

// The handlers below cover clearing and
// resetting the lyrics, title and flag state, the create and save-draft flows, and title
// sanitising.
    fun unwrapCreateUiState(state: State<CreateUiState>): CreateUiState {
        // Used by the handlers that receive a State so they read the value at the time of the
        // call; every call reads the State again.
        return state.value
    }

    /**
     * Order of checks: the click is tracked first, before any gate. No login opens the sign-up
     * dialog in the user view model. Too few points leads to recharge or membership. Custom mode
     * then needs a non-empty style and sends an extend request when a history song is attached,
     * else a create request. Simple mode sends a create request without the style check.
     */
    fun handleCreateClick(
        context: Context,
        createUiState: CreateUiState,
        viewModel: HomeViewModel,
        userViewModel: UserSystemViewModel
    ) {
        FacebookEventTracker.logEvent("CreateButtonClick")
        if (!UserHelper.isLoggedIn()) {
            userViewModel.updateUiState { withSignUpDialog(it) }
            return
        }
        // Creating needs at least 10 points unless the account has unlimited points. A VIP below
        // that gets the out-of-points dialog instead of being sent to the membership screen.
        if (!UserHelper.isInfinitePoint() && UserHelper.getPoint() < 10) {
            // Example: 9 points without unlimited points opens the recharge dialog for a VIP and
            // starts MemberActivity for anyone else; 10 or more points, or unlimited points,
            // continues to submission.
            if (UserHelper.isVip()) {
                viewModel.updateCreateState { withRechargeDialog(it) }
            } else {
                context.startActivity(Intent(context, MemberActivity::class.java))
            }
        } else {
            // Only custom mode requires a style; an empty style shows a toast and stops before any
            // request, while the lyrics and title may be empty.
            if (createUiState.isCustomMode) {
                if (createUiState.style.isEmpty()) {
                    showToast(context, context.getString(R.string.styleEmptyTip))
                    return
                }
                val bean = createUiState.musicHistoryBean
                if (bean != null) {
                    val lyrics = if (createUiState.engineType == 2) {
                        createUiState.udioLyrics
                    } else {
                        createUiState.sunoLyrics
                    }
                    // The lyrics follow the screen's engine type, but music type, engine type and
                    // id come from the history song, and continueAt is the start point chosen in
                    // the duration picker.
                    viewModel.submitExtendRequest(createUiState.style, lyrics, createUiState.title, bean.musicType, bean.engineType, bean.id, createUiState.continueAt)
                } else {
                    viewModel.submitCreateRequest(createUiState)
                }
            } else {
                viewModel.submitCreateRequest(createUiState)
            }
        }
    }

    fun clearTitle(homeViewModel: HomeViewModel) { AnalyticsLogger.logButtonClick("clear_title"); homeViewModel.updateCreateState { clearTitleField(it) } }

    /**
     * Only the lyrics field of the engine in createUiState is emptied; the other engine's lyrics
     * stay. Example: engineType 2 empties udioLyrics and keeps sunoLyrics.
     */
    fun clearLyrics(homeViewModel: HomeViewModel, createUiState: CreateUiState) {
        AnalyticsLogger.logButtonClick("clear_lyrics")
        homeViewModel.updateCreateState { resetLyricsState(createUiState, it) }
    }

    /**
     * Sets isExpandInputDialog, which makes HomeScreen show the lyrics zoom dialog.
     */
    fun onLyricsZoomClick(homeViewModel: HomeViewModel) { AnalyticsLogger.logButtonClick("lyrics_zoom_button"); homeViewModel.updateCreateState { withLyricsExpanded(it) } }

    /**
     * Renders only the top bar with the given state; it adds nothing to createBar.
     */
    @Composable
    fun updateCreateScreen(createUiState: CreateUiState, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel) {
        createBar(createUiState, homeViewModel, userViewModel)
    }

    /**
     * The engine is chosen from the first argument and the clearing is applied to the second,
     * which is the state passed into updateCreateState.
     */
    fun resetLyricsState(createUiState: CreateUiState, state: CreateUiState): CreateUiState =
        if (createUiState.engineType == 2) state.copy(udioLyrics = "") else state.copy(sunoLyrics = "")

    /**
     * Lyrics field change handler; the engine comes from createUiState as captured in
     * ExpertModePanel.
     */
    fun onPromptChanged(homeViewModel: HomeViewModel, createUiState: CreateUiState, textFieldValue: TextFieldValue) {
        homeViewModel.updateCreateState { applyPromptText(createUiState, textFieldValue, it) }
    }

    /**
     * Removes every character in the class: slash, colon, asterisk, ASCII and full-width question
     * marks, double quote, angle brackets and pipe, and shows a toast when any was found. Example:
     * "a:b?c" becomes "abc". The title field truncates to 40 characters before this runs, so a
     * title can end up shorter than 40 after stripping.
     */
    fun sanitizeTitle(textFieldValue: TextFieldValue, context: Context, state: CreateUiState): CreateUiState {
        val regex = Regex("[\\/:*?？\"<>|]")
        val text = textFieldValue.text
        return if (regex.containsMatchIn(text)) { showToast(context, R.string.titleIllegalCharsTip); state.copy(title = regex.replace(text, "")) }
        else state.copy(title = text)
    }

    /**
     * A draft needs at least one of style, current-engine lyrics or title to be non-empty; with
     * all three empty only a toast appears. Otherwise the choice dialog closes and the naming
     * dialog opens, whose confirm performs the actual save.
     */
    fun saveDraftAction(context: Context, homeViewModel: HomeViewModel, createUiState: State<CreateUiState>) {
        val style = unwrapCreateUiState(createUiState).style
        val lyrics = if (unwrapCreateUiState(createUiState).engineType == 2) unwrapCreateUiState(createUiState).udioLyrics else unwrapCreateUiState(createUiState).sunoLyrics
        val title = unwrapCreateUiState(createUiState).title
        if (style.isEmpty() && lyrics.isEmpty() && title.isEmpty()) {
            showToast(context, R.string.draftEmptyTip)
        } else {
            val params = Bundle(); params.putString("saveDraftType", "newDraft")
            AnalyticsLogger.logEvent("save_draft", params)
            homeViewModel.updateCreateState { state -> withDraftNameDialog(state) }
        }
    }

    /**
     * The picker's value in seconds becomes continueAt, and the picker closes in the same state
     * copy.
     */
    fun updateDurationSetting(homeViewModel: HomeViewModel, duration: Int) {
        homeViewModel.updateCreateState { applyDuration(duration, it) }
    }

    fun createButtonClickAction(context: Context, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel, createUiState: State<CreateUiState>) {
        handleCreateClick(context, unwrapCreateUiState(createUiState), homeViewModel, userViewModel)
    }

    /**
     * Only the text of the field is stored; its selection is dropped.
     */
    fun applyPromptText(createUiState: CreateUiState, textFieldValue: TextFieldValue, state: CreateUiState): CreateUiState {
        // The engine comes from createUiState, but the text is written onto the latest state.
        return if (createUiState.engineType == 2) state.copy(udioLyrics = textFieldValue.text)
        else state.copy(sunoLyrics = textFieldValue.text)
    }

    fun hideTimerPicker(homeViewModel: HomeViewModel) {
        homeViewModel.updateCreateState { withTimerPickerHidden(it) }
    }

    fun unwrapRawUiState(state: State<DraftUiState>): DraftUiState {
        return unwrapUiState(state)
    }

    fun unwrapUiState(state: State<DraftUiState>): DraftUiState {
        return state.value
    }

    fun unwrapPairState(state: State<Pair<String, Boolean>>): Pair<String, Boolean> {
        return state.value
    }

    /**
     * With a non-empty name a new DraftEntity is added. With a null or empty name the attached
     * draft is copied with the current title, style and lyrics and saved; when no draft is
     * attached nothing is saved. Only the current engine's lyrics are stored, e.g. udioLyrics for
     * engine type 2.
     */
    fun saveDraft(createUiState: CreateUiState, draftViewModel: DraftViewModel, draftName: String? = null) {
        val lyrics = if (createUiState.engineType == 2) createUiState.udioLyrics else createUiState.sunoLyrics
        if (!draftName.isNullOrEmpty()) {
            draftViewModel.addDraft(DraftEntity(name = draftName, musicTitle = createUiState.title, musicStyle = createUiState.style, lyrics = lyrics))
        } else createUiState.draft?.copy(musicTitle = createUiState.title, musicStyle = createUiState.style, lyrics = lyrics)?.let { draftViewModel.saveDraft(it) }
    }

    /**
     * Used by LabeledInputField for all of its fields, not only titles, to read and write the
     * local text state.
     */
    fun readTitleField(state: MutableState<TextFieldValue>): TextFieldValue {
        return getTextFieldValue(state)
    }

    fun writeTitleField(state: MutableState<TextFieldValue>, value: TextFieldValue) {
        setTextFieldValue(state, value)
    }

    fun getTextFieldValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

    fun setTextFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
        state.value = value
    }

    /**
     * The context must be an Activity: the as-cast throws ClassCastException for any other
     * Context. The click is logged before the cast.
     */
    fun openTelegram(context: Context) {
        AnalyticsLogger.logButtonClick("telegram_button")
        openTelegramApp(context as Activity)
    }

    /**
     * Sets isEditing; withDraftNameDialog sets it back to false when the naming dialog opens.
     */
    fun showTitleEditor(homeViewModel: HomeViewModel) {
        homeViewModel.updateCreateState { setEditingFlag(it) }
    }

    fun withLyricsExpanded(state: CreateUiState): CreateUiState = state.copy(isExpandInputDialog = true)

    fun setInstrumental(homeViewModel: HomeViewModel, isInstrumental: Boolean) {
        homeViewModel.updateCreateState { withInstrumental(isInstrumental, it) }
    }

    fun setEditingFlag(state: CreateUiState): CreateUiState = state.copy(isEditing = true)

    fun withRechargeDialog(state: CreateUiState): CreateUiState = state.copy(isShowRechargeDialog = true)

    fun withSignUpDialog(state: UserSystemState): UserSystemState = state.copy(isShowSignUpDialog = true)

    /**
     * Writes the custom-mode instrumental flag read by the lyrics field's switch, separate from
     * isSimpleInstrumental.
     */
    fun withInstrumental(isInstrumental: Boolean, state: CreateUiState): CreateUiState {
        return state.copy(isInstrumental = isInstrumental)
    }

    /**
     * continueAt holds seconds: MusicHistoryItem multiplies it by 1000 before formatting. Example:
     * 95 is stored as 95 and shown from 95000.
     */
    fun applyDuration(duration: Int, state: CreateUiState): CreateUiState {
        return state.copy(continueAt = duration.toLong(), isShowTimerPicker = false)
    }

    fun clearTitleField(state: CreateUiState): CreateUiState {
        return state.copy(title = "")
    }

    fun withTimerPickerHidden(state: CreateUiState): CreateUiState {
        return state.copy(isShowTimerPicker = false)
    }

    /**
     * Sanitising happens inside the update function, so the title stored is the stripped text and
     * the toast comes from that same step.
     */
    fun onTitleValueChanged(homeViewModel: HomeViewModel, context: Context, textFieldValue: TextFieldValue) {
        homeViewModel.updateCreateState { state -> sanitizeTitle(textFieldValue, context, state) }
    }

    /**
     * One copy closes the draft choice dialog, clears isEditing and opens the naming dialog, so
     * the two dialogs are not shown together.
     */
    fun withDraftNameDialog(state: CreateUiState): CreateUiState {
        return state.copy(isShowEditDraftNameDialog = true, isEditing = false, isShowDraftDialog = false)
    }

}

/**
 * The CREATE route's entry: the Create tab as the nav host calls it.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    userSystemViewModel: UserSystemViewModel,
    draftViewModel: DraftViewModel,
) = CreateScreenActions.HomeScreen(viewModel, userSystemViewModel, draftViewModel)

// Engine type 2 keeps its lyrics in the Udio field; every other engine uses the Suno lyrics field.
fun applyLyrics(createUiState: CreateUiState, lyrics: String, state: CreateUiState): CreateUiState {
    // The engine comes from createUiState, but the returned state is a copy of state.
    return if (createUiState.engineType == 2) {
        state.copy(udioLyrics = lyrics)
    } else {
        state.copy(sunoLyrics = lyrics)
    }
}

fun switchToCustomMode(homeViewModel: HomeViewModel) {
    // Only switches to custom mode; copy keeps the other create fields.
    homeViewModel.updateCreateState { it.copy(isCustomMode = true) }
}

/**
 * isStyleTag does not change the result; every tag is wrapped in square brackets, e.g. "Chorus"
 * becomes "[Chorus]". Used as the lyrics chip label.
 */
fun wrapTag(
    isStyleTag: Boolean,
    tag: String
): String {
    return "[$tag]"
}

// Card for the selected history song: a header row with its duration chip and an action chip,
// then the song's cover, title and tag.
@Composable
fun MusicHistoryItem(createUiState: CreateUiState, homeViewModel: HomeViewModel) {
    // Precondition: musicHistoryBean must be non-null, because !! throws otherwise;
    // ExpertModePanel calls this only inside a let on that field.
    val historyBean = createUiState.musicHistoryBean!!
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(top = 16.dp)
            .background(
                color = AppColors.ColorSwatch7,
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 1.dp, shape = RoundedCornerShape(12.dp), color = AppColors.ColorSwatch27
            )
            .padding(start = 14.dp, end = 14.dp, top = 12.dp, bottom = 12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.historyCardTitle),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // continueAt is in seconds and formatDuration receives milliseconds. Tapping the chip
            // only sets isShowTimerPicker; HomeScreen draws the picker when a history song is also
            // present.
            Text(
                text = createUiState.continueAt.times(1000).formatDuration(),
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .background(
                        color = AppColors.ColorSwatch49,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .clickable {
                        // Tapping the duration chip opens the duration picker.
                        homeViewModel.updateCreateState { it.copy(isShowTimerPicker = true) }
                    }
            )

            Spacer(modifier = Modifier.weight(1f))

            // Clears continueAt and the history song, which removes this card on the next
            // composition and makes the next create tap send a create request instead of an extend
            // request.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .background(
                        color = AppColors.ColorSwatch49,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .clickable {
                        onExtendClearClick(homeViewModel)
                    }
            ) {
                Image(painter = painterResource(R.drawable.historyCardActionIcon), contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.historyCardAction),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
        }

        Text(
            text = stringResource(R.string.historyCardCaption),
            fontSize = 10.sp,
            color = AppColors.ColorSwatch42,
            modifier = Modifier.padding(vertical = 8.dp)
        )

        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = AppColors.ColorSwatch49,
                    shape = RoundedCornerShape(9.dp)
                )
                .padding(8.dp)
        ) {
            // The placeholder shows while loading and the same image is used when loading fails;
            // Crop with a 64 dp size keeps the cover square.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(historyBean.imageUrl)
                    .scale(
                        Scale.FILL
                    ).build(),
                contentDescription = null,
                placeholder = painterResource(R.mipmap.coverPlaceholder),
                error = painterResource(R.mipmap.coverPlaceholder),
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(6.dp))
            )
            // The Column is fixed at 64 dp to match the cover, and the weighted Spacer pushes the
            // tag text to the bottom beneath the one-line title.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .height(64.dp)
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 2.dp, bottom = 2.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = historyBean.title.orEmpty(),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(end = 10.dp)
                    )
                }

                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = historyBean.displayTag.orEmpty(),
                    color = AppColors.ColorSwatch42,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Overwrite path of the draft dialog: it logs the type "overwriteDraft", closes the dialog and
 * calls saveDraft without a name, so the attached draft is copied with the current inputs.
 */
internal fun onSaveDraftClick(
    homeViewModel: HomeViewModel,
    draftViewModel: DraftViewModel,
    createUiState: State<CreateUiState>
) {
    AnalyticsLogger.logEvent("save_draft", Bundle().apply {
        putString("saveDraftType", "overwriteDraft")
    })
    // The dialog is closed before submitting, so this update has already
    // happened even if saveDraft throws.
    homeViewModel.updateCreateState {
        it.copy(isShowDraftDialog = false)
    }
    saveDraft(unwrapCreateUiState(createUiState), draftViewModel)
}
internal fun onDraftDialogDismiss(
    homeViewModel: HomeViewModel
) {
    homeViewModel.updateCreateState {
        it.copy(isShowDraftDialog = false)
    }
}
/**
 * Resets continueAt to 0 together with dropping the history song, so a later history song starts
 * from 0 again.
 */
internal fun onExtendClearClick(
    homeViewModel: HomeViewModel
) {
    AnalyticsLogger.logButtonClick("extend_clear_button")
    homeViewModel.updateCreateState {
        it.copy(continueAt = 0, musicHistoryBean = null)
    }
}
/**
 * engineType is the value HomeScreen read during composition, not a fresh read of the state.
 */
internal fun onTextSubmitted(
    engineType: Int,
    homeViewModel: HomeViewModel,
    submitted: String
) {
    // Engine 2 writes the Udio lyrics; every other engine, including unexpected ones, writes
    // the Suno lyrics. Either way the editor closes.
    if (engineType == 2) {
        // Write the text to the lyrics field and close the editor
        homeViewModel.updateCreateState {
            it.copy(
                udioLyrics = submitted,
                isExpandInputDialog = false,
            )
        }
    } else {
        homeViewModel.updateCreateState {
            it.copy(sunoLyrics = submitted, isExpandInputDialog = false)
        }
    }
}

// Labeled input field: a label row with icon, optional switch and buttons, the hinted text
// field with its counter, and an optional row of chips.
@Composable
@JvmName("LabeledInputField")
fun LabeledInputField(
    iconRes: Int,
    label: String,
    value: String,
    hintValue: String,
    iconTint: Color,
    showCounter: Boolean = true,
    maxLength: Int = 0,
    modifier: Modifier = Modifier,
    trailingText: String? = null,
    switchChecked: Boolean = false,
    topPadding: Dp = 14.dp,
    labelSize: TextUnit = 14.sp,
    isChipVisible: Boolean = false,
    chips: List<String>? = null,
    onChipClick: (String) -> Unit = {},
    itemLabel: (Boolean, String) -> String = ::formatChipItem,
    listState: LazyListState = LazyListState(),
    onClear: () -> Unit,
    onInfoClick: (() -> Unit)? = null,
    onTrailingClick: (() -> Unit)? = null,
    onSwitchChange: (Boolean) -> Unit = {},
    onValueChange: (TextFieldValue) -> Unit,
) {
    val context = LocalContext.current
    // remember has no key, so a new value from the caller does not recreate this state; the effect
    // below copies it in. The cursor starts at the end of the initial text.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }

    // Keep the local field in sync when the caller changes the value
    LaunchedEffect(value) {
        // Writes only when the caller's value differs from the local text. While typing, the
        // caller's value matches what was just entered, so the cursor is left where the user put
        // it; an outside change such as clearing to "" replaces the text and puts the cursor at
        // its end.
        if (value != readTitleField(textFieldValue).text) {
            writeTitleField(
                textFieldValue,
                readTitleField(textFieldValue).copy(text = value, selection = TextRange(value.length)),
            )
        }
    }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = topPadding)
                .background(AppColors.getColorSwatch7(), RoundedCornerShape(9.dp))
                .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top Row with label and optional switch
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.width(8.dp))
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                colorFilter = ColorFilter.tint(iconTint),
            )
            Text(
                text = label,
                color = AppColors.getColorSwatch40(),
                fontSize = labelSize,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp),
            )
            Spacer(Modifier.weight(1f))
            // The switch appears only with trailingText; ExpertModePanel passes null for lyrics
            // when a history song is attached, so extend mode has no instrumental switch.
            if (trailingText != null) {
                Text(
                    text = trailingText,
                    color = AppColors.getColorSwatch40(),
                    fontSize = 14.sp,
                )
                Spacer(Modifier.width(8.dp))
                // scale draws the Switch at 60 percent, but scale does not change layout size, so
                // the 24 dp Box fixes the space it takes in the row.
                Box(
                    modifier =
                        Modifier
                            .scale(0.6f)
                            .size(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Switch(
                        checked = switchChecked,
                        onCheckedChange = onSwitchChange,
                        colors =
                            SwitchDefaults.colors(
                                checkedThumbColor = AppColors.getColorSwatch40(),
                                checkedTrackColor = AppColors.getColorSwatch46(),
                                uncheckedThumbColor = AppColors.getColorSwatch40(),
                                uncheckedTrackColor = AppColors.getColorSwatch42(),
                            ),
                    )
                }
            }
            if(onInfoClick != null) {
                Row(
                    modifier =
                        Modifier
                            .clickable(onClick = { onInfoClick() })
                            .border(
                                BorderStroke(1.dp, AppColors.getColorSwatch40()),
                                RoundedCornerShape(9.dp),
                            ).padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.infoIcon),
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.infoLabel),
                        color = AppColors.getColorSwatch40(),
                        fontSize = 12.sp,
                    )
                }
            }
            // Without a trailing action a 6 dp spacer keeps the clear icon's spacing from the
            // label.
            if (onTrailingClick != null) {
                // Trailing icon (left of clear icon)
                Image(
                    painter = painterResource(R.drawable.trailingIcon),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(start = 8.dp)
                            .clickable(onClick = { onTrailingClick() })
                            .padding(6.dp),
                )
            } else {
                Spacer(Modifier.width(6.dp))
            }
            // Clear icon
            Image(
                painter = painterResource(R.drawable.clearIcon),
                contentDescription = null,
                modifier =
                    Modifier.clickable(onClick = {
                        onClear()
                    }).padding(horizontal = 8.dp),
                colorFilter = ColorFilter.tint(AppColors.getColorSwatch40()),
            )
        }

        // The text field shows when chips are forced visible or the switch is off. Example:
        // turning on instrumental in custom mode hides the lyrics input unless
        // isLyricsInputPermanent is true; simple mode passes isChipVisible true, so its field
        // stays visible.
        if (isChipVisible || !switchChecked) {
            val currentValue = getTextFieldValue(textFieldValue)
            // The caller's modifier sizes the text field; LabeledInputField does not pass
            // hintedTextField's default modifier.
            hintedTextField(
                textFieldValue = currentValue,
                hintValue = hintValue,
                modifier = modifier,
                onValueChange = { newValue ->
                    applyInputValueChange(maxLength, onValueChange, context, textFieldValue, newValue)
                },
            )

            // The counter counts the caller's value, not the local text, and turns red when the
            // length equals maxLength; typed input is truncated to maxLength, so it does not go
            // above it.
            if (showCounter && maxLength > 0) {
                Text(
                    text = "${value.length} / $maxLength",
                    color = if (value.length == maxLength) Color.Red else AppColors.getColorSwatch40(),
                    fontSize = 10.sp,
                    modifier =
                        Modifier
                            .wrapContentSize()
                            .align(Alignment.End)
                            .padding(end = 8.dp),
                )
            }
        }

        // Chips row (optional)
        if (!chips.isNullOrEmpty() && (isChipVisible || !switchChecked)) {
            // Chips need a non-empty list and the same visibility rule as the text field; simple
            // mode passes no chips, so it has no row.
            LazyRow(
                state = listState,
                modifier = Modifier.padding(start = 8.dp, top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each item is built from the chip list, the label formatter, the caller's current
                // value and maxLength, plus the click handler and local text state.
                items(chips.size) { LazyItemContent(it, chips, itemLabel, value, maxLength, onChipClick, textFieldValue) }
            }
        }
    }
}

/**
 * 清空自定义模式的风格、歌词和标题。
 */
internal fun CreateUiState.withClearedInputs(): CreateUiState {
    // Both lyrics fields are cleared regardless of engine, together with style and title.
    return copy(
        style = "", sunoLyrics = "", udioLyrics = "", title = ""
    )
}

/**
 * 关闭草稿命名对话框。
 */
internal fun CreateUiState.withDraftNameDialogClosed(): CreateUiState {
    return copy(
        isShowEditDraftNameDialog = false
    )
}

/**
 * 清空自定义模式输入。
 */
internal fun HomeViewModel.resetInputState() {
    // Only the inputs change. isShowEditDraftNameDialog stays as it is.
    updateCreateState { it.withClearedInputs() }
}

/**
 * 重置首页输入状态。
 */
internal fun HomeViewModel.closeDraftNameDialog() {
    // Only clears isShowEditDraftNameDialog; no draft is saved.
    updateCreateState { it.withDraftNameDialogClosed() }
}

/**
 * 关闭草稿命名对话框，并以给定名称保存草稿。
 */
internal fun HomeViewModel.saveNamedDraft(
    draftViewModel: DraftViewModel,
    createUiState: State<CreateUiState>,
    draftName: String
) {
    // The dialog flag is cleared first, then the save reads createUiState.value at this moment.
    updateCreateState { it.withDraftNameDialogClosed() }
    saveDraft(createUiState.value, draftViewModel, draftName)
}

/**
 * 拼接标签项：非首项前加逗号分隔。
 */
internal fun formatChipItem(isFirst: Boolean, item: String): String {
    // Example: (true, "Pop") gives "Pop" and (false, "Rock") gives ", Rock", so labels joined in
    // order read as a comma-separated list.
    return if (!isFirst) ", $item" else item
}

/**
 * 更新输入框文本；maxLength 大于 0 且超长时截断并提示。
 */
internal fun applyInputValueChange(
    maxLength: Int,
    onValueChange: (TextFieldValue) -> Unit,
    context: Context,
    textFieldValueState: MutableState<TextFieldValue>,
    newValue: TextFieldValue
) {
    // maxLength 0 or less means no limit. Example: maxLength 40 and a pasted 45-character text
    // keeps the first 40 characters and shows a toast. In both branches the local state is set
    // before onValueChange, so the field shows the text even before the caller's value comes back.
    if (maxLength > 0 && newValue.text.length > maxLength) {
        val truncated = TextFieldValue(newValue.text.substring(0, maxLength))
        textFieldValueState.value = truncated
        onValueChange(truncated)
        context.showToast(context.getString(R.string.text_length_exceeded))
    } else {
        textFieldValueState.value = newValue
        onValueChange(newValue)
    }
}

/**
 * 带边框和点击事件的标签行。
 */
@Composable
fun clickableLabelRow(
    content: String,
    onClick: () -> Unit
) {
    // clickable is applied after the padding, so only the area inside the padding reacts to taps.
    Row(
        modifier = Modifier
            .padding(bottom = 8.dp)
            .background(
                color = AppColors.ColorSwatch31,
                shape = RoundedCornerShape(9.dp)
            )
            .border(
                width = 1.dp,
                color = AppColors.ColorSwatch56,
                shape = RoundedCornerShape(9.dp)
            )
            .padding(start = 8.dp, top = 10.dp, end = 4.dp, bottom = 10.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = content,
            modifier = Modifier
                .weight(1f)
                .padding(end = 12.dp),
            color = AppColors.ColorSwatch42,
            fontSize = 12.sp
        )
        Image(
            painter = painterResource(R.drawable.ic_label_row_arrow),
            contentDescription = null,
            modifier = Modifier.padding(4.dp)
        )
    }
}

/**
 * 纯装饰样式：两个 Box 叠加，位移并带阴影。
 */
@Composable
fun colorSwatches() {
    // Both boxes are measured with the same constraints and the layout takes the maximum width and
    // height. The red box is placed at the origin on a layer with an 8 dp shadow; the blue box is
    // placed after it at 30, 30, offsets in pixels, so it is drawn over the red one.
    Layout(
        content = {
            Box(Modifier.size(100.dp).background(Color.Red))
            Box(Modifier.size(60.dp).background(Color.Blue))
        },
        measurePolicy = { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints) }
            layout(constraints.maxWidth, constraints.maxHeight) {
                placeables[0].placeRelativeWithLayer(0, 0) {
                    shadowElevation = 8.dp.toPx()
                }
                placeables[1].placeRelativeWithLayer(30, 30)
            }
        }
    )
}

/**
 * Builds fresh view models directly, including a second HomeViewModel for the DraftViewModel, so
 * the preview does not share state with the screen's view models.
 */
@Composable
fun HomeScreenPreview() {
    CreateScreenActions.HomeScreen(
        homeViewModel = HomeViewModel(),
        userViewModel = UserSystemViewModel(),
        draftViewModel = DraftViewModel(HomeViewModel())
    )
}

/**
 * BasicTextField wrapped in Material3's DecorationBox only for the placeholder and padding. The
 * empty container removes any filled background, and the hint is shown while the text is empty.
 * The field is multi-line, and onValueChange passes each new value straight through.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun hintedTextField(
    textFieldValue: TextFieldValue,
    hintValue: String,
    textColor: Color = AppColors.colorSwatch56,
    hintColor: Color = AppColors.colorSwatch40,
    textSize: TextUnit = 14.sp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth().padding(8.dp)
) {
    BasicTextField(
        value = textFieldValue,
        onValueChange = { onValueChange(it) },
        modifier = modifier,
        textStyle = TextStyle(
            color = textColor,
            fontSize = textSize
        ),
        cursorBrush = SolidColor(textColor),
        decorationBox = { innerTextField ->
            val interactionSource = remember { MutableInteractionSource() }

            TextFieldDefaults.DecorationBox(
                value = textFieldValue.text,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = false,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                placeholder = { Text(text = hintValue, color = hintColor, fontSize = textSize) },
                contentPadding = contentPadding,
                // No filled container behind the field
                container = {}
            )
        }
    )
}

// Rounded box showing a lyric; the border is highlighted when selected
@Composable
fun lyricLabel(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    lyric: String
) {
    // The border is 1 dp in both cases; unselected it has the background colour, so selecting
    // changes only the colour and the size does not shift.
    Box(
        modifier = modifier
            .background(AppColors.labelBackground, RoundedCornerShape(9.dp))
            .border(
                1.dp,
                if (selected) AppColors.colorSwatch56 else AppColors.labelBackground,
                RoundedCornerShape(9.dp)
            )
            .padding(vertical = 10.dp)
    ) {
        Text(
            text = lyric,
            modifier = Modifier.align(Alignment.Center),
            color = AppColors.colorSwatch56,
            fontSize = 14.sp
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EngineSelector(
    icon: Int,
    label: String,
    top: Dp = 14.dp,
    color: Color,
    engines: List<EngineBean>? = null,
    selected: EngineBean? = null,
    onSelect: (EngineBean) -> Unit = {}
) {
    // Nothing is drawn for a null or empty engine list.
    if (engines.isNullOrEmpty()) {
        return
    }

    val horizontalPadding = 8.dp
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = top, end = 0.dp, bottom = 0.dp)
            .background(
                color = AppColors.getColorSwatch7(),
                shape = RoundedCornerShape(9.dp)
            )
            .padding(
                start = horizontalPadding,
                top = 10.dp,
                end = horizontalPadding,
                bottom = 10.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null
            )
            Text(
                text = label,
                modifier = Modifier
                    .padding(start = horizontalPadding),
                color = AppColors.getColorSwatch40(),
                fontSize = 14.sp
            )
        }

        // Three items per row across the screen width, minus the outer paddings and the border
        val screenWidth = LocalConfiguration.current.screenWidthDp.dp
        // Example: on a 360 dp screen, (360 − 8 × 8) / 3 − 1 = 97.67 dp per item.
        val itemWidth = ((screenWidth - horizontalPadding * 8) / 3) - 1.dp

        FlowRow(
            modifier = Modifier.padding(vertical = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            maxItemsInEachRow = 3
        ) {
            // isSelected uses ==, so what counts as selected depends on EngineBean's equality.
            engines.forEach { item ->
                val isSelected = item == selected
                // Selected items are filled with their tint and lose the border; unselected items
                // keep the panel background and use the tint as the border.
                val backgroundColor = when {
                    isSelected -> item.tagIconTintColor
                    else -> AppColors.getColorSwatch7()
                }
                val borderColor = when {
                    isSelected -> Color.Transparent
                    else -> item.tagIconTintColor
                }

                Box(
                    modifier = Modifier
                        .width(itemWidth)
                        .height(36.dp)
                        .background(
                            color = backgroundColor,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = borderColor,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable {
                            onSelect(item)
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = item.name,
                        modifier = Modifier.align(Alignment.Center),
                        color = when {
                            // Selected text uses the dark swatch7 for contrast with the fill,
                            // except when the fill is swatch48, where it stays swatch40.
                            isSelected && item.tagIconTintColor != AppColors.getColorSwatch48() -> AppColors.getColorSwatch7()
                            else -> AppColors.getColorSwatch40()
                        },
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // Without a selection the default description is used, formatted with 1250.
        Text(
            text = selected?.desc ?: stringResource(R.string.engine_desc_default, 1250),
            color = AppColors.getColorSwatch40(),
            fontSize = 10.sp
        )
    }
}

@Composable
fun ExpertModePanel(
    homeViewModel: HomeViewModel,
    createUiState: CreateUiState,
    currentEngineBean: EngineBean?
) {
    val context = LocalContext.current
    // Keyed on Unit, so it logs once each time the panel enters composition; switching away and
    // back to custom mode logs again.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("expert_mode_page")
    }

    // 历史记录区
    createUiState.musicHistoryBean?.let {
        MusicHistoryItem(createUiState, homeViewModel)
    }

    // Style is limited to the engine's tagMaxLength, or 120 when no engine matched; chips come
    // from the view model's preset tags.
    LabeledInputField(
        iconRes = R.drawable.ic_style,
        label = stringResource(R.string.style),
        value = createUiState.style,
        hintValue = stringResource(R.string.style_hint),
        iconTint = colorSwatch27,
        maxLength = currentEngineBean?.tagMaxLength ?: 120,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp, max = 150.dp)
            .padding(8.dp),
        chips = homeViewModel.presetTags,
        onChipClick = { tag -> updateStyle(homeViewModel, tag) },
        itemLabel = { isFirst, item -> formatChipItem(isFirst, item) },
        listState = createUiState.rowScrollState,
        onClear = { onClearStyle(homeViewModel) },
        onInfoClick = { onRandomMusic(homeViewModel) },
        onValueChange = { onStyleChange(homeViewModel,it) }
    )

    // The value follows the engine type, so changing engines shows the other lyrics field.
    // isLyricsInputPermanent keeps the input visible while the instrumental switch is on, and
    // trailingText null hides that switch when a history song is attached.
    LabeledInputField(
        iconRes = R.drawable.ic_lyrics,
        label = stringResource(R.string.lyrics),
        value = if(createUiState.engineType == 2)createUiState.udioLyrics else createUiState.sunoLyrics,
        hintValue = stringResource(R.string.lyrics_hint),
        iconTint = colorSwatch27,
        maxLength = currentEngineBean?.lyricsMaxLength ?: 3000,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp, max = 300.dp)
            .padding(start = 8.dp, end = 8.dp, top = 8.dp),
        trailingText = if(createUiState.musicHistoryBean != null) null else stringResource(R.string.instrumental),
        switchChecked = createUiState.isInstrumental,
        isChipVisible = createUiState.isLyricsInputPermanent,
        chips = homeViewModel.songSections,
        onChipClick = { updateLyrics(homeViewModel,createUiState,it) },
        itemLabel = { isStyleTag, tag -> wrapTag(isStyleTag, tag) },
        onClear = { clearLyrics(homeViewModel,createUiState) },
        onTrailingClick = {onLyricsZoomClick(homeViewModel)},
        onSwitchChange = { setInstrumental(homeViewModel,it) },
        onValueChange = { onPromptChanged(homeViewModel,createUiState,it) }
    )

    // Title field, hidden when the engine type is 2
    if (currentEngineBean?.type != 2) {
        // The title is capped at 40 characters without a counter. With no matched engine,
        // currentEngineBean?.type is null, which is not 2, so the title field shows.
        LabeledInputField(
            iconRes = R.drawable.ic_title,
            label = stringResource(R.string.title),
            value = createUiState.title,
            hintValue = stringResource(R.string.title_hint),
            iconTint = colorSwatch27,
            showCounter = false,
            maxLength = 40,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp, top = 8.dp),
            onClear = { clearTitle(homeViewModel) },
            onValueChange = { onTitleValueChanged(homeViewModel,context, it) }
        )
    }
}

@Composable
fun SimpleModePanel(
    createViewModel: HomeViewModel,
    modifier: Modifier = Modifier
) {
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("simple_mode_page")
    }
    // Collects the create state itself instead of taking it as a parameter, so it recomposes from
    // the view model's flow directly.
    val createUiState by createViewModel.createState.collectAsStateWithLifecycle()

     // isChipVisible true keeps the description field visible even with the instrumental switch
     // on; no chips are passed, so no chip row appears. The limit is 220 characters.
     LabeledInputField(
        iconRes = R.drawable.ic_song_description,
        label = stringResource(R.string.song_description),
        value = createUiState.simpleDesc,
        hintValue = stringResource(R.string.song_description_hint),
        iconTint = colorSwatch27,
        maxLength = 220,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp, max = 200.dp)
            .padding(8.dp),
        trailingText = stringResource(R.string.instrumental),
        switchChecked = createUiState.isSimpleInstrumental,
        topPadding = 0.dp,
        labelSize = 16.sp,
        isChipVisible = true,
        listState = createUiState.rowScrollState,
        onClear = {
            AnalyticsLogger.logEvent("clear_lyrics")
            createViewModel.updateCreateState { it.copy(simpleDesc = "") }
        },
        onSwitchChange = { enabled -> createViewModel.updateCreateState { it.withInspiration(enabled) } },
        onValueChange = { onSimpleInspirationImport(createViewModel,it) }
    )

    Row(
        modifier = Modifier
            .padding(top = 16.dp,bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_inspiration),
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.inspiration),
            modifier = Modifier.padding(start = 8.dp),
            color = colorSwatch40,
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.weight(1f))

        // clickable comes before border and padding, so the whole chip, padding included, reacts
        // to taps.
        Row(
            modifier = Modifier
                .clickable{
                    onSwitchInspiration(createViewModel)
                }
                .border(
                    BorderStroke(1.dp, color = colorSwatch40),
                    shape = RoundedCornerShape(9.dp)
                ).padding(horizontal = 8.dp,vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_refresh),
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.switch_inspiration),
                color = colorSwatch40,
                fontSize = 12.sp
            )
        }

    }
    // Each random inspiration becomes a row emitted into the caller's Column; tapping replaces
    // simpleDesc with that item's tag, and a null tag is shown as empty text.
    createUiState.randomInspirations.forEach { musicItem ->
        clickableLabelRow(musicItem.tag.orEmpty()) { onSelectMusicTag(createViewModel,musicItem) }
    }
}
