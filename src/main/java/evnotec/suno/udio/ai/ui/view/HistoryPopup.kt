/*
 * Shows a bottom-sheet dialog where the user picks one entry from either of two history lists in
 * the HistoryViewModel UI state, one for music and one for covers, and confirms the choice.
 * HistoryPopup asks the view model to load both lists when it opens. It keeps the chosen tab and a
 * separate selected index for each list in saveable state, and draws the active list through
 * HistoryList, which hands row building to buildHistoryItems. The confirm button looks up the
 * selection in the active list. With no selection it shows a toast; otherwise it dismisses the
 * dialog and then passes the item's id and generateType to onTap. When both lists are empty, an
 * empty-state image and message replace the list and the confirm button.
 */
package evnotec.suno.udio.ai.ui.view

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.ui.theme.getColorSwatch11
import evnotec.suno.udio.ai.ui.theme.getColorSwatch27
import evnotec.suno.udio.ai.ui.theme.getColorSwatch40
import evnotec.suno.udio.ai.ui.theme.getColorSwatch42
import evnotec.suno.udio.ai.ui.theme.getColorSwatch7
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * The list has a fixed 260dp height, so long histories scroll inside the sheet instead of
 * stretching it. A selectedIndex of -1, or any index past the end, highlights no row.
 */
@Composable
fun HistoryList(list:List<MusicHistoryBean>,selectedIndex:Int,onItemSelected: (index: Int) -> Unit) {
    LazyColumn(modifier = Modifier.height(260.dp)) {
        // The LazyColumn receiver scope is passed on explicitly, so the row builder can live
        // outside the composable lambda.
        buildHistoryItems(list, onItemSelected, selectedIndex,this)
    }
}


/**
 * Adds one bordered, clickable row per bean to the given lazy list scope. It holds no state and
 * only reports taps through onItemSelected, so the caller owns and updates the selection.
 */
private fun buildHistoryItems(list: List<MusicHistoryBean>,onItemSelected: (index: Int) -> Unit,selectedIndex: Int,lazyListScope: LazyListScope)
{
    // The index passed back is the row's position in this list, and it is compared with
    // selectedIndex on the same scale.
    lazyListScope.itemsIndexed(list) { index, item ->
        Row(
            modifier = Modifier
                .padding(top = 8.dp)
                .border(1.dp, getColorSwatch11(), RoundedCornerShape(6.dp))
                .padding(start = 4.dp, top = 4.dp, bottom = 4.dp, end = 12.dp)
                .clickable { onItemSelected(index) },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The same drawable serves as placeholder and error image, so rows whose imageUrl is
            // missing or fails to load still show a 40dp thumbnail. FILL scaling crops the image
            // to that square.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item.imageUrl)
                    .placeholder(R.drawable.w)
                    .error(R.drawable.w).scale(coil.size.Scale.FILL).build(),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(3.dp))
            )
            // A null title is drawn as empty text rather than failing.
            Text(
                text = item.title ?: "",
                modifier=Modifier.padding(start = 12.dp),
                color = getColorSwatch40(),
                fontSize = 14.sp,
            )

            // The weighted spacer takes up the leftover width, which pushes the selection icon to
            // the row's end.
            Spacer(modifier = Modifier.weight(1f))
            // The icon changes only on the row whose index equals selectedIndex, and only that row
            // gets the tint. For example, selectedIndex 2 marks the third row, while -1 marks
            // none.
            Image(
                painter = painterResource(id = if (index == selectedIndex) R.mipmap.r else R.mipmap.J0),
                contentDescription = null,
                colorFilter = if (index == selectedIndex) ColorFilter.tint(getColorSwatch27()) else null
            )
        }
    }
}

