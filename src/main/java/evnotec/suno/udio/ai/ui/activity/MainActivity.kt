/*
 * Hosts the Compose main screen and turns app-wide event-bus messages into state changes on its
 * view models. Two view models come lazily from the activity's ViewModelStore, and six are plain
 * fields built with the activity, with the history and draft ones given the home view model.
 * onCreate sets the content, applies the launch intent's tab, and registers one observer per event
 * name, each mapping a payload to navigation, reloads or dialog changes. A tab index travels as an
 * intent extra, written by start() and read by onNewIntent, and onResume refreshes purchases and
 * user info each time the activity comes forward.
 */
package evnotec.suno.udio.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.OptIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import androidx.navigation.compose.rememberNavController
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.ui.presentation.MainScreen
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.ui.viewmodel.ShareViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.FacebookEventTracker
import kotlinx.coroutines.cancel

/**
 * The class-level opt-in covers every member's use of Media3 APIs marked UnstableApi.
 */
@OptIn(UnstableApi::class)
class MainActivity : BaseActivity() {
    /**
     * The lazy delegate is resolved on first read through resolveUserSystemViewModel, so the
     * instance lives in this activity's ViewModelStore and outlives configuration changes; reading
     * it before the activity is attached to its Application throws.
     */
    private val userSystemViewModelLazy =
        this.viewModels<UserSystemViewModel>(factoryProducer = null, extrasProducer = null)
    private val shareViewModelLazy =
        this.viewModels<ShareViewModel>(factoryProducer = null, extrasProducer = null)
    /**
     * Kotlin initializes fields in order, so homeViewModel must stay above historyViewModel and
     * draftViewModel, which receive this same instance in their constructors.
     */
    private val homeViewModel: HomeViewModel = HomeViewModel()
    private val coverViewModel: CoverViewModel = CoverViewModel()
    private val floatViewModel: FloatViewModel = FloatViewModel()
    private val memberViewModel: MemberViewModel = MemberViewModel()
    private val historyViewModel: HistoryViewModel = HistoryViewModel(homeViewModel)
    private val draftViewModel: DraftViewModel = DraftViewModel(homeViewModel)

    private fun resolveShareViewModel(): ShareViewModel = shareViewModelLazy.value

