package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ui.theme.HintTextColor
import evnotec.suno.udio.ai.ui.theme.PrimaryButtonColor
import evnotec.suno.udio.ai.ui.view.LoadingOverlay
import evnotec.suno.udio.ai.ui.view.renameDraftDialog
import evnotec.suno.udio.ai.ui.view.showDraftDialog
import evnotec.suno.udio.ai.ui.view.showDraftNameDialog
import evnotec.suno.udio.ai.ui.view.showDurationPicker
import evnotec.suno.udio.ai.ui.view.showNoticeDialog
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

object CreateScreenActions {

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
        val layoutState = homeViewModel.layoutState.collectAsStateWithLifecycle()
        val hostContext = LocalContext.current

        val loadingState = homeViewModel.loadingStateFlow.collectAsStateWithLifecycle()
        val engineType = layoutState.value.engineType
        val songsState = draftViewModel.uiState.collectAsStateWithLifecycle()
        val isCreateMode = loadingState.value.first == STR_CREATE
        // Only when the first value equals STR_CREATE is the second value cast, because &&
        // short-circuits. That cast throws if the second value is not a Boolean.
        val showBackPress = isCreateMode && loadingState.value.second as Boolean
        ExitHandler()
        // Keyed on the insert result, so it reruns only when that value changes. A result equal to
        // the previous one would not rerun it, which is why the value is cleared after handling.
        LaunchedEffect(songsState.value.insertResultValue) {
            val insertResult = songsState.value.insertResultValue
            if (insertResult != null) {
                val draftId = insertResult.second
                if (insertResult.first) {
                    hostContext.showToast(R.string.draft_saved)
                    AnalyticsLogger.logButtonClick("save_draft")
                    homeViewModel.updateCreateState { it.copy(draft = draftId) }
                }
            }
            // Clearing runs on success and failure alike, so each result is handled once. The
            // relaunch caused by the null key only clears again.
            draftViewModel.updateUiState { it.copy(insertResultValue = null) }
        }
        // Same flow as the insert effect, but it logs "update_draft" instead of "save_draft". Both
        // store the returned draft id on success.
        LaunchedEffect(songsState.value.updateResultValue) {
            val updateResult = songsState.value.updateResultValue
            if (updateResult != null) {
                val draftId = updateResult.second
                if (updateResult.first) {
                    hostContext.showToast(R.string.draft_saved)
                    AnalyticsLogger.logButtonClick("update_draft")
                    homeViewModel.updateCreateState { it.copy(draft = draftId) }
                }
            }
            draftViewModel.updateUiState { it.copy(updateResultValue = null) }
        }

        val allEntries = layoutState.value.engineBeanList
        // Null when the list is null or no entry matches the current engine type. The panel and
        // lyric limit below handle that case.
        val currentEntry = allEntries?.firstOrNull { it.type == engineType }

        Box {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Placed outside the scrolling column, so the top bar stays fixed while the inputs
                // scroll.
                CreateTopBar(layoutState.value, homeViewModel, userViewModel)
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp)
                        .verticalScroll(layoutState.value.scrollState)
                ) {
                    if (layoutState.value.isCustomMode) {
                        ExpertModePanel(homeViewModel, layoutState.value, currentEntry)
                    } else {
                        SimpleModePanel(viewModel = homeViewModel)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The clear icon appears only in custom mode. Otherwise the create button
                        // takes the full row width through its weight.
                        if (layoutState.value.isCustomMode) {
                            Image(
                                painter = painterResource(R.drawable.ic_clear),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 0.dp, end = 12.dp)
                                    .clickable {
                                        homeViewModel.clearSearchInput()
                                    },
                            )
                        }
                        val productionActionModifier = RoundedCornerShape(12.dp)
                        ElevatedButton(
                            onClick = {
                                createButtonClickAction(
                                    hostContext,
                                    homeViewModel,
                                    userViewModel,
                                    layoutState,
                                )
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = productionActionModifier,
                            colors = ButtonDefaults.elevatedButtonColors()
                                .copy(containerColor = PrimaryButtonColor),
                            content = {
                                contentButton()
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
                    // Extra bottom space, so the hint is not left flush against the screen bottom
                    // when scrolled to the end.
                    Spacer(modifier = Modifier.height(50.dp))
                }
            }

            val musicHistoryBean = layoutState.value.musicHistoryBean
            // The picker needs both the flag and a non-null history bean, since its starting value
            // comes from the bean's duration.
            if (layoutState.value.isExpandInputDialog && musicHistoryBean != null) {
                showDurationPicker(
                    currentDurationSeconds = musicHistoryBean.duration.toInt(),
                    onDurationSelected = { durationSeconds ->
                        homeViewModel.updateDurationSetting(durationSeconds.toInt())
                    },
                    onDismiss = {
                        homeViewModel.clearCreateForm()
                    }
                )
            }
            if (layoutState.value.isShowDraftDialog) {
                showDraftDialog(
                    hasMinUnsavedChanges = layoutState.value.draft != null,
                    onDiscard = { saveDraftAction(hostContext, homeViewModel, layoutState) },
                    onSave = { onSaveDraftClick(homeViewModel, draftViewModel, layoutState) },
                    onBack = { onBackClick(homeViewModel) }
                )
            }
            if (layoutState.value.isShowTimerPicker) {
                // Falls back to 3000 characters when no engine entry matches.
                val maxCharacters = currentEntry?.lyricsMaxLength ?: 3000
                // Engine type 2 edits the Suno lyrics, and every other type edits the Udio lyrics.
                // Submission passes the same engine type read at the top of this function.
                val targetLyrics = if (layoutState.value.engineType == 2) {
                    layoutState.value.sunoLyrics
                } else {
                    layoutState.value.udioLyrics
                }
                showDraftNameDialog(
                    maxChars = maxCharacters,
                    initialText = targetLyrics,
                    lyricPresets = homeViewModel.musicItems,
                    onSubmit = { lyrics -> onTextSubmitted(engineType, homeViewModel, lyrics) }
                )
            }
            if (layoutState.value.isShowNoticeDialog) {
                showNoticeDialog(
                    hostContext,
                    onDismiss = { homeViewModel.dismissNoticeDialog() }
                )
            }
            if (layoutState.value.isShowEditDraftNameDialog) {
                // The name field always starts empty, with "New Draft" shown as the placeholder.
                renameDraftDialog(
                    initialName = "",
                    showSearchHistory = true,
                    placeholder = "New Draft",
                    onCreate = { name -> onDraftCreated(homeViewModel, draftViewModel, layoutState, name) },
                    onDismiss = { homeViewModel.clearInputState() }
                )
            }
            // Drawn last inside the Box, so it sits above the content and every dialog. It
            // receives the combined create-mode and loading flag.
            LoadingOverlay(showBackPress)
        }
    }

    /**
     * Compared with the first value of the loading pair to detect create mode.
     */
    private const val STR_CREATE = "CREATE"

}
