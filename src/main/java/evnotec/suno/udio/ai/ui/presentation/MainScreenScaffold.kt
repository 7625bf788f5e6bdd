/*
 * Builds the main Compose screen: a black scaffold that stacks the navigation host, a floating
 * player and the bottom bar, with a layer of dialogs drawn over them. Each dialog is shown while a
 * boolean flag in a view model's UI state is set, and its buttons clear that flag through
 * updateState or updateSettingsState. Most history actions read selectedMusic from HistoryUiState,
 * so a flag must be set only after a song has been selected. The private on...Click helpers below
 * log analytics, flip these flags or start activities. The public TopBar, UserPointsSection,
 * ProBanner and VipBadge composables form the header row that tab pages can place.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.util.UnstableApi
import androidx.navigation.NavHostController
import com.blankj.utilcode.util.ToastUtils
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.openTelegram
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.UserInfoBean
import evnotec.suno.udio.ai.service.vo.isInfinitePoint
import evnotec.suno.udio.ai.service.vo.getUserPoint
import evnotec.suno.udio.ai.ui.MusicApplication
import evnotec.suno.udio.ai.ui.activity.BuyPointActivity
import evnotec.suno.udio.ai.ui.activity.CertificateActivity
import evnotec.suno.udio.ai.ui.activity.LifetimeMembershipPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.activity.PrivacyConsentDialog
import evnotec.suno.udio.ai.ui.activity.SettingsActivity
import evnotec.suno.udio.ai.ui.activity.VocalSeparationPurchaseActivity
import evnotec.suno.udio.ai.ui.navhost.AppNavHost
import evnotec.suno.udio.ai.ui.navhost.BottomNavBar
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.CancelSubscriptionDialog
import evnotec.suno.udio.ai.ui.view.HistoryPopup
import evnotec.suno.udio.ai.ui.view.LifetimeDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.view.EditSongDialog
import evnotec.suno.udio.ai.ui.view.ProofDownloadDialog
import evnotec.suno.udio.ai.ui.view.showShareDialog
import evnotec.suno.udio.ai.ui.view.UserSystemContent
import evnotec.suno.udio.ai.ui.view.floatDialog
import evnotec.suno.udio.ai.ui.view.ShowHistoryItemDialog
import evnotec.suno.udio.ai.ui.view.showBuyPointDialog
import evnotec.suno.udio.ai.ui.view.showHistoryPopup
import evnotec.suno.udio.ai.utils.AppFileStore
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.FloatViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryUiState
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.ui.viewmodel.MainUiState
import evnotec.suno.udio.ai.ui.viewmodel.MemberViewModel
import evnotec.suno.udio.ai.ui.viewmodel.ShareViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.sp.PrefsHelper

/**
 * Collects state from several view models and recomposes when any of them emits; login results
 * arriving through status are handled in the when block at the end of the body, during
 * composition.
 */
