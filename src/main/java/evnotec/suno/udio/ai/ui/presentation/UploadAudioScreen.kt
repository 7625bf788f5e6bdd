/*
 * Builds a screen where the user gathers audio sources, either by going to a recording route or by
 * picking a file, before moving on to the next step. A picked file reaches the activity-result
 * launcher's callback. There it is resolved into an AudioSourceBean inside a coroutine, checked
 * against the 45 MiB combined cap and added to coverTemplateUiState through
 * updateUploadAudioSource. Delete taps on list cards go through the same call with
 * UploadAction.Delete. The list held in coverTemplateUiState is the shared state: the LazyColumn,
 * the progress bar, the capacity check and the Next button all read it, and the last three total
 * it with totalUploadSize.
 */
package evnotec.suno.udio.ai.ui.presentation

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.bean.AudioSourceBean
import evnotec.suno.udio.ai.ext.formatDuration
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ui.navhost.LocalNavController
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateUiState
import evnotec.suno.udio.ai.ui.viewmodel.UploadAction
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import evnotec.suno.udio.ai.utils.MediaFileUtils

/**
 * Combined size limit for every listed item, 45 × 1024 × 1024 = 47,185,920, in the same unit as
 * AudioSourceBean.size. UploadProgress divides by it and the picker callback subtracts from it;
 * the "45MB" label in UploadProgress is a separate literal.
 */
const val MAX_UPLOAD_BYTES = 45 * 1024 * 1024

/**
 * 录音/上传按钮
 */
@Composable
private fun IconTextButton(
    iconRes: Int,
    text: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // clickable comes after the padding modifier, so taps register only inside the padded content
    // area, not across the full rounded background.
    Row(
        modifier = modifier
            .wrapContentHeight()
            .background(AppColors.colorSwatch38, shape = RoundedCornerShape(12.dp))
            .border(
                1.dp,
                Brush.linearGradient(
                    arrayListOf(AppColors.colorSwatch68, AppColors.colorSwatch27)
                ),
                RoundedCornerShape(12.dp)
            )
            .padding(vertical = 12.dp, horizontal = 20.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = text,
            color = AppColors.colorSwatch58,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The weighted Spacer takes the leftover width, pushing the label to the start and the
        // icon to the end; the callers' weight(1f) makes the two buttons share the row equally.
        Spacer(modifier = Modifier.weight(1f))
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }
}

/**
 * 上传文件大小进度
 */
@Composable
private fun UploadProgress(uploadList: List<AudioSourceBean>) {
    Column(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .fillMaxWidth()
            .wrapContentHeight()
            .background(AppColors.colorSwatch63, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.upload_size_tip),
            color = AppColors.colorSwatch25,
            fontSize = 10.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.padding(top = 8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The fraction is the summed size over the cap, e.g. 23,592,960 listed bytes give 0.5.
            // Because the add check keeps the total at or below the cap, items added through the
            // picker keep it between 0 and 1.
            LinearProgressIndicator(
                progress = {
                    totalUploadSize(uploadList) / MAX_UPLOAD_BYTES.toFloat()
                },
                modifier = Modifier.weight(1f),
                color = AppColors.colorSwatch27,
                trackColor = AppColors.colorSwatch42,
                strokeCap = StrokeCap.Round,
            )
            // This fixed text does not follow MAX_UPLOAD_BYTES if that constant changes.
            Text(
                text = "45MB",
                modifier = Modifier.padding(start = 10.dp),
                color = AppColors.colorSwatch25,
                fontSize = 10.sp
            )
        }
    }
}

/**
 * 翻唱模板
 */
@Composable
fun UploadAudioScreen(
    coverTemplateUiState: CoverTemplateUiState,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    val navController = LocalNavController.current
    // The scope belongs to this composition, so the coroutine started from the picker callback is
    // cancelled if the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // The launcher is registered during composition and started by the upload button with
    // createAudioPickerIntent(). A non-OK result, such as a cancelled pick, returns at once
    // without any message.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        // A result that has no data Uri also ends silently, with no toast and no loading dialog.
        val uri = result.data?.data ?: return@rememberLauncherForActivityResult
        coroutineScope.launch(Dispatchers.Main) {
            // Loading is switched on before resolveAudioSource and off right after it, ahead of
            // the null check, so the dialog closes whether or not resolution produced a bean.
            coverTemplateUiState.showLoading(true)
            val audioBean = MediaFileUtils.resolveAudioSource(context, uri)
            coverTemplateUiState.showLoading(false)
            if (audioBean == null) {
                context.showToast(R.string.audio_load_failed)
                return@launch
            }
            // Subtracting from the cap checks the remaining room. Example: with 41,943,040 already
            // listed, 5,242,880 remain. A 6,291,456 item is rejected, while an item of exactly
            // 5,242,880 is accepted because equal is not greater.
            val currentTotal = totalUploadSize(coverTemplateUiState.uploadList)
            // A bean with a null size counts as 0, so it always passes this check and adds nothing
            // to the total.
            val newItemSize = audioBean.size ?: 0L
            if (newItemSize > MAX_UPLOAD_BYTES - currentTotal) {
                context.showToast( R.string.upload_size_exceeded)
                return@launch
            }

            // This is reached only for a non-null bean that fits; coverTemplateUiState owns the
            // list and applies the Add.
            coverTemplateUiState.updateUploadAudioSource(
                audioBean,
                UploadAction.Add
            )
        }
    }

    // Keyed on Unit, the page view is logged once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPageView(
            "custom_voice_audiolist_page",
            AnalyticsLogger.CATEGORY_CREATE
        )
    }

    Scaffold(
        topBar = {
            Box(modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()) {
                IconButton(
                    onClick = { onBackClick() },
                    modifier = Modifier
                        .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                        .size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }
        },
        containerColor = Color.Black
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.custom_voice_title),
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.custom_voice_desc),
                modifier = Modifier.padding(top = 12.dp),
                color = AppColors.colorSwatch42,
                fontSize = 12.sp
            )

            Row(
                modifier = Modifier.padding(vertical = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                IconTextButton(
                    iconRes = R.drawable.ic_record_voice,
                    text = stringResource(R.string.record_voice),
                    modifier = Modifier.weight(1f),
                ) {
                    AnalyticsLogger.logButtonClick(
                        "customvoice_record_voice", AnalyticsLogger.CATEGORY_CREATE
                    )
                    // This only navigates to the recording route; nothing is added to the list
                    // here.
                    navController.navigate("record_voice_screen")
                }
                Spacer(modifier = Modifier.width(8.dp))
                IconTextButton(
                    iconRes = R.drawable.ic_upload_audio,
                    text = stringResource(R.string.upload_audio),
                    modifier = Modifier.weight(1f),
                ) {
                    AnalyticsLogger.logButtonClick(
                        "customvoice_upload_audio", AnalyticsLogger.CATEGORY_CREATE
                    )
                    // The chosen file comes back through the launcher callback above, which
                    // performs the resolve, check and add.
                    launcher.launch(createAudioPickerIntent())
                }
            }

            // weight(1f) gives the list the height left between the buttons and the bottom area,
            // so the progress bar and Next button stay in place while the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                val currentUploadList = coverTemplateUiState.uploadList

                // Each card's delete callback passes its own bean with UploadAction.Delete; which
                // entry is removed depends on how updateUploadAudioSource matches beans.
                itemsIndexed(currentUploadList) { _, audioSourceBean ->
                    AudioItemCard(
                        audioSourceBean,
                        onDelete = {
                            AnalyticsLogger.logButtonClick(
                                "delete_recording_button", AnalyticsLogger.CATEGORY_CREATE
                            )
                            coverTemplateUiState.updateUploadAudioSource(
                                audioSourceBean,
                                UploadAction.Delete,
                            )
                        }
                    )
                }
            }

            // The bar reads the same list that the capacity check and the Next gate total, so all
            // three agree.
            UploadProgress(uploadList = coverTemplateUiState.uploadList)
            // Next is gated on the summed size. A total below 60, including an empty list that
            // sums to 0, shows a toast and stays on this screen; 60 or more navigates to
            // custom_voice_screen. The upper cap is not checked again here.
            ElevatedButton(
                onClick = {
                    if (totalUploadSize(coverTemplateUiState.uploadList) < 60L) {
                        context.showToast(R.string.upload_size_too_small)
                    } else {
                        navController.navigate("custom_voice_screen")
                    }
                },
                modifier = Modifier
                    .padding(vertical = 24.dp)
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.elevatedButtonColors().copy(
                    containerColor = AppColors.colorSwatch27
                ),
            ) {
                Text(text = stringResource(R.string.cover_audio_next))
            }
        }
    }
    // Shown outside the Scaffold and driven by isLoading, which the showLoading calls in the
    // picker callback toggle.
    showDialog(coverTemplateUiState.isLoading)
}

