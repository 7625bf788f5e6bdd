package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.bean.EngineBean
import evnotec.suno.udio.ai.ui.theme.colorSwatch27
import evnotec.suno.udio.ai.ui.theme.colorSwatch40
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

@Composable
fun ExpertModePanel(
    homeViewModel: HomeViewModel,
    createUiState: CreateUiState,
    currentEngineBean: EngineBean?
) {
    val context = LocalContext.current
    // LaunchedEffect(Unit) logs once each time this panel enters composition, not on every
    // recomposition. Leaving the panel and coming back logs again.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("expert_mode_page")
    }

    // 历史记录区
    createUiState.musicHistoryBean?.let {
        // This shows only when musicHistoryBean is non-null. The item reads its data from
        // createUiState rather than from the let value.
        MusicHistoryItem(createUiState, homeViewModel)
    }

    LabeledInputField(
        labelIcon = R.drawable.ic_style,
        labelText = stringResource(R.string.style),
        fieldValue = createUiState.style,
        placeholder = stringResource(R.string.style_hint),
        placeholderTextColor = colorSwatch27,
        maxLength = currentEngineBean?.tagMaxLength ?: 120,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 60.dp, max = 150.dp)
            .padding(8.dp),
        presetList = homeViewModel.presetTags,
        onFilterStyle = { s -> updateStyle(homeViewModel, s) },
        onTagSelect = { m, t -> appendTag(m, t) },
        scrollState = createUiState.rowScrollState,
        onClearClick = { onClearStyle(homeViewModel) },
        onRandomClick = { onRandomMusic(homeViewModel) },
        onValueChange = { onTextFieldChange(homeViewModel,it) }
    )

    LabeledInputField(
        labelIcon = R.drawable.ic_lyrics,
        labelText = stringResource(R.string.lyrics),
        fieldValue = if(createUiState.engineType == 2)createUiState.udioLyrics else createUiState.sunoLyrics,
        placeholder = stringResource(R.string.lyrics_hint),
        placeholderTextColor = colorSwatch27,
        maxLength = currentEngineBean?.lyricsMaxLength ?: 3000,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp, max = 300.dp)
            .padding(start = 8.dp, end = 8.dp, top = 8.dp),
        topActionContent = if(createUiState.musicHistoryBean != null) null else stringResource(R.string.instrumental),
        actionState = createUiState.isInstrumental,
        hasFeedback = createUiState.isLyricsInputPermanent,
        presetList = homeViewModel.songSections,
        onFilterStyle = { updateLyrics(homeViewModel,createUiState,it) },
        onTagSelect = { m, t -> wrapTag(m, t) },
        onClearClick = { clearLyrics(homeViewModel,createUiState) },
        onMoreClick = {onLyricsZoomClick(homeViewModel)},
        onTopActionToggle = { setToggleFlag(homeViewModel,it) },
        onValueChange = { onPromptChanged(homeViewModel,createUiState,it) }
    )

    // Title field, hidden when the engine type is 2
    if (currentEngineBean?.type != 2) {
        // This also shows when currentEngineBean is null, because null != 2. The title length is
        // fixed at 40 and does not depend on the engine.
        LabeledInputField(
            labelIcon = R.drawable.ic_title,
            labelText = stringResource(R.string.title),
            fieldValue = createUiState.title,
            placeholder = stringResource(R.string.title_hint),
            placeholderTextColor = colorSwatch27,
            multipleRows = false,
            maxLength = 40,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp, top = 8.dp),
            onClearClick = { clearTitle(homeViewModel) },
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
    // This panel collects state itself, and collection pauses while the lifecycle is below
    // STARTED. ExpertModePanel instead gets its state passed in by the caller.
    val createUiState by createViewModel.createState.collectAsStateWithLifecycle()

     // The description is capped at 220 characters no matter which engine is selected.
     LabeledInputField(
        labelIcon = R.drawable.ic_song_description,
        labelText = stringResource(R.string.song_description),
        fieldValue = createUiState.simpleDesc,
        placeholder = stringResource(R.string.song_description_hint),
        placeholderTextColor = colorSwatch27,
        maxLength = 220,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp, max = 200.dp)
            .padding(8.dp),
        topActionContent = stringResource(R.string.instrumental),
        actionState = createUiState.isSimpleDescEnabled,
        minValue = 0.dp,
        maxValue = 16.sp,
        hasFeedback = true,
        scrollState = createUiState.rowScrollState,
        onClearClick = {
            AnalyticsLogger.logEvent("clear_lyrics")
            createViewModel.updateCreateState { it.copy(simpleDesc = "") }
        },
        onTopActionToggle = { enabled -> createViewModel.updateCreateState { withInspiration(enabled, it) } },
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
        // The weighted spacer takes up the leftover width, which pushes the switch button to the
        // end of the row.
        Spacer(modifier = Modifier.weight(1f))

        // clickable comes before border and padding, so the whole bordered, padded chip responds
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
    // Each random inspiration gets one row. A null tag shows an empty label, but tapping it still
    // passes the full item.
    createUiState.randomInspirations.forEach { musicItem ->
        clickableLabelRow(musicItem.tag.orEmpty()) { onSelectMusicTag(createViewModel,musicItem) }
    }
}