@OptIn(UnstableApi::class)
@Composable
fun MainScreen(
    homeViewModel: HomeViewModel,
    shareViewModel: ShareViewModel,
    userSystemViewModel: UserSystemViewModel,
    memberViewModel: MemberViewModel,
    floatViewModel: FloatViewModel,
    coverViewModel: CoverViewModel,
    historyViewModel: HistoryViewModel,
    draftViewModel: DraftViewModel,
    navController: NavHostController
) {
    val context = LocalContext.current
    // status reports the result of a login attempt, and loading drives the blocking showDialog at
    // the end of the overlay stack.
    val status by userSystemViewModel.status.collectAsStateWithLifecycle()
    val isLoggingIn by userSystemViewModel.loading.collectAsStateWithLifecycle()


    // The State holder is kept as well as its delegated value, because NavigationEffect takes the
    // holder and can read the latest route whenever it needs it.
    val mainUiStateHolder = homeViewModel.routeState.collectAsStateWithLifecycle()
    val mainUiState by mainUiStateHolder
    val historyUiState by historyViewModel.uiStateFlow
        .collectAsStateWithLifecycle()
    val settingsUiState by homeViewModel.settingsState
        .collectAsStateWithLifecycle()
    val userInfoState by userSystemViewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so user info is loaded once each time MainScreen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        homeViewModel.loadUserInfo()
    }

    Scaffold(
        containerColor = Color.Black
    ) { paddingValues ->
        Box(
            modifier = Modifier.padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // The Column holds the content area above BottomNavBar. Every dialog below is a
            // sibling of this Column inside the outer Box, so each one is drawn on top of it.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // weight(1f) gives this Box all the height left after BottomNavBar is measured, so
                // the bar always stays visible at the bottom.
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    AppNavHost(
                        homeViewModel,
                        userSystemViewModel,
                        floatViewModel,
                        coverViewModel,
                        historyViewModel,
                        draftViewModel,
                        navController
                    )

                    // Declared after AppNavHost in the same Box, so the float player is drawn over
                    // the page content at the bottom-end corner.
                    FloatPlayerHost(
                        floatViewModel,
                        Modifier.align(Alignment.BottomEnd)
                            .pointerInput(Unit) {
                                // Consumes taps so they don't reach the content below
                                detectTapGestures { }
                            }
                    )
                }

                BottomNavBar(mainUiState)

                // The key is the route enum's name, so the effect is cancelled and restarted each
                // time the tab changes, and NavigationEffect runs once per route change.
                LaunchedEffect(mainUiState.routeName.name) {
                    NavigationEffect(floatViewModel, navController, mainUiStateHolder)
                }
            }

            // Drawn after the Column, so this user content overlays the tabs and the bottom bar.
            UserSystemContent(userInfoState, userSystemViewModel)

            PrivacyConsentDialog(userInfoState, userSystemViewModel)

            floatDialog(floatViewModel, historyViewModel, coverViewModel, userSystemViewModel)

            // onProof opens the certificate in preview mode whatever certificateId holds, while
            // onDownload saves the audio file. All three callbacks clear showProofDownloadDialog
            // first.
            if (historyUiState.showProofDownloadDialog) {
                ProofDownloadDialog(
                    onProof = {
                        AnalyticsLogger.logButtonClick("download_proof_button")
                        historyViewModel.updateState { it.copy(showProofDownloadDialog = false) }
                        openCertificate(context, historyUiState.selectedMusic!!, true)
                    },
                    onDownload = {
                        AnalyticsLogger.logButtonClick("music_download_button")
                        historyViewModel.updateState { it.copy(showProofDownloadDialog = false) }
                        saveAudio(historyViewModel, historyUiState.selectedMusic!!)
                    },
                    onDismiss = {
                        historyViewModel.updateState { it.copy(showProofDownloadDialog = false) }
                    }
                )
            }

            // Delete, buy-point, history-list, certificate, vocal-separation and action-menu
            // dialogs, plus operation results, are handled in HistoryDialogs.
            HistoryDialogs(
                historyViewModel,
                coverViewModel,
                floatViewModel,
                userSystemViewModel
            )

            // On close, shareUrl is set back to an empty string before the dialog flag is cleared,
            // so the next opening does not reuse the last link.
            if (historyUiState.showShareDialog) {
                showShareDialog(
                    shareViewModel = shareViewModel,
                    musicItem = historyUiState.selectedMusic!!.toMusicItem(),
                ) {
                    shareViewModel.updateUiState {
                        it.copy(shareUrl = "")
                    }
                    historyViewModel.updateState { it.copy(showShareDialog = false) }
                }
            }

            if (userInfoState.showUnSubscribeDialog) {
                CancelSubscriptionDialog(
                    onDismiss = {
                        userSystemViewModel.updateUiState {
                            it.copy(showUnSubscribeDialog = false)
                        }
                    }
                )
            }

            // The third argument is the dismiss callback. The trailing lambda destructures the
            // submitted feedback into type, subject and content and adds the selected song's
            // generateType.
            if (historyUiState.showFeedbackDialog) {
                val bean = historyUiState.selectedMusic!!
                EditSongDialog(
                    userSystemViewModel,
                    bean,
                    {
                        historyViewModel.updateState { it.copy(showFeedbackDialog = false) }
                    }
                ) { (type, subject, content) ->
                    historyViewModel.submitFeedback(
                        type,
                        subject,
                        content,
                        historyUiState.selectedMusic!!.generateType
                    )
                }
            }

            // lifetimeSource is the value stored by whoever opened the dialog (VipBadge stores
            // 56). The same value is passed on to the purchase activity.
            if (settingsUiState.showLifetimeMembershipDialog) {
                val lifetimeSource = settingsUiState.lifetimeGoodType
                LifetimeDialog(
                    memberViewModel,
                    lifetimeSource,
                    {
                        homeViewModel.updateSettingsState { it.copy(showLifetimeMembershipDialog = false) }
                        // Only dismissing the dialog turns the lifetime offer off app-wide; the
                        // purchase path leaves it as it is.
                        MusicApplication.setShowLifetimeOffer(false)
                    }
                ) {
                    homeViewModel.updateSettingsState { it.copy(showLifetimeMembershipDialog = false) }
                    LifetimeMembershipPurchaseActivity.start(context, lifetimeSource)
                }
            }

            showDialog(isLoggingIn)
        }
    }
    // This runs once when MainScreen enters composition. If the "key_already_enter" preference has
    // never been written, the region is checked for the EU consent dialog.
    LaunchedEffect(Unit) {
        homeViewModel.loadEngineInfos()
        if (!PrefsHelper.contains("key_already_enter")) {
            userSystemViewModel.checkRegion(true)
        }
    }

    // Runs during composition. Success and Error each call updateStatus(false) before doing
    // anything else, and every other status does nothing.
    when (status) {

        is UserSystemViewModel.Status.Success -> {
            userSystemViewModel.updateStatus(false)
            // A fresh LazyListState starts at the first item, so the reloaded history list opens
            // scrolled to the top.
            historyViewModel.updateState { it.copy(shouldReloadList = true, listState = LazyListState()) }
            homeViewModel.loadUserInfo()
            val string = stringResource(R.string.login_success)
            context.showToast(string)
            // After a login succeeds, any user who is not a VIP is sent straight to
            // MemberActivity.
            if (!UserHelper.isVip()) {
                context.startActivity(Intent(context, MemberActivity::class.java))
            }

        }

        is UserSystemViewModel.Status.Error -> {
            userSystemViewModel.updateStatus(false)
            ToastUtils.showShort(R.string.login_failed)
        }

        else -> {
        }
    }


}

