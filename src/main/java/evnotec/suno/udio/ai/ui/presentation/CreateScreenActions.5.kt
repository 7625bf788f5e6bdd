package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.ext.openTelegram as openTelegramApp
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.DraftUiState
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemState
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.FacebookEventTracker

// This file holds one section of the create-screen action handlers. It covers clearing and
// resetting the lyrics, title and flag state, the create and save-draft flows, and title
// sanitising. The members below are declared in other sections and are used here:
// createBar(createUiState: CreateUiState, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel)
// getTextFieldValue(state: MutableState<TextFieldValue>): TextFieldValue
// setTextFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue)
object CreateScreenActions {
    fun unwrapCreateUiState(state: State<CreateUiState>): CreateUiState {
        return state.value
    }

    /**
     * Order matters: the sign-up dialog comes before any credit check, so a logged-out user never
     * sees the membership screen or a pending state.
     */
    fun handleCreateClick(
        context: Context,
        createUiState: CreateUiState,
        viewModel: HomeViewModel,
        userViewModel: UserSystemViewModel
    ) {
        FacebookEventTracker.logEvent("CreateButtonClick")
        if (!UserHelper.isLoggedIn) {
            userViewModel.updateUiState { it.copy(isShowSignUpDialog = true) }
            return
        }
        // Creating needs at least 10 points unless the account has unlimited points. A VIP below
        // that gets a pending state instead of being sent to the membership screen.
        if (!UserHelper.isInfinitePoint && UserHelper.point < 10) {
            if (UserHelper.isVip) {
                viewModel.updateCreateState { it.copy(isPending = true) }
            } else {
                context.startActivity(Intent(context, MemberActivity::class.java))
            }
        } else {
            if (createUiState.isCustomMode) {
                // Only custom mode requires a style. The simple mode submits without checking it.
                if (createUiState.style.isEmpty()) {
                    showToast(context, context.getString(R.string.styleEmptyTip))
                    return
                }
                // If a history entry is attached, this extends that track from continueAt instead
                // of starting a new one.
                val bean = createUiState.musicHistoryBean
                if (bean != null) {
                    // An engineType of 2 selects the Udio lyrics. Every other value falls back to
                    // the Suno lyrics, and the same rule is used throughout this object.
                    val lyrics = if (createUiState.engineType == 2) {
                        createUiState.udioLyrics
                    } else {
                        createUiState.sunoLyrics
                    }
                    viewModel.submitExtendRequest(createUiState.style, lyrics, createUiState.title, bean.musicType, bean.engineType, bean.id, createUiState.continueAt)
                } else {
                    viewModel.submitCreateRequest(createUiState)
                }
            } else {
                viewModel.submitCreateRequest(createUiState)
            }
        }
    }

    fun clearTitle(homeViewModel: HomeViewModel) { AnalyticsLogger.logButtonClick("clear_title"); homeViewModel.updateCreateState { it.copy(title = "") } }

    fun clearLyrics(homeViewModel: HomeViewModel, createUiState: CreateUiState) {
        AnalyticsLogger.logButtonClick("clear_lyrics")
        // The engine is taken from the passed snapshot, not from the state inside the lambda, so
        // only the lyrics of that engine are cleared.
        homeViewModel.updateCreateState { if (createUiState.engineType == 2) it.copy(udioLyrics = "") else it.copy(sunoLyrics = "") }
    }

    fun onLyricsZoomClick(homeViewModel: HomeViewModel) { AnalyticsLogger.logButtonClick("lyrics_zoom_button"); homeViewModel.updateCreateState { it.copy(isExpandInputDialog = true) } }

    @Composable
    fun updateCreateScreen(createUiState: CreateUiState, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel) {
        createBar(createUiState, homeViewModel, userViewModel)
    }

    fun resetLyricsState(createUiState: CreateUiState, it: CreateUiState): CreateUiState =
        if (createUiState.engineType == 2) it.copy(udioLyrics = "") else it.copy(sunoLyrics = "")

    fun onPromptChanged(homeViewModel: HomeViewModel, createUiState: CreateUiState, textFieldValue: TextFieldValue) {
        homeViewModel.updateCreateState { applyPromptText(createUiState, textFieldValue, it) }
    }

    fun sanitizeTitle(textFieldValue: TextFieldValue, context: Context, it: CreateUiState): CreateUiState {
        // Strips / : * ? ？ " < > | from the title. For example, "a:b|c" becomes "abc" and a toast
        // is shown. The full-width question mark is listed separately from the ASCII one.
        val regex = Regex("[\\/:*?？\"<>|]")
        val text = textFieldValue.text
        return if (regex.containsMatchIn(text)) { showToast(context, R.string.titleIllegalCharsTip); it.copy(title = regex.replace(text, "")) }
        else it.copy(title = text)
    }

