/*
 * Presents a form for creating a cover template from a picked, cropped image, a name of up to 40
 * characters and the audio tracks held in the view model's UI state. The photo picker hands its
 * Uri to a crop activity, and that activity's result path is stored in saveable state and shown
 * through Coil. The create button checks the inputs and the template point balance, logs which
 * audio kinds are present and calls uploadTemplate, or opens the purchase screen when no point is
 * left. Loading, upload progress, failure and the final result all come back through the state
 * flow, which drives the dialogs and one result effect.
 */
package evnotec.suno.udio.ai.ui.presentation

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import java.io.File
import kotlinx.coroutines.launch
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ext.openTelegram
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ext.showToastRes
import evnotec.suno.udio.ai.ext.toUploadList
import evnotec.suno.udio.ai.flowbus.EventBus
import evnotec.suno.udio.ai.manager.UserHelper
import evnotec.suno.udio.ai.ui.activity.CropImageActivity
import evnotec.suno.udio.ai.ui.activity.CoverPurchaseActivity
import evnotec.suno.udio.ai.ui.activity.MainActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.view.ProgressDialog
import evnotec.suno.udio.ai.ui.view.RetryCancelDialog
import evnotec.suno.udio.ai.ui.view.showDialog
import evnotec.suno.udio.ai.ui.viewmodel.CoverTemplateViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