/**
 * Shows the history-related dialogs and handles the result of history operations. historyState is
 * passed to handlers as a State, so each click reads the latest selectedMusic instead of the value
 * captured at composition.
 */
@Composable
private fun HistoryDialogs(
    viewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    floatViewModel: FloatViewModel,
    userSystemViewModel: UserSystemViewModel
) {
    val context = LocalContext.current
    val historyState = viewModel.uiStateFlow
        .collectAsStateWithLifecycle()
    val historyUiState by historyState
    val floatUiState by floatViewModel.state
        .collectAsStateWithLifecycle()
    // Confirming goes to onDeleteConfirm, which decides between a history delete and a cover
    // delete.
    if (historyUiState.showDeleteDialog) {
        val string = stringResource(R.string.delete)
        ActionDialog(
            title = string,
            message = stringResource(R.string.delete_message),
            primaryLabel = stringResource(R.string.delete),
            secondaryLabel = stringResource(R.string.cancel),
            onPrimaryClick = {
                onDeleteConfirm(viewModel, coverViewModel, historyState)
            },
            onSecondaryClick = {
                onDeleteCancel(viewModel)
            }
        )
    }

    if (historyUiState.showBuyPointDialog) {
        showBuyPointDialog(context) {
            onBuyPointDialogClose(viewModel)
        }
    }

    // onItemSelected is null while isItemClickable is false, so showHistoryPopup gets no selection
    // callback.
    if (historyUiState.showHistoryList) {

        showHistoryPopup(
            list = historyUiState.historyItems,
            onItemSelected = if (historyUiState.isItemClickable) {
                { item ->
                    onMusicItemClick(context, viewModel, userSystemViewModel, item)
                }
            } else {
                null
            }
        ) {
            onHistoryListDismiss(viewModel)
        }
    }

    if (historyUiState.showCertificatePopup) {
        // Each tapped entry launches CertificateActivity with its id as a string, its generateType
        // and CLOSE_REFRESH_PAGE.
        HistoryPopup(viewModel, onTap = { musicId: Int, generateType: Int ->
            CertificateActivity.launch(
                context,
                musicId.toString(),
                generateType,
                CLOSE_REFRESH_PAGE
            )
        }) {
            onCertificatePopupDismiss(viewModel)
        }
    }

    if (historyUiState.showVocalSeparationDialog) {
        ShowHistoryItemDialog(historyUiState.selectedMusic!!,
            userSystemViewModel, onDismiss = {
                onVocalSeparationDismiss(viewModel)
            }, onGetMore = {
                onVocalMoreClick(context)
            }, onContinue = {
                onVocalSeparateClick(
                    context,
                    viewModel,
                    userSystemViewModel,
                    historyState
                )
            }
        )
    }
    // Songs with generateType 1 get a two-entry cover menu. The early return ends HistoryDialogs
    // for that composition, so the userState handling further down is skipped while this menu is
    // open.
    if (historyUiState.showActionMenu) {
        val item = historyUiState.selectedMusic!!
        if (item.generateType == 1) {
            // Cover music
            ActionDialog(
                arrayListOf(
                    stringResource(R.string.certificate) to {
                        onCertificateDialogClick(item, viewModel, historyState)
                    },
                    stringResource(R.string.delete_music) to {
                        onDeleteCoverClick(viewModel)
                    }
                ),
            ) {
                onActionMenuDismiss(viewModel)
            }
            return
        }
        // Normal music
        val actions = listOfNotNull(
            stringResource(R.string.feedback) to { onFeedbackClick(viewModel) },
            when (item.type) {
                MusicHistoryBean.EXTEND_MUSIC -> {
                    stringResource(R.string.remix) to {
                        onRemixMusicClick(
                            viewModel,
                            historyState
                        )
                    }
                }

                MusicHistoryBean.FULL_MUSIC -> stringResource(R.string.remix) to {
                    onRemixMusicClick(
                        viewModel,
                        historyState
                    )
                }

                else -> null
            },
            if (item.type == MusicHistoryBean.EXTEND_MUSIC) {
                stringResource(R.string.cover_music) to {
                    onCoverMusicClick(
                        viewModel,
                        historyState,
                        coverViewModel,
                        floatViewModel
                    )
                }
            } else null,
            if (item.isSeparate && item.type != MusicHistoryBean.SEPARATE_MUSIC) {
                stringResource(R.string.vocal_separation) to { onSeparateMusicClick(viewModel) }
            } else null,
            stringResource(R.string.certificate) to {
                onCertificateClick(item, viewModel, historyState)
            },
            if (floatUiState.showDownload) {
                stringResource(R.string.download) to {
                    onDownloadClick(context, historyState)
                }
            } else {
                stringResource(R.string.share) to { onShareClick(viewModel, item) }
            },
            stringResource(R.string.delete_music) to { onDeleteClick(viewModel) }
        )

        ActionDialog(actions) { onActionMenuDismiss(viewModel) }
    }
    // A Success toasts and goes back to Idle straight away, so the toast shows once per result.
    when (historyUiState.userState) {
        is UserSystemViewModel.Status.Success -> {
            ToastUtils.showShort(R.string.operation_title)
            viewModel.setUserState(UserSystemViewModel.Status.Idle)
        }

        is UserSystemViewModel.Status.Error -> {
            // The cast is written out because smart casts do not work on a delegated property such
            // as historyUiState.
            val status = historyUiState.userState as UserSystemViewModel.Status.Error
            // Only error code 10001 gets a dialog, which includes the server message. Every other
            // error code shows a toast once and sets the state back to Idle, as success does.
            // Both dialog buttons set the state back to Idle.
            if (status.code == 10001) {
                ActionDialog(
                    stringResource(R.string.operation_title),
                    stringResource(R.string.operation_error_message, status.error),
                    stringResource(R.string.confirm),
                    onPrimaryClick = {
                        onOperationErrorConfirm(viewModel)
                    },
                    onSecondaryClick = {
                        onOperationErrorCancel(viewModel)
                    }
                )
            } else {
                ToastUtils.showShort(R.string.operation_failed)
                viewModel.setUserState(UserSystemViewModel.Status.Idle)
            }
        }

        else -> {}
    }
}