    fun saveDraftAction(context: Context, homeViewModel: HomeViewModel, createUiState: State<CreateUiState>) {
        val style = unwrapCreateUiState(createUiState).style
        val lyrics = if (unwrapCreateUiState(createUiState).engineType == 2) unwrapCreateUiState(createUiState).udioLyrics else unwrapCreateUiState(createUiState).sunoLyrics
        val title = unwrapCreateUiState(createUiState).title
        // A draft needs at least one of style, lyrics or title. When all three are empty, only the
        // toast is shown.
        if (style.isEmpty() && lyrics.isEmpty() && title.isEmpty()) {
            showToast(context, R.string.draftEmptyTip)
        } else {
            val params = Bundle(); params.putString("saveDraftType", "newDraft")
            AnalyticsLogger.logEvent("save_draft", params)
            // Opens the name dialog for a new draft and leaves title editing mode.
            homeViewModel.updateCreateState { state -> state.copy(isShowEditDraftNameDialog = true, isEditing = false) }
        }
    }

    fun updateDurationSetting(homeViewModel: HomeViewModel, duration: Int) {
        // The picker's Int duration is stored as a Long in continueAt, and the picker is closed in
        // the same update.
        homeViewModel.updateCreateState { it.copy(continueAt = duration.toLong(), isShowTimerPicker = false) }
    }

    fun createButtonClickAction(context: Context, homeViewModel: HomeViewModel, userViewModel: UserSystemViewModel, createUiState: State<CreateUiState>) {
        handleCreateClick(context, unwrapCreateUiState(createUiState), homeViewModel, userViewModel)
    }

    fun applyPromptText(createUiState: CreateUiState, textFieldValue: TextFieldValue, it: CreateUiState): CreateUiState {
        // The engine comes from createUiState, but the text is written onto the latest state it.
        return if (createUiState.engineType == 2) it.copy(udioLyrics = textFieldValue.text)
        else it.copy(sunoLyrics = textFieldValue.text)
    }

    fun clearCreateForm(homeViewModel: HomeViewModel) {
        // This only hides the timer picker. Title, lyrics and style are kept.
        homeViewModel.updateCreateState { it.copy(isShowTimerPicker = false) }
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

    fun saveDraft(createUiState: CreateUiState, draftViewModel: DraftViewModel, draftName: String? = null) {
        val lyrics = if (createUiState.engineType == 2) createUiState.udioLyrics else createUiState.sunoLyrics
        // A non-empty name always creates a new draft. With a null or empty name, the draft
        // already loaded into the state is updated, and nothing is saved if there is none.
        if (!draftName.isNullOrEmpty()) {
            draftViewModel.addDraft(DraftEntity(name = draftName, musicTitle = createUiState.title, musicStyle = createUiState.style, lyrics = lyrics))
        } else createUiState.draft?.copy(musicTitle = createUiState.title, musicStyle = createUiState.style, lyrics = lyrics)?.let { draftViewModel.saveDraft(it) }
    }

    fun readTitleField(state: MutableState<TextFieldValue>): TextFieldValue {
        return getTextFieldValue(state)
    }

    fun writeTitleField(state: MutableState<TextFieldValue>, value: TextFieldValue) {
        setTextFieldValue(state, value)
    }

    fun openTelegram(context: Context) {
        AnalyticsLogger.logButtonClick("telegram_button")
        // The cast throws if the context is not an Activity, for example an application context.
        openTelegramApp(context as Activity)
    }

    fun showTitleEditor(homeViewModel: HomeViewModel) {
        homeViewModel.updateCreateState { it.copy(isEditing = true) }
    }

    fun toggleLyricsZoom(it: CreateUiState): CreateUiState = it.copy(isExpandInputDialog = true)

    fun setToggleFlag(homeViewModel: HomeViewModel, z: Boolean) {
        homeViewModel.updateCreateState { it.copy(isInstrumental = z) }
    }

    fun setEditingFlag(it: CreateUiState): CreateUiState = it.copy(isEditing = true)

    fun setPendingFlag(it: CreateUiState): CreateUiState = it.copy(isPending = true)

    fun setSystemFlag(it: UserSystemState): UserSystemState = it.copy(isShowSignUpDialog = true)

    fun withBooleanFlag(z: Boolean, it: CreateUiState): CreateUiState {
        return it.copy(isInstrumental = z)
    }

    fun applyDuration(duration: Int, it: CreateUiState): CreateUiState {
        return it.copy(continueAt = duration.toLong(), isShowTimerPicker = false)
    }

    fun clearTitleField(it: CreateUiState): CreateUiState {
        return it.copy(title = "")
    }

    fun resetCreateState(it: CreateUiState): CreateUiState {
        return it.copy(isShowTimerPicker = false)
    }

    fun onTitleValueChanged(homeViewModel: HomeViewModel, context: Context, textFieldValue: TextFieldValue) {
        // Sanitising runs inside the state update, so the toast is shown from there.
        homeViewModel.updateCreateState { state -> sanitizeTitle(textFieldValue, context, state) }
    }

    fun markDraftSaved(it: CreateUiState): CreateUiState {
        return it.copy(isShowEditDraftNameDialog = true, isEditing = false)
    }

}