@Composable
fun CoverTemplateScreen(
    coverTemplateViewModel: CoverTemplateViewModel,
    onBackClick: () -> Unit,
) {
    // Keyed on Unit, so the page view is logged once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPage("custom_voice_editpage")
    }
    // Saveable state keeps the cover path and the name across configuration changes. An empty
    // string means no cover or no name, and both the image box and the create button test for
    // that.
    var templateCover by rememberSaveable { mutableStateOf("") }
    var templateName by rememberSaveable { mutableStateOf("") }
    // Every field read below (isLoading, uploadList, the dialog flags and createTemplateResult)
    // comes from this lifecycle-aware snapshot of the view model's state.
    val cusTemplateUiState by coverTemplateViewModel.getUiState().collectAsStateWithLifecycle()
    val cusScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Receives the cropped image path from the crop screen.
    val cropLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) {
        // A cancelled or failed crop leaves the current cover unchanged.
        if (it.resultCode == Activity.RESULT_OK) {
            // Only the Uri's path component is kept, not a content-resolver stream, so the stored
            // value has to be a filesystem path: File(templateCover) is built from it later.
            val resultUri = it.data?.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
            val path = resultUri?.path
            // A null or empty path is ignored, so an earlier cover survives a bad result.
            if (!path.isNullOrEmpty()) {
                templateCover = path
            }
        }
    }

    // The picker yields null when the user backs out, and then nothing happens. A picked Uri is
    // sent on to the crop screen, whose result arrives in cropLauncher above.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let {
            cusScope.launch {
                val intent = CropImageActivity.getIntent(context, it)
                cropLauncher.launch(intent)
            }

        }
    }

    // The loading flag from the state is passed to showDialog on every recomposition.
    showDialog(cusTemplateUiState.isLoading)

    Scaffold(
        containerColor = Color.Black,
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                IconButton(
                    onClick = { onBackClick.invoke() },
                    content = CoverTemplateStyles.backIcon(),
                    modifier = Modifier
                        .padding(start = 10.dp, top = 12.dp, bottom = 12.dp)
                        .size(32.dp)
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.cover_template_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 16.dp)
            )
            Text(
                text = stringResource(id = R.string.cover_template_tip),
                color = AppColors.getColorSwatch42(),
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 12.dp)
            )
            // A square box (aspectRatio 1f) inset 40dp on each side serves as both the preview and
            // the tap target for choosing an image.
            Box(modifier = Modifier
                .padding(horizontal = 40.dp, vertical = 32.dp)
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(
                    color = AppColors.getColorSwatch34(),
                    shape = RoundedCornerShape(24.dp)
                )
                .clickable {
                    AnalyticsLogger.logClick("customvoice_change_image")
                    // The request is limited to images, so video cannot be selected.
                    launcher.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly
                        )
                    )
                }, content = {
                if (templateCover.isEmpty()) {
                    // The add icon stands in while no cover is set.
                    Image(
                        painter = painterResource(id = R.drawable.ic_cover_add),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    // Coil loads the cropped file from its path string and crops it to fill the
                    // rounded square. The edit icon below is drawn on top in both branches.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(templateCover)
                            .scale(Scale.FILL)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(24.dp))
                    )
                }
                Image(
                    painter = painterResource(id = R.drawable.ic_cover_edit),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp)
                )
            })

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                OutlinedTextField(
                    value = templateName,
                    onValueChange = { newValue ->
                        templateName = if (newValue.length > 40) {
                            newValue.substring(0, 40)
                        } else {
                            newValue
                        }
                    },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = AppColors.getColorSwatch63(),
                        unfocusedBorderColor = AppColors.getColorSwatch63(),
                        cursorColor = AppColors.getColorSwatch42(),
                    ),
                    shape = RoundedCornerShape(9.dp),
                    textStyle = TextStyle.Default.copy(
                        color = AppColors.getColorSwatch40(),
                        fontSize = 14.sp,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            AppColors.getColorSwatch63(),
                            RoundedCornerShape(12.dp)
                        ),
                    placeholder = CoverTemplateStyles.namePlaceholder(),
                    suffix = CoverTemplateStyles.nameSuffix(),
                )

            }
            // The weighted spacer takes the leftover height, which pushes the create button to the
            // bottom of the column.
            Spacer(modifier = Modifier.weight(1f))
            ElevatedButton(
                onClick = {
                    AnalyticsLogger.logClick("create_voice_button")
                    if (templateCover.isEmpty() || templateName.isEmpty()) {
                        context.showToastRes(R.string.cover_template_tip)
                    } else {
                        // At least one template point is needed to upload. With zero points the
                        // user is sent to the purchase screen instead.
                        if (UserHelper.getTemplatePoint() >= 1) {
                            // Type 0 is an uploaded file, type 1 a recording.
                            val objType =
                                cusTemplateUiState
                                    .uploadList
                                    .firstOrNull { it.type == 0 }
                                    ?.let {
                                        "upload"
                                    }.orEmpty()
                            // The record label gets a separator only when an upload label is
                            // already present. A list holding type 0 and type 1 tracks gives
                            // "upload" + " , record" = "upload , record", only type 1 gives
                            // "record", and an empty list gives "".
                            val objRecord = cusTemplateUiState
                                .uploadList
                                .firstOrNull { it.type == 1 }
                                ?.let {
                                    if (objType.isNotEmpty()) " , record" else "record"
                                }.orEmpty()
                            val type = objType + objRecord
                            val bundle = Bundle().apply {
                                putString("audioType", type)
                            }
                            AnalyticsLogger.logEvent("upload_customvoice_audio", bundle)
                            // Track paths keep the list's order and are converted with
                            // toUploadList before being passed on with the cover file and the
                            // name. The outcome returns later as createTemplateResult.
                            val listSnapshot = cusTemplateUiState.uploadList
                            val getPath = ArrayList(listSnapshot.map { uploadTrack -> uploadTrack.path })
                            val audioByteArrayList = getPath.toUploadList()
                            coverTemplateViewModel.uploadTemplate(
                                File(templateCover),
                                audioByteArrayList,
                                templateName
                            )
                        } else {
                            CoverPurchaseActivity.launch(context)
                        }
                    }
                },
                modifier = Modifier
                    .padding(vertical = 24.dp)
                    .fillMaxWidth()
                    .height(52.dp),
                colors = ButtonDefaults.elevatedButtonColors().copy(containerColor = AppColors.getColorSwatch27()),
                shape = RoundedCornerShape(12.dp),
                content = CoverTemplateStyles.createButtonContent()
            )

        }
    }
    // The progress dialog shows the text and progress value that the view model keeps updating
    // during the upload.
    if (cusTemplateUiState.showUploadDialog) {
        ProgressDialog(
            cusTemplateUiState.uploadProgressText,
            cusTemplateUiState.uploadProgress
        )
    }
    if (cusTemplateUiState.showUploadFailedDialog) {
        // Retry hides the failure dialog and then resubmits the same cover, name and current
        // upload list. It neither checks the point balance again nor logs the upload event again.
        RetryCancelDialog(onRetry = {
            AnalyticsLogger.logClick("customvoice_failed_retry")
            coverTemplateViewModel.updateState { it.copy(showUploadFailedDialog = false) }
            val listSnapshot = cusTemplateUiState.uploadList
            val getPath = ArrayList(listSnapshot.map { uploadTrack -> uploadTrack.path })
            val audioByteArrayList = getPath.toUploadList()
            coverTemplateViewModel.uploadTemplate(
                File(templateCover),
                audioByteArrayList,
                templateName
            )
        }, onCancel = {
            AnalyticsLogger.logClick("customvoice_failed_contact")
            coverTemplateViewModel.updateState { it.copy(showUploadFailedDialog = false) }
            (context as Activity).openTelegram()
        }, onDismiss = {
            coverTemplateViewModel.updateState { it.copy(showUploadFailedDialog = false) }
        })
    }
    // The triple holds a success flag first, a code second and an optional message third. The
    // effect reruns each time this value changes.
    LaunchedEffect(cusTemplateUiState.createTemplateResult) {
        cusTemplateUiState.createTemplateResult?.let {
            val isSuccess = it.first
            if (isSuccess) {
                // On success a refresh event is posted so other listeners reload their template
                // lists, and MainActivity is started with 2.
                EventBus.getInstance().postEvent(
                    String::class.java,
                    "event_refresh_cover_template", "event_refresh_cover_template"
                )
                MainActivity.start(context, 2)
            } else {
                // Code -3 is handled silently. Code 2 opens the purchase screen and also shows the
                // message, and other codes only show the message when one is present.
                when (it.second) {
                    -3 -> {

                    }

                    else -> {
                        if (it.second == 2) CoverPurchaseActivity.launch(context)
                        it.third?.let { info -> context.showToast(info) }
                    }
                }
            }
        }
        // Clearing the result stops it being handled twice. It also lets a later result equal to
        // this one change the key again and rerun the effect, and the rerun that follows with null
        // does nothing.
        coverTemplateViewModel.updateState { it.copy(createTemplateResult = null) }
    }
}

/**
 * The view model is built directly and back is a no-op, so this preview runs without any
 * navigation host.
 */
@Composable
fun CoverTemplatePreview() {
    CoverTemplateScreen(
        coverTemplateViewModel = CoverTemplateViewModel(),
        onBackClick = {},
    )
}
