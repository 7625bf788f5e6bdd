/*
 * Builds a Compose screen that shows the user's profile header and a list of MusicHistoryBean
 * entries taken from HistoryViewModel. HistoryScreen collects the view model's UI state and the
 * loading state of its homeViewModel, and requests fetchCertificates once. It then shows either
 * EmptyHistory or HistoryList, depending on whether certificatedList is empty. Each of those has
 * one button, and both buttons go through openCertificatePopup, which sets showCertificatePopup
 * and starts two more fetches. HistoryScreen then draws HistoryPopup until its onDismiss clears
 * the flag again. Tapping a list row or an item in the popup opens CertificateActivity with the
 * item's id converted to a string.
 */
package evnotec.suno.udio.ai.ui.activity

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.getTag
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.HistoryPopup
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * HistoryScreen keeps no state of its own beyond the context, so everything that changes on screen
 * comes from emissions of uiStateFlow or loadingStateFlow.
 */
@Composable
fun HistoryScreen(
    historyViewModel: HistoryViewModel,
    onBackClick: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates made while the
    // screen is in the background show up only once it is started again.
    val historyState by historyViewModel.uiStateFlow.collectAsStateWithLifecycle()
    // loadingStateFlow carries a pair, and only its second element is used here, passed to
    // showDialog.
    val loadingState by historyViewModel.homeViewModel.loadingStateFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, the fetch runs once when HistoryScreen enters composition and is not repeated
    // on recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) {
        historyViewModel.fetchCertificates()
    }

    // This runs in the composition body, not in an effect, so it is called again on every
    // recomposition of HistoryScreen, not just when historyState changes.
    showDialog(loadingState.second)

    Box(modifier = Modifier.fillMaxSize()) {
        // Drawn before the Scaffold, so it sits behind it; the Scaffold's transparent
        // containerColor is what lets this image show through the top bar and content.
        Image(
            painter = painterResource(R.mipmap.H0),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The back button and the title are both children of one Box, so the title is
                    // centred over the full width and can overlap the button rather than sit
                    // beside it.
                    IconButton(
                        onClick = onBackClick, modifier = Modifier
                            .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                            .size(32.dp)
                    ) {
                        ActivityComposables.logoContent()
                    }
                    Text(
                        text = stringResource(R.string.u2),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }, containerColor = Color.Transparent
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 126x95 image is drawn first and fixes the Box size; the avatar is drawn
                // after it, so it appears on top, aligned to the top centre with a 6dp offset.
                Box(
                    modifier = Modifier.padding(top = 20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(R.mipmap.M0),
                        contentDescription = null,
                        modifier = Modifier.size(width = 126.dp, height = 95.dp)
                    )
                    // Placeholder and error use the same drawable, so the same image shows while
                    // the avatar loads and when the load fails.
                    val loadHeadIcon = ImageRequest.Builder(context)
                        .data(UserHelper.loadUserInfo()?.headImageUrl)
                        .placeholder(R.mipmap.p0)
                        .error(R.mipmap.p0)
                        .scale(Scale.FILL).build()
                    AsyncImage(
                        model = loadHeadIcon,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .size(64.dp)
                            .clip(RoundedCornerShape(50))
                            .align(Alignment.TopCenter),
                        contentScale = ContentScale.Crop
                    )
                }

                // loadUserInfo is called again here rather than reused; a null user or a null
                // nickname gives an empty string.
                Text(
                    text = UserHelper.loadUserInfo()?.nickname ?: "",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = AppColors.getColorSwatch31(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                // weight(1f) gives this card all the height left after the avatar block and
                // nickname. The horizontal padding comes before background and border, so the
                // painted card is inset 24dp on each side, and the 30dp bottom padding stays
                // outside it.
                Column(
                    modifier = Modifier
                        .padding(bottom = 30.dp)
                        .fillMaxSize()
                        .weight(1f)
                        .padding(horizontal = 24.dp)
                        .background(AppColors.getCardColor(), RoundedCornerShape(16.dp))
                        .border(1.dp, AppColors.getCardColor(), RoundedCornerShape(16.dp))
                ) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 8.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.B0),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        Text(
                            text = stringResource(R.string.o3),
                            modifier = Modifier.padding(start = 10.dp),
                            color = AppColors.getColorSwatch27(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Takes the rest of the card height through weight(1f) and rounds only its
                    // bottom corners, matching the card's 16dp rounded bottom.
                    Box(
                        modifier = Modifier
                            .background(
                                AppColors.getCardBottomColor(),
                                RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp)
                            )
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // content
                        if (historyState.certificatedList.isEmpty()) {
                            // The branch is re-evaluated on every state emission, so once
                            // fetchCertificates fills certificatedList the empty view is replaced
                            // by HistoryList.
                            EmptyHistory(historyViewModel)
                        } else {
                            HistoryList(historyState.certificatedList, historyViewModel)
                        }
                    }
                }
            }
        }
    }

    // Composed after the outer Box, so the popup is drawn over the whole screen while the flag is
    // true; onDismiss writes false back through updateState, which removes it on the next
    // recomposition.
    if (historyState.showCertificatePopup) {
        HistoryPopup(historyViewModel, onTap = { id, type ->
            context.run {
                // The tapped id is converted to a string, and the fixed 303 is passed
                // positionally, unlike the row tap in HistoryList, which names isPreview instead.
                CertificateActivity.launch(
                    this,
                    id.toString(),
                    type,
                    303
                )
            }
        }, onDismiss = { historyViewModel.updateState { it.copy(showCertificatePopup = false) } })
    }
}