/**
 * Forwards the history-popup selection to handleItemClick.
 */
private fun onMusicItemClick(
    context: Context,
    viewModel: HistoryViewModel,
    userSystemViewModel: UserSystemViewModel,
    item: MusicHistoryBean
) {
    handleItemClick(context, viewModel, userSystemViewModel, item)
}

/**
 * Cover songs use the same delete dialog as normal songs; onDeleteConfirm picks the cover path
 * because generateType is not 0.
 */
private fun onDeleteCoverClick(viewModel: HistoryViewModel) {
    AnalyticsLogger.logEvent("delete_cover_creation")
    viewModel.updateState {
        it.copy(showDeleteDialog = true)
    }
}

private fun onVocalMoreClick(context: Context) {
    AnalyticsLogger.logButtonClick("vocal_more_button")
    VocalSeparationPurchaseActivity.launch(context)
}

/**
 * Reads selectedMusic from the State when tapped; the !! requires a song to be selected while the
 * vocal-separation dialog is open.
 */
private fun onVocalSeparateClick(
    context: Context,
    viewModel: HistoryViewModel,
    userSystemViewModel: UserSystemViewModel,
    historyUiState: State<HistoryUiState>
) {
    AnalyticsLogger.logButtonClick("vocal_button")
    startVocalSeparation(
        context,
        viewModel,
        userSystemViewModel,
        historyUiState.value.selectedMusic!!
    )
}

