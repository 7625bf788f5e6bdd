/*
 * Renders the drafts tab: an empty-state prompt with a button to the create tab when there are no
 * drafts, or else a list of cards with preview, rename, import and delete actions. DraftScreen
 * reads DraftViewModel.uiState and shows the delete, rename and preview dialogs from boolean flags
 * in that state, flipped through updateState. The draft being acted on lives in a local remembered
 * slot that each card action fills. Delete and update results arrive as one-shot state values that
 * an effect handles and then clears to null. importDraft posts a draft on the EventBus and
 * switches to the create tab.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.ext.formatDate
import evnotec.suno.udio.ai.ext.showToastResource
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.DraftPreviewDialog
import evnotec.suno.udio.ai.ui.view.RenameDraftDialog
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Screen entry point; the view model owns both the draft list and every dialog flag, so a dialog
 * opens or closes only by copying new values into uiState through updateState.
 */
@Composable
fun DraftScreen(viewModel: DraftViewModel) {
    // Keyed on Unit, so the page view is logged and drafts are loaded once each time this screen
    // enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("draft_page")
        viewModel.loadDrafts()
    }
    // Collected with the lifecycle, so state updates are only read while the screen is at least
    // started.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // Kept with remember, so it lasts across recompositions but not across a configuration change;
    // dialogs read it, and a null value keeps the rename and preview dialogs from showing even
    // when their flag is set.
    val currentDraft: MutableState<DraftEntity?> = remember { mutableStateOf(null) }
    val context = LocalContext.current
    val drafts = state.value.draftsValue

    when {
        // An empty list shows only the prompt, and none of the dialogs or result effects in the
        // else branch are composed.
        drafts.isEmpty() -> {
            MessageWithButton(
                R.drawable.ic_draft_empty,
                stringResource(id = R.string.draft_empty_tip),
                stringResource(id = R.string.go_create),
                {
                    AnalyticsLogger.logButtonClick("go_create_button")
                    viewModel.getHomeViewModel().navigate(MainTab.CREATE)
                },
            )
        }

        else -> {
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                LazyColumn(
                    modifier = Modifier.padding(top = 8.dp),
                    state = state.value.scrollStateValue,
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Items are built by index, and getOrNull skips an index that is past the end
                    // of the list instead of throwing.
                    items(drafts.size) { index ->
                        val item = drafts.getOrNull(index) ?: return@items
                        DraftItemCard(
                            item = item,
                            isLast = index == drafts.lastIndex,
                            draftViewModel = viewModel,
                            onPreviewClick = {
                                currentDraft.value = item
                                viewModel.updateState { it.copy(isShowPreviewDialogValue = true) }
                            },
                            onImportClick = {
                                AnalyticsLogger.logButtonClick("import_draft_button")
                                currentDraft.value = item
                                importDraft(viewModel, currentDraft.value)
                            },
                            onDeleteClick = {
                                AnalyticsLogger.logButtonClick("delete_draft_button")
                                currentDraft.value = item
                                viewModel.updateState { it.copy(isShowDeleteDialogValue = true) }
                            },
                            onEditNameClick = {
                                AnalyticsLogger.logButtonClick("rename_draft_button")
                                currentDraft.value = item
                                viewModel.updateState { it.copy(isShowEditNameDialogValue = true) }
                            }
                        )
                    }
                }

                // Set by the delete icon on a card or by the delete action of the preview dialog;
                // on confirm the flag is cleared before deleteDraft is called with the draft held
                // in currentDraft.
                if (state.value.isShowDeleteDialogValue) {
                    ActionDialog(
                        title = stringResource(id = R.string.delete_draft),
                        message = stringResource(id = R.string.delete_draft_message),
                        primaryLabel = stringResource(id = R.string.delete_draft),
                        secondaryLabel = stringResource(id = R.string.cancel),
                        onPrimaryClick = {
                            viewModel.updateState { it.copy(isShowDeleteDialogValue = false) }
                            currentDraft.value?.let { viewModel.deleteDraft(it) }
                        },
                        onDismiss = {
                            viewModel.updateState { it.copy(isShowDeleteDialogValue = false) }
                        }
                    )
                }
            }

            // Keyed on the result value, so it runs again each time a new result object arrives;
            // only a success is logged, and the value is then reset so the same result is not
            // handled twice.
            LaunchedEffect(state.value.deleteResultValue) {
                // The second component of the result is ignored here.
                state.value.deleteResultValue?.let { (isSuccess, _) ->
                    if (isSuccess) {
                        AnalyticsLogger.logEvent("delete_draft")
                    }
                }
                viewModel.updateState {
                    it.copy(deleteResultValue = null)
                }
            }
            LaunchedEffect(state.value.updateResultValue) {
                // A failed update shows no toast and leaves the list as it is, but the result is
                // still cleared below.
                state.value.updateResultValue?.let { (success, draft) ->
                    if (success) {
                        context.showToastResource(R.string.update_success)
                        // Matching entries are replaced by copies in a new list, so the renamed row is redrawn
                        viewModel.updateState {
                            // Uses the list read in this composition and keeps its order and size;
                            // for example, with drafts [A(id 1), B(id 2)] and a result for id 2
                            // named "X", the new list is [A, B with name "X" and the result's
                            // updatedAt], and A stays the same object.
                            it.copy(draftsValue = drafts.map { oldDraft ->
                                if (draft.draftId == oldDraft.draftId) oldDraft.copy(name = draft.draftName, updateTime = draft.updatedAt) else oldDraft
                            }.toMutableList())
                        }
                    }
                }
                viewModel.updateState {
                    it.copy(updateResultValue = null)
                }
            }
            // The list row changes only through the update effect above, not inside this dialog.
            if (state.value.isShowEditNameDialogValue) {
                // Prefills the field with the current name and uses the same name as the hint.
                currentDraft.value?.let { draft ->
                    RenameDraftDialog(
                        value = draft.draftName,
                        hint = draft.draftName,
                        onConfirm = { newName ->
                            AnalyticsLogger.logButtonClick("rename_draft_button")
                            viewModel.updateState { it.copy(isShowEditNameDialogValue = false) }
                            currentDraft.value = draft.copy(name = newName ?: draft.draftName)
                            viewModel.saveDraft(currentDraft.value!!)
                        },
                        onDismiss = {
                            viewModel.updateState { it.copy(isShowEditNameDialogValue = false) }
                        }
                    )
                }
            }

            // Import closes the dialog before importing the draft held in currentDraft, and cancel
            // only closes it.
            if (state.value.isShowPreviewDialogValue) {
                currentDraft.value?.let { draft ->
                    DraftPreviewDialog(
                        draft = draft,
                        onImport = {
                            AnalyticsLogger.logButtonClick("popup_import_draft_button")
                            viewModel.updateState {
                                it.copy(isShowPreviewDialogValue = false)
                            }
                            importDraft(viewModel, currentDraft.value)
                        },
                        onCancel = {
                            viewModel.updateState {
                                it.copy(isShowPreviewDialogValue = false)
                            }
                        },
                        onDelete = {
                            AnalyticsLogger.logButtonClick("popup_delete_draft_button")
                            viewModel.updateState {
                                // Both flags change in one copy, so the preview closes and the
                                // delete confirmation opens for the same currentDraft in a single
                                // state update.
                                it.copy(
                                    isShowPreviewDialogValue = false,
                                    isShowDeleteDialogValue = true
                                )
                            }
                        }
                    )
                }
            }
        }
    }

}