/**
 * Renders one list entry with its name, duration, size and a delete icon. A null name, duration or
 * size falls back to "", 0 or 0.
 */
@Composable
private fun AudioItemCard(bean: AudioSourceBean, onDelete: () -> Unit) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(AppColors.colorSwatch63, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The name sits at the top start and the duration sits below it. The size follows the
        // duration on the same line, and the delete icon is centred vertically at the end.
        val (imgNameText, imgDurationText, imgSizeText, imgDelete) = createRefs()

        Text(
            text = bean.name ?: "",
            modifier = Modifier.constrainAs(imgNameText) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            },
            color = AppColors.colorSwatch58,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = formatDuration(bean.duration ?: 0L),
            modifier = Modifier.constrainAs(imgDurationText) {
                top.linkTo(imgNameText.bottom, margin = 4.dp)
                start.linkTo(parent.start)
            },
            color = AppColors.colorSwatch25,
            fontSize = 12.sp
        )
        // Integer division truncates to whole MiB. For example, 1,572,864 shows "1MB", and
        // anything under 1,048,576 shows "0MB".
        Text(
            text = "${(bean.size ?: 0L) / (1024 * 1024)}MB",
            modifier = Modifier.constrainAs(imgSizeText) {
                top.linkTo(imgNameText.bottom, margin = 4.dp)
                start.linkTo(imgDurationText.end, margin = 8.dp)
            },
            color = AppColors.colorSwatch25,
            fontSize = 12.sp
        )

        // Only the 24 dp icon responds to taps; the rest of the card does not trigger a delete.
        Image(
            painter = painterResource(R.drawable.ic_delete),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .constrainAs(imgDelete) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
                .clickable { onDelete() }
        )
    }
}

/**
 * Adds up the size of every bean, counting null as 0; an empty list gives 0. The progress bar, the
 * capacity check and the Next gate all use this same total.
 */
fun totalUploadSize(uploadList: List<AudioSourceBean>): Long {
    var totalUploadSize = 0L
    for (bean in uploadList) {
        totalUploadSize += (bean.size ?: 0L)
    }
    return totalUploadSize
}
