/*
 * Shows a bottom-anchored sheet inside a full-width dialog where the user picks one finished song
 * from history to use for a cover. historyCoverDialog reads the finished list from
 * HistoryViewModel and keeps the highlighted position in local saveable state. It writes either
 * the chosen song or a simple close back to CoverViewModel through updateState. When the list is
 * empty it shows emptyHistoryPrompt instead, which leads to the create tab. historyItemRow draws
 * each entry, and HistoryDialogButtons supplies the button labels.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import coil.size.Scale
import androidx.compose.foundation.layout.RowScope
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CoverViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HistoryViewModel
import evnotec.suno.udio.ai.ui.viewmodel.MainTab
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Every exit path here sets showPickSongDialog to false in coverViewModel instead of dismissing
 * locally, so the dialog's visibility is driven entirely by that state.
 */
@Composable
fun historyCoverDialog(
        historyViewModel: HistoryViewModel,
        coverViewModel: CoverViewModel
) {
    val context = LocalContext.current
    // Recomposes whenever the history state flow emits, so the empty prompt switches to the list
    // once fetchFinishedList delivers songs; collection pauses while the lifecycle is below
    // STARTED.
    val historyUiState by historyViewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Saveable, so the highlighted row survives configuration changes; starting at 0 means the
    // first song is preselected and confirm works without any tap.
    var curIndex by rememberSaveable {
        mutableIntStateOf(0)
    }
    // Keyed on Unit, so the popup is logged and the list fetched once each time the dialog enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("cover_selectmusic_popup")
        historyViewModel.fetchFinishedList()
    }

    // Turning off the platform default width lets the content span the whole window, so the sheet
    // can reach both screen edges.
    val dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
    )
    // Only the close icon, the confirm button and the create button can leave this dialog.
    Dialog(
            onDismissRequest = {
                // Back press and outside taps do not close the dialog
            },
            properties = dialogProperties
    ) {
        // The full-size Box gives the column room to align itself to the bottom edge; TopStart
        // only applies to children without their own alignment.
        Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
        ) {
            // Only the top corners are rounded so the panel reads as a bottom sheet; padding comes
            // after background, so the colour also fills the 14dp inset.
            Column(
                    modifier = Modifier
                            .wrapContentHeight()
                            .background(
                                    AppColors.getColorSwatch7(),
                                    RoundedCornerShape(
                                            topStart = 14.dp,
                                            topEnd = 14.dp,
                                            bottomEnd = 0.dp,
                                            bottomStart = 0.dp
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
                            text = stringResource(R.string.select_music_title),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                    )
                    // The weighted spacer takes all free width, pushing the close icon to the far
                    // end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    Image(
                            painter = painterResource(R.drawable.ic_close),
                            modifier = Modifier.clickable {
                                // Closing only clears the flag and leaves any previously chosen
                                // musicHistoryBean untouched.
                                coverViewModel.updateState {
                                    it.copy(
                                            showPickSongDialog = false
                                    )
                                }
                            },
                            contentDescription = null
                    )
                }
                if (historyUiState.musicFinishList.isEmpty()) {
                    // The click logs the event, hides the dialog and then switches the main tab to
                    // CREATE through the HistoryViewModel's homeViewModel.
                    emptyHistoryPrompt {
                        AnalyticsLogger.logButtonClick(
                            "picksong_cover_popup_create"
                        )
                        coverViewModel.updateState {
                            it.copy(
                                    showPickSongDialog = false
                            )
                        }
                        historyViewModel.homeViewModel.navigate(MainTab.CREATE)
                    }
                } else {
                    // The fixed 360dp height, together with the LazyColumn's weight(1f), keeps the
                    // confirm button visible while a long list scrolls above it.
                    Column(
                            modifier = Modifier
                                    .fillMaxWidth()
                                    .height(360.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                    ) {
                        LazyColumn(
                                modifier = Modifier
                                        .padding(top = 12.dp)
                                        .fillMaxWidth()
                                        .weight(1f),
                        ) {
                            // Selection is tracked by list position, not by song identity; tapping
                            // a row only moves curIndex and does not pick the song yet.
                            itemsIndexed(historyUiState.musicFinishList) { index, item ->
                                historyItemRow(
                                        curIndex == index,
                                        item.imageUrl,
                                        item.title
                                ) {
                                    curIndex = index
                                }
                            }
                        }
                        // On click, the current list is read at the highlighted position. For
                        // example, with curIndex 2 the third song is stored as musicHistoryBean
                        // and the dialog is hidden in the same updateState call.
                        TextButton(
                                modifier = Modifier
                                        .padding(vertical = 14.dp)
                                        .background(
                                                AppColors.getColorSwatch27(),
                                                RoundedCornerShape(12.dp)
                                        )
                                        .fillMaxWidth()
                                        .height(48.dp),
                                content = HistoryDialogButtons.confirmButtonLabel(),
                                onClick = {
                                    val item = historyUiState.musicFinishList[curIndex]
                                    coverViewModel.updateState {
                                        it.copy(
                                                musicHistoryBean = item,
                                                showPickSongDialog = false
                                        )
                                    }
                                }
                        )
                    }

                }
            }
        }
    }
}

