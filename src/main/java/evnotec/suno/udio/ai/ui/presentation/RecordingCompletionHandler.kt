/*
 * Receives the result of saving a recorded WAV. On success it turns the file into an upload entry,
 * checks it against the remaining upload budget, adds it to the shared upload list and moves to
 * the upload screen. On failure it shows a toast.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.content.Context
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import java.io.File
import evnotec.suno.udio.ai.bean.AudioSourceBean
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateUiState
import evnotec.suno.udio.ai.ui.viewmodel.CustomVoiceViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UploadAction

class RecordingCompletionHandler(
    val file: File,
    val coverTemplateUiState: CoverTemplateUiState,
    val context: Context,
    val navController: NavHostController,
    val totalDuration: State<Long>
) : CustomVoiceViewModel.ResultCallback {
    override fun onResult(success: Boolean) {
        if (success) {
            // The duration State holds seconds and is read at callback time, then multiplied by
            // 1000: a 45 s take becomes 45000.
            val newSource = AudioSourceBean(
                name = file.name,
                path = file.absolutePath,
                duration = totalDuration.value * 1000,
                size = file.length(),
                selectedChannel = 1
            )

            // all uploaded sources together may not exceed 45 MB
            if ((newSource.size
                    ?: 0L) > (MAX_UPLOAD_BYTES - totalUploadSize(
                    coverTemplateUiState.uploadList
                ))
            ) {
                // A file larger than the room left after the existing entries is neither added nor
                // navigated to; a null size counts as 0.
                context.showToast(R.string.uploadSizeExceeded)
                return
            }

            coverTemplateUiState.updateUploadAudioSource(
                newSource,
                UploadAction.Add
            )

            // The inclusive pop removes the recording screen from the back stack, so back from the
            // upload screen does not return here; launchSingleTop avoids stacking a second upload
            // screen.
            navController.navigate("upload_audio_screen") {
                launchSingleTop = true
                restoreState = true
                popUpTo("record_voice_screen") {
                    inclusive = true
                }
            }

        } else {
            context.showToast(R.string.recordSaveFailed)
        }
    }
}