/**
 * Each row opens CertificateActivity on tap. curIndex decides which row gets the highlighted
 * border and title colour, and the button below the list opens the popup.
 */
@Composable
fun HistoryList(list: List<MusicHistoryBean>, historyViewModel: HistoryViewModel) {
    // rememberSaveable keeps the value across configuration changes; -1 matches no index, because
    // indices start at 0, so at first no row is highlighted.
    var curIndex by rememberSaveable {
        mutableIntStateOf(-1)
    }
    val context = LocalContext.current
    Column(
        Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp)
    ) {
        // weight(1f) lets the list take only the height left after the TextButton, so the button
        // stays below the scrollable area instead of being pushed off screen; spacedBy puts 20dp
        // between rows only.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Indexing list[index] stays in range because the count is list.size of the same list
            // passed in.
            items(list.size) { index ->
                val item = list[index]
                Row(
                    modifier = Modifier.clickable {
                        AnalyticsLogger.logClickEvent("view_proof_button")
                        // The click is logged before launching, and isPreview = false is set by
                        // name, while the popup path passes a fixed 303 instead.
                        CertificateActivity.launch(
                            context,
                            item.id.toString(),
                            item.generateType,
                            isPreview = false
                        )
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Box(contentAlignment = Alignment.TopStart) {
                        // The same drawable serves as placeholder and error, so a missing or
                        // failed imageUrl shows that image in the 36dp slot.
                        val loadHeadIcon = ImageRequest.Builder(context)
                            .data(item.imageUrl)
                            .placeholder(R.mipmap.w)
                            .error(R.mipmap.w)
                            .scale(Scale.FILL).build()

                        // Only the row whose index equals curIndex gets the coloured 1dp border;
                        // every other row draws a transparent one.
                        AsyncImage(
                            model = loadHeadIcon,
                            contentDescription = null,
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .border(
                                    1.dp,
                                    if (curIndex == index) {
                                        AppColors.getColorSwatch27()
                                    } else {
                                        Color.Transparent
                                    }
                                ),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // weight(1f) makes the text column take the row's remaining width, so the
                    // trailing 24dp image stays at the right edge; with maxLines 1 and ellipsis,
                    // long titles and tags stay on one line each.
                    Column(
                        Modifier
                            .padding(start = 10.dp, end = 4.dp)
                            .weight(1f), verticalArrangement = Arrangement.Top,
                    ) {
                        Text(item.title ?: "",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (curIndex == index) {
                                AppColors.getColorSwatch27()
                            } else {
                                AppColors.getColorSwatch28()
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        // A null result from getTag shows as empty text, not the word null.
                        Text(
                            item.getTag() ?: "",
                            fontSize = 10.sp,
                            color = AppColors.getColorSwatch41(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    Image(
                        painter = painterResource(R.mipmap.B0),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(24.dp)
                    )
                }
            }
        }

        // Logs its own event name, then goes through openCertificatePopup, the same path as the
        // button in EmptyHistory.
        TextButton(
            onClick = {
                AnalyticsLogger.logClickEvent("unlock_more_proof_button")
                openCertificatePopup(historyViewModel)
            },
            Modifier
                .padding(top = 24.dp, bottom = 20.dp)
                .background(AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
                .height(44.dp)
                .fillMaxWidth(),
        ) {
            // The button's RowScope is passed to secondaryButtonLabel, which draws the label.
            ActivityComposables.secondaryButtonLabel(this)
        }
    }
}

/**
 * Shown in place of HistoryList when certificatedList is empty; its only action leads to the same
 * popup.
 */
@Composable
fun EmptyHistory(historyViewModel: HistoryViewModel) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Image(
            painter = painterResource(R.mipmap.I0),
            contentDescription = null
        )
        Text(
            modifier = Modifier
                .padding(top = 24.dp, start = 16.dp, end = 16.dp)
                .fillMaxWidth(),
            text = stringResource(R.string.u4),
            color = AppColors.getColorSwatch31(),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        Text(
            modifier = Modifier
                .padding(top = 4.dp, start = 16.dp, end = 16.dp, bottom = 24.dp)
                .fillMaxWidth(),
            text = stringResource(R.string.c1),
            color = AppColors.getColorSwatch27(),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        // background comes before padding, so the 16dp horizontal padding lies inside the coloured
        // shape; wrapContentWidth sizes the button to its label instead of the full width.
        TextButton(
            {
                AnalyticsLogger.logClickEvent("unlock_proof_button")
                openCertificatePopup(historyViewModel)
            },
            Modifier
                .background(AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
                .heightIn(min = 40.dp)
                .wrapContentWidth()
                .padding(horizontal = 16.dp)
        ) {
            ActivityComposables.primaryButtonLabel(this)
        }
    }
}


// region viewModel events
fun openCertificatePopup(historyViewModel: HistoryViewModel) {
    // Setting the flag makes HistoryScreen compose HistoryPopup; both fetches are requested again
    // on every call, including each reopen after a dismiss.
    historyViewModel.updateState { it.copy(showCertificatePopup = true) }
    historyViewModel.fetchMusicList()
    historyViewModel.fetchSimpleCovers()
}
// endregion
