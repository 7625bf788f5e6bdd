/*
 * Screen that lets the user supply a voice sample, either by importing an audio file through the
 * system document picker or by moving on to the recording screen. An imported file takes this
 * path: the picker result is resolved by MediaFileUtils.resolveAudioSource, the result is stored
 * in the shared coverTemplateUiState with UploadAction.Add, and navigation moves to the upload
 * screen. The loading flag on the same state object controls the dialog drawn after the Scaffold,
 * so the picker callback and the dialog stay in step through that one field.
 */
package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ui.navhost.LocalNavController
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateUiState
import evnotec.suno.udio.ai.ui.viewmodel.UploadAction
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.MediaFileUtils

/**
 * Full-width row showing an icon and a bold label on a rounded, gradient-bordered background.
 * Because clickable comes after padding in the modifier chain, taps register only inside the 20dp
 * by 16dp inset, not on the padded border area.
 */
@Composable
fun IconLabelButton(iconRes: Int, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(AppColors.colorSwatch38, RoundedCornerShape(12.dp))
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(listOf(AppColors.colorSwatch68, AppColors.colorSwatch27)),
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 20.dp, vertical = 16.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The image has no content description, so accessibility services announce only the label
        // text.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun SelectAudioSourceScreen(coverTemplateUiState: CoverTemplateUiState, onBackClick: () -> Unit) {
    // The Unit key runs this effect once each time the screen enters composition, so
    // recompositions do not log extra page opens.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageOpen("custom_voice_homepage")
    }
    val ctx = LocalContext.current
    val navigationController = LocalNavController.current
    val coroutineScope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // A cancelled picker returns a code other than RESULT_OK, and a result without a URI is
        // also ignored, so in both cases the screen stays as it is with no message.
        if (it.resultCode == Activity.RESULT_OK) {
            val uri = it.data?.data
            if (uri != null) {
                coroutineScope.launch(Dispatchers.Main) {
                    coverTemplateUiState.showLoading(true)
                    val bean = MediaFileUtils.resolveAudioSource(ctx, uri)
                    // Loading is cleared before the result is checked, so the dialog is dismissed
                    // on the failure path as well as on success.
                    coverTemplateUiState.showLoading(false)
                    // A null bean means the URI could not be resolved into an audio source; the
                    // user gets a toast and stays on this screen.
                    bean ?: run {
                        ctx.showToast(R.string.audioImportFailed)
                        return@launch
                    }
                    coverTemplateUiState.updateUploadAudioSource(bean, UploadAction.Add)
                    // popUpTo with inclusive removes select_audio_source from the back stack, so
                    // pressing back on the upload screen skips this screen. The route strings must
                    // match the navigation graph.
                    navigationController.navigate("upload_audio_screen") {
                        popUpTo("select_audio_source") { inclusive = true }
                    }
                }
            }
        }
    }

    Scaffold(topBar = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            IconButton(
                onClick = { onBackClick() }, modifier = Modifier
                    .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                    .size(32.dp)
            ) {
                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            }
        }
    }, containerColor = Color.Black
    ) {
        Column(
            modifier = Modifier
                .padding(it)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.customVoiceTitle),
                modifier = Modifier.padding(top = 20.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(30.dp))
            IconLabelButton(
                iconRes = R.drawable.uploadAudioIcon,
                label = stringResource(R.string.uploadAudio)
            ) {
                AnalyticsLogger.logClick("customvoice_upload_audio")
                // The result arrives in the launcher callback above, not at this call site.
                launcher.launch(createAudioPickerIntent())
            }
            Spacer(modifier = Modifier.height(24.dp))
            IconLabelButton(
                iconRes = R.drawable.recordVoiceIcon,
                label = stringResource(R.string.recordVoice)
            ) {
                AnalyticsLogger.logClick("customvoice_record_voice")
                // Unlike the import path, this navigation leaves this screen on the back stack, so
                // back from recording returns here.
                navigationController.navigate("record_voice_screen")
            }
            // The weights 0.8 and 1.0 share the leftover height between the space above the notes
            // and the space below them. For example, 180dp of free space gives 80dp above and
            // 100dp below, which places the notes slightly above the middle of the free area.
            Spacer(modifier = Modifier.weight(0.8f))
            Text(
                text = stringResource(R.string.noteTitle),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                stringResource(R.string.noteFirst),
                modifier = Modifier.padding(top = 24.dp),
                color = AppColors.colorSwatch42,
                fontSize = 12.sp
            )
            Text(
                stringResource(R.string.noteSecond),
                modifier = Modifier.padding(top = 8.dp),
                color = AppColors.colorSwatch42,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.weight(1.0f))
        }
    }
    // This is called on every composition with the current flag, so the dialog follows
    // coverTemplateUiState.isLoading directly.
    showDialog(coverTemplateUiState.isLoading)
}

@Composable
fun SelectAudioSourcePreview() {

}

fun createAudioPickerIntent(): Intent {
    return Intent(Intent.ACTION_OPEN_DOCUMENT).also {
        it.type = "audio/*"
        it.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("audio/mpeg", "audio/wav"))
    }.apply {
        addCategory(Intent.CATEGORY_OPENABLE)
    }
}
