/*
 * Renders a voice-recording screen with a scrollable sample text to read aloud, a running timer,
 * and a record/pause control between clear and submit actions. All recording state lives in
 * CustomVoiceViewModel as flows that the screen collects: the timer text, elapsed seconds, the
 * recording and saving flags, and clear-dialog visibility. The screen only sends commands back.
 * Starting a recording goes through a microphone-permission check and pauses shared music playback
 * first. Submitting stops the recording, asks the view model to save a WAV file, and gives a
 * RecordingCompletionHandler the outcome so it can add the file to the upload list and navigate
 * on.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.util.UnstableApi
import com.blankj.utilcode.util.PermissionUtils
import java.io.File
import evnotec.suno.udio.ai.manager.AiMusicPlayHelper
import evnotec.suno.udio.ai.ui.navhost.LocalNavController
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ActionDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateUiState
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.MediaFileUtils
import evnotec.suno.udio.ai.ext.showToast

@Composable
fun CustomVoiceRecordScreenPreview() {
}

/**
 * The view model flows are collected with lifecycle awareness, so the UI recomposes as recording
 * state changes; coverTemplateUiState is not read here, only forwarded to the completion handler
 * on submit.
 */
@OptIn(UnstableApi::class)
@Composable
fun CustomVoiceRecordScreen(
    coverTemplateUiState: CoverTemplateUiState,
    customVoiceViewModel: CustomVoiceViewModel,
    onBackClick: () -> Unit,
) {
    val elapsedTime by customVoiceViewModel.elapsedTime.collectAsStateWithLifecycle()
    val totalDurationState = customVoiceViewModel.elapsedSeconds.collectAsStateWithLifecycle()
    // The State object is kept alongside the delegated value because RecordingCompletionHandler
    // reads it when the save finishes, so it sees the seconds at that moment rather than a value
    // captured at click time.
    val totalDuration by totalDurationState
    val isRecording by customVoiceViewModel.recording.collectAsStateWithLifecycle()
    val isSaving by customVoiceViewModel.saving.collectAsStateWithLifecycle()

    val context = LocalContext.current

    val scrollState = rememberScrollState()

    val coverNavController = LocalNavController.current

    // System back is intercepted for as long as this screen is composed. It resets the recording
    // and leaves, as the toolbar back does.
    BackHandler(true) {
        customVoiceViewModel.resetRecording()
        onBackClick()
    }

    val showClearDialog by customVoiceViewModel.clearDialog.collectAsStateWithLifecycle()

    // Runs once each time the screen enters composition: it logs the page view and clears any
    // leftover recording, so each visit starts from an empty take.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView("custom_voice_recordpage")
        customVoiceViewModel.resetRecording()
    }

    var hasPermission by remember { mutableStateOf(false) }
    // This launcher is used only when the microphone permission is missing at tap time. On grant
    // it follows the same start path as the direct branch below (pause playback, then start). On
    // denial it shows a toast and nothing is recorded.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            hasPermission = isGranted
            if (isGranted) {
                AiMusicPlayHelper.pausePlayback()
                customVoiceViewModel.startRecording()
            } else {
                context.showToast(R.string.recordPermissionDenied)
            }
        }

    Scaffold(
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
            ) {
                // Uses the same reset-then-leave order as the system back handler, so the toolbar
                // exit and the system exit behave alike.
                IconButton(
                    onClick = {
                        customVoiceViewModel.resetRecording()
                        onBackClick()
                    }, modifier = Modifier

                        .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                        .size(32.dp)
                ) {
                    Icon(Icons.Filled.ArrowBack, null)
                }


            }
        }, containerColor = Color.Black


    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(R.string.recordVoiceTitle),
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                stringResource(R.string.recordVoiceDescription),
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                fontSize = 14.sp
            )

            // The panel is 308dp tall, and 16dp of padding above and below leaves a 276dp track.
            val boxHeight = 308.dp
            // height left for the scroll indicator inside the 16.dp padding
            val trackHeight = boxHeight - 32.dp

            Box(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .background(
                        AppColors.colorSwatch63,
                        RoundedCornerShape(
                            topStart = 12.dp,
                            topEnd = 12.dp
                        )
                    )
                    .fillMaxWidth()
                    .height(boxHeight)
                    .padding(16.dp)
            ) {
                Text(
                    stringResource(R.string.recordVoiceSampleText),
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState),
                    color = AppColors.colorSwatch25,
                    fontSize = 14.sp
                )

                // scroll position indicator on the right edge
                val scrollProgress =
                    (scrollState.value.toFloat() / scrollState.maxValue).coerceIn(0f, 1f)
                // Worked example: the 276dp track minus this 100dp bar leaves 176dp of travel.
                // Halfway through the text (progress 0.5) the bar sits 88dp down. At the end it
                // sits at 176dp, with its bottom on the track bottom.
                val indicatorHeight = 100.dp
                val maxIndicatorOffset = trackHeight - indicatorHeight
                val indicatorOffset =
                    (maxIndicatorOffset * scrollProgress).coerceIn(0.dp, maxIndicatorOffset)

                // The wrapper fills the panel height and is pinned top-right, so the bar's offset
                // is measured from the top of the padded area.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .fillMaxHeight()
                ) {
                    Box(
                        modifier = Modifier
                            .width(4.dp)
                            .height(indicatorHeight)
                            .offset(y = indicatorOffset)
                            .background(AppColors.colorSwatch42, RoundedCornerShape(256.dp))
                    )
                }
            }

            Text(
                stringResource(R.string.recordDurationHint),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                color = AppColors.colorSwatch42,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )

            // Takes all remaining height, which keeps the timer and controls at the bottom of the
            // screen however long the text above is.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                elapsedTime,
                modifier = Modifier
                    .padding(bottom = 56.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            // The two weighted boxes split the leftover width equally, so the record image stays
            // centred even when one or both side buttons are hidden.
            Row(
                modifier = Modifier.padding(bottom = 64.dp)
            ) {

                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // Clear is offered only while not recording and with some time recorded. It
                    // opens a confirmation dialog rather than resetting directly.
                    if (!isRecording && totalDuration > 0) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .align(Alignment.Center)
                        ) {
                            Text(
                                stringResource(R.string.clearAction),
                                color = AppColors.colorSwatch44,
                                fontSize = 14.sp
                            )

                            IconButton(onClick = {
                                customVoiceViewModel.setClearDialogVisible(true)
                            }) {
                                Icon(Icons.Filled.Delete, null)
                            }

                        }
                    }
                }

                // Tapping toggles the recording: when not recording it starts or resumes, and when
                // recording it pauses. The icon follows the current flag.
                Image(
                    painterResource(if (isRecording) R.mipmap.recordPauseIcon else R.mipmap.recordStartIcon),
                    null, modifier = Modifier
                        .clickable {
                            if (!isRecording) {
                                AnalyticsLogger.logButtonClick("record_button")
                                // A new start is refused at 120 seconds or more; for example, a
                                // take paused at 121 s only gets a toast. This check runs only
                                // when starting.
                                if (totalDuration >= 120) {
                                    context.showToast(R.string.recordDurationLimitReached)
                                    return@clickable
                                }
                                val hasMicrophonePermission =
                                    PermissionUtils.isGranted(android.Manifest.permission.RECORD_AUDIO)
                                if (hasMicrophonePermission) {
                                    // Playback is paused before recording begins, both here and in
                                    // the permission callback.
                                    AiMusicPlayHelper.pausePlayback()
                                    customVoiceViewModel.startRecording()
                                } else {
                                    permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                                }
                            } else {
                                customVoiceViewModel.pauseRecording()
                            }
                        }
                )

                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // Submit appears as soon as any time is recorded, even while recording,
                    // because submitting stops the recording itself.
                    if (totalDuration > 0) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .align(Alignment.Center)
                        ) {
                            Text(
                                stringResource(R.string.submitAction),
                                color = AppColors.colorSwatch44,
                                fontSize = 14.sp
                            )

                            IconButton(onClick = {
                                if (totalDuration < 30) {
                                    context.showToast(R.string.recordDurationHint)
                                    return@IconButton
                                }
                                customVoiceViewModel.stopRecording()

                                val fileName = "Audio-${System.currentTimeMillis()}.wav"
                                val outputFile =
                                    File(MediaFileUtils.musicDir, fileName)
                                customVoiceViewModel.saveRecording(
                                    outputFile,
                                    RecordingCompletionHandler(
                                        outputFile,
                                        coverTemplateUiState,
                                        context,
                                        coverNavController,
                                        totalDurationState
                                    )
                                )
                            }) {
                                Icon(Icons.Filled.Check, null)
                            }

                        }
                    }
                }

            }

        }


    }

    // Called with the saving flag on every recomposition, so this dialog follows the view model's
    // save progress.
    showDialog(isSaving)

    // Dialog visibility lives in the view model, so both buttons must set it back to false;
    // confirming also resets the recording.
    if (showClearDialog) {
        ActionDialog(
            title = stringResource(R.string.clearRecordingConfirm),
            primaryLabel = stringResource(R.string.clearAction),
            secondaryLabel = stringResource(R.string.cancelAction),
            onPrimaryClick = {
                customVoiceViewModel.setClearDialogVisible(false)
                customVoiceViewModel.resetRecording()
            },
            onDismiss = {
                customVoiceViewModel.setClearDialogVisible(false)
            })
    }


}