@Composable
fun historyList(
        list: List<MusicHistoryBean>,
        onContinue: (MusicHistoryBean) -> Unit
) {
}

/**
 * The row keeps no state of its own: the parent passes in whether it is selected and learns of
 * taps through onItemClick.
 */
@Composable
fun historyItemRow(
        isSelected: Boolean,
        imageUrl: String?,
        musicName: String?,
        onItemClick: () -> Unit
) {
    // Modifier order matters here. The first padding makes the 8dp gap between rows outside the
    // border, and the second pads the content inside it. Because clickable comes last, the touch
    // area and ripple cover only the bordered box, not the gap.
    Row(
            modifier = Modifier
                    .padding(top = 8.dp)
                    .border(
                            width = 1.dp,
                            color = AppColors.getColorSwatch11(),
                            shape = RoundedCornerShape(6.dp)
                    )
                    .padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp)
                    .clickable {
                        onItemClick()
                    },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
    ) {
        // The same placeholder shows while the cover loads and when loading fails; Scale.FILL
        // crops the image to fill the 40dp square, which is then clipped to rounded corners.
        AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                        .data(imageUrl)
                        .placeholder(R.mipmap.cover_placeholder)
                        .error(R.mipmap.cover_placeholder)
                        .scale(Scale.FILL)
                        .build(),
                contentDescription = null,
                modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(3.dp))
        )
        // A missing title shows as empty text, so the row still renders with just the cover and
        // the selection icon.
        Text(
                text = musicName ?: "",
                modifier = Modifier
                        .padding(start = 12.dp),
                color = AppColors.getColorSwatch40(),
                fontSize = 14.sp
        )
        Spacer(modifier = Modifier.weight(1f))
        // The selected icon is tinted with the same swatch as the dialog's buttons; the unselected
        // icon is drawn with its own colours.
        Image(
                painter = painterResource(
                        id = if (isSelected) R.drawable.ic_selected else R.drawable.ic_unselected
                ),
                contentDescription = null,
                colorFilter = if (isSelected) ColorFilter.tint(
                        AppColors.getColorSwatch27()
                ) else null
        )
    }

}

/**
 * The prompt is stateless and performs no navigation itself; everything that happens on the create
 * button is left to onToCreate.
 */
@Composable
fun emptyHistoryPrompt(
        onToCreate: () -> Unit
) {
    Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
                painter = painterResource(id = R.mipmap.empty_history),
                contentDescription = null,
                modifier = Modifier.padding(top = 48.dp)
        )

        Text(
                text = stringResource(id = R.string.empty_history_hint),
                modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 32.dp),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
        )
        // Styled to match the confirm button in the list view, so both states of the dialog end in
        // the same full-width 48dp button.
        TextButton(
                modifier = Modifier
                        .padding(top = 32.dp, bottom = 14.dp)
                        .background(
                                AppColors.getColorSwatch27(),
                                RoundedCornerShape(12.dp)
                        )
                        .fillMaxWidth()
                        .height(48.dp),
                content = HistoryDialogButtons.createButtonLabel(),
                onClick = {
                    onToCreate()
                }
        )
    }
}

/**
 * Both factories return a RowScope lambda for TextButton's content slot. stringResource runs
 * inside the lambda at composition, so calling a factory needs no composable context. The two
 * labels differ only in their string resource and share the colorSwatch29 text colour.
 */
private object HistoryDialogButtons {
    fun confirmButtonLabel(): @Composable RowScope.() -> Unit = {
        with(BoldTextButtonLabelB()) { Content(stringResource(R.string.confirm), AppColors.colorSwatch29) }
    }

    fun createButtonLabel(): @Composable RowScope.() -> Unit = {
        with(BoldTextButtonLabelB()) { Content(stringResource(R.string.go_create), AppColors.colorSwatch29) }
    }
}