private fun onVocalSeparationDismiss(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showVocalSeparationDialog = false)
    }
}

/**
 * Without a certificateId, for example null or "", the proof-or-download dialog opens. With one,
 * the audio is saved directly.
 */
private fun onCertificateDialogClick(
    item: MusicHistoryBean,
    viewModel: HistoryViewModel,
    historyUiState: State<HistoryUiState>
) {
    if (item.certificateId.isNullOrEmpty()) {
        viewModel.updateState {
            it.copy(showProofDownloadDialog = true)
        }
    } else {
        saveAudio(viewModel, historyUiState.value.selectedMusic!!)
    }
}

private fun onActionMenuDismiss(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showActionMenu = false)
    }
}

/**
 * Same decision as onCertificateDialogClick, used by the normal-song menu.
 */
private fun onCertificateClick(
    item: MusicHistoryBean,
    viewModel: HistoryViewModel,
    historyUiState: State<HistoryUiState>
) {
    if (item.certificateId.isNullOrEmpty()) {
        viewModel.updateState {
            it.copy(showProofDownloadDialog = true)
        }
    } else {
        saveAudio(viewModel, historyUiState.value.selectedMusic!!)
    }
}

/**
 * With the default isPreview, the certificate opens in preview mode only when the song has no
 * certificateId.
 */
private fun onDownloadClick(
    context: Context,
    historyUiState: State<HistoryUiState>
) {
    openCertificate(context, historyUiState.value.selectedMusic!!)
}

/**
 * Also sets selectedMusic, so sharing works even if this is called with a song other than the
 * current selection.
 */
fun onShareClick(viewModel: HistoryViewModel, item: MusicHistoryBean) {
    viewModel.updateState { it.copy(selectedMusic = item, showShareDialog = true) }
}

private fun onDeleteClick(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showDeleteDialog = true)
    }
}

private fun onFeedbackClick(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showFeedbackDialog = true)
    }
}

/**
 * Passes isCover true along with both view models, which the cover flow requires.
 */
private fun onCoverMusicClick(
    viewModel: HistoryViewModel,
    historyUiState: State<HistoryUiState>,
    coverViewModel: CoverViewModel,
    floatViewModel: FloatViewModel
) {
    val history = historyUiState.value.selectedMusic!!
    startRemixOrCover(history, viewModel, true, coverViewModel, floatViewModel)
}

private fun onSeparateMusicClick(
    viewModel: HistoryViewModel
) {
    viewModel.updateState {
        it.copy(showVocalSeparationDialog = true)
    }
}

/**
 * Remix passes isCover false and leaves the cover and float view models null, since only the cover
 * flow uses them.
 */
private fun onRemixMusicClick(
    viewModel: HistoryViewModel,
    historyUiState: State<HistoryUiState>
) {
    val history = historyUiState.value.selectedMusic!!
    startRemixOrCover(history, viewModel, false)
}

/**
 * Both buttons of the 10001 error dialog end the same way: userState goes back to Idle, which
 * removes the dialog.
 */
private fun onOperationErrorCancel(viewModel: HistoryViewModel) {
    viewModel.setUserState(UserSystemViewModel.Status.Idle)
}

private fun onDeleteCancel(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showDeleteDialog = false)
    }
}

private fun onBuyPointDialogClose(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showBuyPointDialog = false)
    }
}