/**
 * Lays out one draft as a rounded card: a text column with name, style and date on the left, and
 * import and delete icons on the right. Besides calling back, it sets the delete flag in
 * draftViewModel itself.
 */
@Composable
fun DraftItemCard(
    item: DraftEntity,
    isLast: Boolean,
    draftViewModel: DraftViewModel,
    onEditNameClick: () -> Unit,
    onPreviewClick: () -> Unit,
    onImportClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Column {
        // The clickable comes after the padding, so taps on the card's inner padding do not open
        // the preview; the inner icons have their own clickables, which handle their own taps.
        Row(
            modifier = Modifier
                .background(AppColors.colorSwatch7, RoundedCornerShape(12.dp))
                .padding(start = 14.dp, top = 16.dp, end = 12.dp, bottom = 10.dp)
                .clickable { onPreviewClick() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the text column take all width left after the two icons and spacers.
            Column(modifier = Modifier.weight(1f)) {
                Row {
                    // A long name is cut to one line, so the rename icon keeps its room.
                    Text(
                        text = item.draftName,
                        modifier = Modifier.weight(1f, fill = false),
                        color = AppColors.colorSwatch13,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Because the name's weight uses fill = false, a short name takes only its own
                    // width and the rename icon sits 10dp after it.
                    Spacer(modifier = Modifier.width(10.dp))
                    Image(
                        painter = painterResource(R.drawable.ic_edit_name),
                        contentDescription = null,
                        modifier = Modifier.clickable { onEditNameClick() }
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // A null style is shown as empty text, which still takes its line height in the
                // column.
                Text(
                    text = item.style ?: "",
                    color = AppColors.colorSwatch13,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The date comes from updatedAt through formatDate, so the format is set by that
                // extension.
                Text(
                    text = item.updatedAt.formatDate(),
                    color = AppColors.colorSwatch13,
                    fontSize = 12.sp,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The 4dp padding comes before clickable, so only the icon itself reacts to taps.
            Image(
                painter = painterResource(R.drawable.ic_import_draft),
                contentDescription = null,
                modifier = Modifier
                    .padding(4.dp)
                    .clickable(onClick = onImportClick)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Sets the delete flag directly and then calls onDeleteClick, which in DraftScreen
            // also stores the draft and sets the same flag.
            Image(
                painter = painterResource(R.drawable.ic_delete_draft),
                contentDescription = null,
                modifier = Modifier
                    .padding(4.dp)
                    .clickable(onClick = {
                        draftViewModel.updateState {
                            it.copy(
                                isShowDeleteDialogValue = true
                            )
                        }
                        onDeleteClick()
                    })
            )
        }
        // The list's content padding is horizontal only, so this 50dp spacer under the last card
        // is the only space below the list's end.
        if (isLast) {
            Spacer(modifier = Modifier.height(50.dp))
        }
    }
}


/**
 * Does nothing when the draft is null; otherwise the draft is posted as a DraftEntity event named
 * event_import_draft, then the create tab is opened and the import is logged.
 */
fun importDraft(model: DraftViewModel, currentDraft: DraftEntity?) {
    currentDraft?.let {
        EventBus.getInstance().post(
            DraftEntity::class.java,
            "event_import_draft",
            it
        )
        model.getHomeViewModel().navigate(MainTab.CREATE)
        AnalyticsLogger.logEvent("import_draft")
    }
}