@Composable
fun HistoryPopup(viewModel: HistoryViewModel,onTap:(musicId:Int,generateType:Int) -> Unit,onDismiss:() -> Unit) {
    // Runs once when the popup enters composition and not on recomposition. It calls the two
    // loaders in order, music list first, then covers.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        viewModel.fetchMusicList()
        viewModel.fetchSimpleCovers()
    }
    // Lifecycle-aware collection keeps the UI in step with the view model's emissions while the
    // screen is active.
    val historyUiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Tab order matches curOption: position 0 selects the music list and position 1 the cover
    // list, as the branches and analytics labels below assume.
    val tabs = arrayListOf(stringResource(R.string.o2), stringResource(R.string.L))

    // Index of the active tab, starting on the first. It is saveable, so it survives configuration
    // changes.
    var curOption by rememberSaveable { mutableIntStateOf(0) }
    // Selection in the music list, where -1 means nothing is chosen. It is kept apart from
    // curCoverIndex, so switching tabs does not lose either choice.
    var curIndex by rememberSaveable { mutableIntStateOf(-1) }
    // Selection in the cover list, under the same -1 rule as curIndex.
    var curCoverIndex by rememberSaveable { mutableIntStateOf(-1) }
    val context = LocalContext.current
    // Logs the popup view once per opening, not on each recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("proof_popup")
    }
    // Turning off the platform default width lets the full-size Box span the screen. Aligning the
    // Column to the bottom centre then makes it look like a bottom sheet.
    Dialog(
        onDismiss,
        DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .background(
                        getColorSwatch7(),
                        shape = RoundedCornerShape(
                            topStart = 14.dp, topEnd = 14.dp
                        )
                    )
                    .align(Alignment.BottomCenter)
                    .padding(14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.n3),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The close icon runs the same onDismiss that the dialog uses for its own
                    // dismissal.
                    Image(
                        painter = painterResource(id = R.mipmap.t),
                        contentDescription = null,
                        modifier = Modifier.clickable(onClick = onDismiss)
                    )
                }

                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier.padding(start = 10.dp, bottom = 12.dp)
                ) {
                    // Each tab's colour follows curOption, and the 12dp gap is inserted only
                    // between tabs, not after the last one.
                    tabs.forEachIndexed { index, tab ->
                        val selected = curOption == index

                        Text(
                            text = tab,
                            modifier = Modifier
                                .padding(horizontal = 4.dp, vertical = 8.dp)
                                .clickable {
                                    // Changing tabs leaves both selection indexes as they were.
                                    curOption = index
                                    AnalyticsLogger.logButtonClick(if (index == 0) "proof_selectmusic_popup_musictab" else "proof_selectmusic_popup_covertab")
                                },
                            color = if (selected) getColorSwatch27() else getColorSwatch42(),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        if (index != tabs.lastIndex) Spacer(modifier = Modifier.width(12.dp))
                    }
                }

                // The empty state appears only when both lists are empty. If just the active tab's
                // list is empty, an empty scrolling area shows and confirming gives the toast. The
                // return@Dialog below ends the dialog content early, so neither the list nor the
                // confirm button is composed.
                if (historyUiState.unCertificateList.isEmpty() && historyUiState.unCoverCertificateList.isEmpty()){
                    Image(
                        painter = painterResource(R.drawable.r0),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 46.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                    Text(
                        text = stringResource(R.string.i),
                        modifier = Modifier.padding(start = 60.dp, end = 60.dp, bottom = 56.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                    return@Dialog
                }
                Spacer(Modifier.height(6.dp))
                // The shown list and the index it highlights come from the same tab, so each tab's
                // taps update only that tab's index.
                if (curOption == 0){
                    HistoryList(
                        historyUiState.unCertificateList,
                        curIndex,
                        onItemSelected = { index->
                            curIndex = index
                        }
                    )
                } else {
                    HistoryList(
                        historyUiState.unCoverCertificateList,
                        curCoverIndex,
                        onItemSelected = { index->
                            curCoverIndex = index
                        }
                    )
                }

                Box(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .background(getColorSwatch27(), shape = RoundedCornerShape(12.dp))
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable {
                            // getOrNull returns null both for the unselected value -1 and for an
                            // index that is now past the end of a shorter reloaded list.
                            val selectedItem = if (curOption == 0) {
                                historyUiState.unCertificateList.getOrNull(curIndex)
                            } else {
                                historyUiState.unCoverCertificateList.getOrNull(curCoverIndex)
                            }
                            // Without a valid selection, the toast is shown and the click stops
                            // there, so neither analytics nor the callbacks run.
                            if (selectedItem == null){
                                context.showToast(R.string.b3)
                                return@clickable
                            }
                            AnalyticsLogger.logButtonClick("proof_popup_purchase")
                            // The dialog is dismissed before onTap runs. selectedItem was already
                            // read, so its id and generateType are still passed along.
                            onDismiss()
                            onTap(selectedItem.id, selectedItem.generateType)
                        }
                ) {
                    // The label sits centred in the 48dp button, using the sheet's background
                    // colour on the accent fill.
                    Text(
                        text = stringResource(R.string.p3),
                        modifier = Modifier.align(Alignment.Center),
                        color = getColorSwatch7(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