private fun onCertificatePopupDismiss(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showCertificatePopup = false)
    }
}

private fun onHistoryListDismiss(viewModel: HistoryViewModel) {
    viewModel.updateState {
        it.copy(showHistoryList = false)
    }
}

private fun onOperationErrorConfirm(viewModel: HistoryViewModel) {
    viewModel.setUserState(UserSystemViewModel.Status.Idle)
}

/**
 * The dialog flag is cleared first. generateType 0 deletes through HistoryViewModel, and every
 * other value deletes through CoverViewModel by the same id.
 */
private fun onDeleteConfirm(
    viewModel: HistoryViewModel,
    coverViewModel: CoverViewModel,
    historyUiState: State<HistoryUiState>
) {
    viewModel.updateState { it.copy(showDeleteDialog = false) }

    val bean = historyUiState.value.selectedMusic
    if (bean != null && bean.generateType == 0) {
        viewModel.deleteMusic(historyUiState.value.selectedMusic!!.id)
    } else {
        coverViewModel.removeHistoryById(historyUiState.value.selectedMusic!!.id)
    }
}

/**
 * Shown only to a logged-in VIP whose membership is not marked isForever; anyone else gets nothing
 * from this composable.
 */
@Composable
fun VipBadge(
    homeViewModel: HomeViewModel,
    userInfoModel: UserSystemViewModel,
) {
    val uiState by userInfoModel.uiState.collectAsStateWithLifecycle()
    val userBean = uiState.userInfo
    if (userBean != null && userBean.isVip && !userBean.isForever) {
        Image(
            painter = painterResource(R.mipmap.ic_lifetime),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 0.dp, top = 0.dp, end = 12.dp, bottom = 0.dp)
                .clickable {
                    onVipBadgeClick(homeViewModel)
                }
        )
    }
}

/**
 * Opens the lifetime dialog that MainScreen watches through settingsState, with lifetimeGoodType
 * 56 as the source passed on to the purchase activity.
 */
private fun onVipBadgeClick(homeViewModel: HomeViewModel) {
    AnalyticsLogger.logButtonClick("lifetime_button")
    homeViewModel.updateSettingsState {
        it.copy(
            showLifetimeMembershipDialog = true,
            lifetimeGoodType = 56
        )
    }
}

/**
 * The whole rounded box is clickable, not just the label. pageName only goes into the analytics
 * event.
 */
@Composable
fun ProBanner(
    userBean: UserInfoBean?,
    userInfoModel: UserSystemViewModel,
    pageName: String,
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .background(
                AppColors.getColorSwatch27(),
                RoundedCornerShape(16.dp)
            )
            .clickable {
                onProButtonClick(
                    pageName,
                    userBean,
                    userInfoModel,
                    context
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = stringResource(R.string.pro),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color(0xFF1C202B),
            fontSize = 12.sp
        )
    }
}

/**
 * The click is logged even for logged-out users, who get the sign-up dialog instead of the member
 * screen.
 */
private fun onProButtonClick(
    pageName: String,
    userBean: UserInfoBean?,
    userInfoModel: UserSystemViewModel,
    context: Context
) {
    AnalyticsLogger.logButtonClick("pro_button", pageName)

    if (null == userBean) {
        userInfoModel.showSignUpDialog()
        return
    }
    context.startActivity(Intent(context, MemberActivity::class.java))
}

/**
 * Logged-out and non-VIP users see ProBanner; VIP users see their points, without the icon when
 * their points are infinite.
 */
@Composable
fun UserPointsSection(
    userInfoModel: UserSystemViewModel,
    pageName: String
) {
    val context = LocalContext.current
    val uiState by userInfoModel.uiState.collectAsStateWithLifecycle()
    val userBean = uiState.userInfo
    if (userBean == null || !userBean.isVip) {
        ProBanner(userBean, userInfoModel, pageName)
    } else {
        TrackBadge(
            modifier = Modifier
                .clickable {
                    onPointsClick(pageName, context)
                },
            text = userBean.getUserPoint(),
            showIcon = !userBean.isInfinitePoint()
        )
    }
}

/**
 * The infinite-points check reads UserHelper rather than the displayed bean. With infinite points
 * the tap is only logged and nothing opens.
 */