    private fun resolveUserSystemViewModel(): UserSystemViewModel = userSystemViewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()
            // These two loads sit inside the composable lambda, so they run whenever this lambda
            // recomposes, not just once per onCreate.
            homeViewModel.loadOfficialAudio()
            homeViewModel.loadRandomMusic()
            MainScreen(
                homeViewModel = homeViewModel,
                shareViewModel = resolveShareViewModel(),
                userSystemViewModel = resolveUserSystemViewModel(),
                memberViewModel = memberViewModel,
                floatViewModel = floatViewModel,
                coverViewModel = coverViewModel,
                historyViewModel = historyViewModel,
                draftViewModel = draftViewModel,
                navController = navController,
            )
        }
        // Logged once per onCreate, so a recreated activity logs the page view again.
        FacebookEventTracker.logEvent("HomePageView")
        // A fresh start opens the tab that start() asked for, as onNewIntent does for a running one.
        onNewIntent(intent)

        // Each handler is keyed by its event-name string; the class argument is the payload type
        // the handler receives, and handlers that take String ignore the payload.
        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_login",
            minState = Lifecycle.State.CREATED
        ) {
            resolveUserSystemViewModel().showSignUpDialog()
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_token_invalid",
            minState = Lifecycle.State.CREATED
        ) {
            // Route -1 launches this activity with a tab index below zero, which the tab check
            // treats as no change, so the current tab stays while the sign-up dialog and toast
            // appear.
            start(this@MainActivity, -1)
            resolveUserSystemViewModel().showSignUpDialog()
            showToast(this@MainActivity, R.string.token_invalid)
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_refresh_user",
            minState = Lifecycle.State.CREATED
        ) {
            resolveUserSystemViewModel().loadUserInfo()
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_create_music_succeed",
            minState = Lifecycle.State.CREATED
        ) {
            // History tab index 0 is the list that the history reload below refreshes; the cover
            // handler uses 1, the same split that event_proofs_generated makes.
            resolveUserSystemViewModel().loadUserInfo()
            homeViewModel.navigate(MainTab.HISTORY)
            // historyViewModel.updateState takes a receiver lambda, so copy runs on the current
            // state directly, while coverViewModel and floatViewModel hand the state in as it.
            historyViewModel.updateState { copy(tabIndex = 0) }
            // A new LazyListState replaces the saved one, so the reloaded list starts scrolled to
            // the top.
            historyViewModel.updateState { copy(shouldReloadList = true, listState = LazyListState()) }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_create_cover_music_succeed",
            minState = Lifecycle.State.CREATED
        ) {
            resolveUserSystemViewModel().loadUserInfo()
            homeViewModel.navigate(MainTab.HISTORY)
            historyViewModel.updateState { copy(tabIndex = 1) }
            coverViewModel.updateState {
                // needRefresh asks the cover list to reload, and the fresh scrollState puts it
                // back at the top.
                it.copy(needRefresh = true, scrollState = LazyListState())
            }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_refresh_cover_history",
            minState = Lifecycle.State.CREATED
        ) {
            coverViewModel.updateState {
                it.copy(needRefresh = true, scrollState = LazyListState())
            }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_refresh_cover_template",
            minState = Lifecycle.State.CREATED
        ) {
            resolveUserSystemViewModel().loadUserInfo()
            // User info is reloaded before the cover screen is switched to its custom tab.
            coverViewModel.selectCustomTab()
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_dismiss_float_view",
            minState = Lifecycle.State.CREATED
        ) {
            // The float view is cleared by setting the EMPTY_MUSIC_ITEM sentinel, not null.
            floatViewModel.updateState { it.copy(currentMusicItem = FloatViewModel.EMPTY_MUSIC_ITEM) }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_dismiss_sign_up",
            minState = Lifecycle.State.CREATED
        ) {
            resolveUserSystemViewModel().hideSignUpDialog()
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_purchased_lifetime_membership",
            minState = Lifecycle.State.CREATED
        ) {
            resolveUserSystemViewModel().checkSubscription()
        }

        EventBus.Companion.default().observe(
            Boolean::class.javaObjectType,
            this,
            "event_get_user_info_result",
            minState = Lifecycle.State.CREATED
        ) {
            // The payload is a boxed Boolean, so comparing with true treats null and false alike
            // and reloads nothing.
            if (it == true) {
                historyViewModel.updateState { copy(shouldReloadList = true, listState = LazyListState()) }
                coverViewModel.updateState {
                    // Here it is the cover state, which shadows the Boolean payload of the outer
                    // lambda.
                    it.copy(needRefresh = true, scrollState = LazyListState())
                }
            }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_engine_infos",
            minState = Lifecycle.State.CREATED
        ) {
            homeViewModel.loadEngineInfos()
        }

        EventBus.Companion.default().observe(
            DraftEntity::class.java,
            this,
            "event_import_draft",
            minState = Lifecycle.State.CREATED
        ) { newDraft ->
            homeViewModel.updateCreateState {
                // Every text field falls back to an empty string when the draft's value is null or
                // empty, and both lyric fields get the same lyrics. For example, a draft with null
                // lyrics and title "Song" gives both lyric fields "" and title "Song".
                it.copy(
                    isCustomMode = true,
                    sunoLyrics = if (!newDraft.musicLyrics.isNullOrEmpty()) newDraft.musicLyrics!! else "",
                    udioLyrics = if (!newDraft.musicLyrics.isNullOrEmpty()) newDraft.musicLyrics!! else "",
                    title = if (!newDraft.musicTitle.isNullOrEmpty()) newDraft.musicTitle!! else "",
                    draft = newDraft,
                    style = if (!newDraft.musicStyle.isNullOrEmpty()) newDraft.musicStyle!! else ""
                )
            }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_refresh_playing_item",
            minState = Lifecycle.State.CREATED
        ) {
            // Both values are read as current snapshots, so the check uses whatever history list
            // is already loaded.
            val floatHistory = floatViewModel.state.value.currentMusicHistoryBean
            val historyList = historyViewModel.uiStateFlow.value.historyList
            // Only a playing item whose status is not 1 is replaced, and only by a history entry
            // with the same id whose status is 1. For example, a playing id 7 with status 0 and a
            // list entry id 7 with status 1 swaps in the list entry; if id 7 is missing,
            // firstOrNull yields null and nothing changes.
            if (floatHistory != null && floatHistory.status != 1) {
                val updated = historyList.firstOrNull { it.id == floatHistory.id }
                if (updated?.status == 1) {
                    floatViewModel.updateState {
                        it.copy(currentMusicHistoryBean = updated)
                    }
                }
            }
        }

        EventBus.Companion.default().observe(
            Int::class.javaObjectType,
            this,
            "event_proofs_generated",
            minState = Lifecycle.State.CREATED
        ) {
            // The payload is a boxed Int: 0 reloads the history list, and any other value, null
            // included, refreshes the cover list.
            if (it == 0) {
                historyViewModel.updateState { copy(shouldReloadList = true, listState = LazyListState()) }
            } else {
                coverViewModel.updateState {
                    it.copy(needRefresh = true, scrollState = LazyListState())
                }
            }
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_logged_out",
            minState = Lifecycle.State.CREATED
        ) {
            // Logging out reloads history and resets the cover tabs, with no navigation.
            historyViewModel.reload()
            coverViewModel.resetTabs()
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_separate_succeed",
            minState = Lifecycle.State.CREATED
        ) {
            historyViewModel.updateState { copy(shouldReloadList = true, listState = LazyListState()) }
            // The music detail is closed before switching to the history tab.
            floatViewModel.updateState {
                it.copy(isShowMusicDetail = false)
            }
            homeViewModel.navigate(MainTab.HISTORY)
        }

        EventBus.Companion.default().observe(
            String::class.java,
            this,
            "event_refresh_history",
            minState = Lifecycle.State.CREATED
        ) {
            historyViewModel.updateState { copy(shouldReloadList = true, listState = LazyListState()) }
        }

        EventBus.Companion.default().observe(
            Int::class.javaObjectType,
            this,
            "event_music_delete_succeed",
            minState = Lifecycle.State.CREATED
        ) {
            // The boxed Int payload is the id of the deleted music, handed to the float view model
            // to stop its playback.
            floatViewModel.stopMusicById(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The release call is made on AiMusicPlayHelper itself, not on an instance held by this
        // activity, and runs after super.onDestroy.
        AiMusicPlayHelper.release()
        // These view models are made here, not by the ViewModelStore, so their work ends here.
        listOf(homeViewModel, coverViewModel, floatViewModel, memberViewModel, historyViewModel, draftViewModel)
            .forEach { it.viewModelScope.cancel() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // getIntExtra returns -1 when the extra is missing, so an intent without it, such as a
        // plain launch, leaves the tab as it is.
        val tab = intent.getIntExtra(ROUTE_NAME_INDEX_KEY, -1)
        // -1 means no tab change was requested
        if (tab >= 0) {
            // Indexes outside 0 to 3 match no branch and are ignored; for example, 2 opens COVER
            // and 7 does nothing.
            when (tab) {
                HOME_INDEX -> homeViewModel.navigate(MainTab.HOME)
                CREATE_INDEX -> homeViewModel.navigate(MainTab.CREATE)
                COVER_INDEX -> homeViewModel.navigate(MainTab.COVER)
                HISTORY_INDEX -> homeViewModel.navigate(MainTab.HISTORY)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after onCreate, so purchases and
        // user info are fetched again each time.
        memberViewModel.refreshPurchases()
        resolveUserSystemViewModel().loadUserInfo()
    }

    companion object {
        /**
         * These are the intent-extra values that onNewIntent maps to MainTab entries; they are not
         * read from MainTab.
         */
        const val HOME_INDEX = 0
        const val CREATE_INDEX = 1
        const val COVER_INDEX = 2
        const val HISTORY_INDEX = 3
        const val ROUTE_NAME_INDEX_KEY = "ROUTE_NAME_INDEX"

        /**
         * Calling start(context) without a route opens the Create tab; the route is stored under
         * ROUTE_NAME_INDEX_KEY in an explicit intent for this activity.
         */
        fun start(context: Context, route: Int = CREATE_INDEX) {
            Intent(context, MainActivity::class.java).apply {
                putExtra(ROUTE_NAME_INDEX_KEY, route)
            }.also { context.startActivity(it) }
        }
    }
}