private fun onPointsClick(
    pageName: String,
    context: Context
) {
    AnalyticsLogger.logButtonClick("points_button", pageName)
    if (UserHelper.isInfinitePoint()) {
        return
    }
    context.startActivity(Intent(context, BuyPointActivity::class.java))
}

/**
 * The weighted Spacer pushes the VIP badge and the two icons to the end of the row, and the points
 * section stays at the start.
 */
@Composable
fun TopBar(
    homeViewModel: HomeViewModel,
    userInfoModel: UserSystemViewModel,
    mainUiState: MainUiState,
    canShowProof: Boolean
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        UserPointsSection(userInfoModel, getPageName(mainUiState))
        Spacer(
            modifier = Modifier.weight(1f)
        )
        VipBadge(homeViewModel, userInfoModel)
        Image(
            painter = painterResource(R.mipmap.ic_telegram),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(4.dp)
                .clickable {
                    onTelegramClick(context)
                }
        )
        Spacer(modifier = Modifier.width(8.dp))
        Image(
            painter = painterResource(R.mipmap.ic_settings),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .padding(4.dp)
                .clickable {
                    onSettingsClick(context, canShowProof)
                }
        )
    }
}

/**
 * Page name used for analytics events of the current tab.
 */
fun getPageName(mainUiState: MainUiState): String {
    return when (mainUiState.routeName) {
        MainTab.HOME -> "home_page"
        MainTab.CREATE -> "create_page"
        MainTab.COVER -> "cover_page"
        MainTab.HISTORY -> "history_page"
    }
}

/**
 * Passed as the last argument of CertificateActivity.launch from the certificate popup in
 * HistoryDialogs.
 */
private const val CLOSE_REFRESH_PAGE = 303

/**
 * The cast requires LocalContext to be an Activity; any other Context throws ClassCastException.
 */
private fun onTelegramClick(context: Context) {
    AnalyticsLogger.logButtonClick("telegram_button")
    openTelegram(context as Activity)
}

/**
 * canShowProof comes straight from TopBar's caller and is handed to SettingsActivity unchanged.
 */
private fun onSettingsClick(context: Context, canShowProof: Boolean) {
    AnalyticsLogger.logButtonClick("settings_button")
    SettingsActivity.launch(context, canShowProof)
}

/**
 * isPreview defaults to true exactly when certificateId is null or empty, but onProof passes true
 * explicitly.
 */
private fun openCertificate(context: Context, bean: MusicHistoryBean, isPreview: Boolean = bean.certificateId.isNullOrEmpty()) {
    CertificateActivity.launch(context, bean.id.toString(), bean.generateType, isPreview = isPreview)
}

/**
 * A null audioUrl or title becomes an empty string. The target file is named from the song's id
 * and title.
 */
private fun saveAudio(viewModel: HistoryViewModel, bean: MusicHistoryBean) {
    viewModel.downloadFile(bean.audioUrl.orEmpty(), AppFileStore.getMusicFile(bean.id, bean.title.orEmpty()))
}

/**
 * A tapped entry of the extend trace is joined into the whole song.
 */
private fun handleItemClick(
    context: Context,
    viewModel: HistoryViewModel,
    userSystemViewModel: UserSystemViewModel,
    item: MusicHistoryBean
) {
    viewModel.updateState { it.copy(showHistoryList = false) }
    viewModel.concatMusic(item.musicType, item.engineType, item.id)
}

/**
 * The confirm dialog is hidden before the separation request is made, and only the song id is
 * sent.
 */
private fun startVocalSeparation(
    context: Context,
    viewModel: HistoryViewModel,
    userSystemViewModel: UserSystemViewModel,
    bean: MusicHistoryBean
) {
    viewModel.updateState { it.copy(showVocalSeparationDialog = false) }
    viewModel.separateMusic(bean.id)
}

/**
 * Remix continues the song on the Create tab; cover hands the song to the Cover tab, as the play
 * page's AI cover does.
 */
private fun startRemixOrCover(
    bean: MusicHistoryBean,
    viewModel: HistoryViewModel,
    isCover: Boolean,
    coverViewModel: CoverViewModel? = null,
    floatViewModel: FloatViewModel? = null
) {
    viewModel.updateState { it.copy(showActionMenu = false) }
    if (isCover) {
        startCoverFlow(viewModel, coverViewModel!!, floatViewModel!!, bean)
    } else {
        startExtendFlow(viewModel, bean)
    }
}
