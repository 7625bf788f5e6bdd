package evnotec.suno.udio.ai.ui.view

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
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
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel
import evnotec.suno.udio.ai.utils.AnalyticsLogger

/**
 * Bottom dialog for renaming a song and changing its cover image.
 * Picking a cover is only allowed for VIP users; others are sent to the membership page.
 */
@Composable
fun EditSongDialog(
    userSystemViewModel: UserSystemViewModel,
    musicHistoryBean: MusicHistoryBean,
    onDismiss: () -> Unit,
    onEdit: (Triple<Int, String?, String>) -> Unit
) {
    // LaunchedEffect(Unit) logs the popup view once each time the dialog enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("edit_song_popup")
    }

    val context = LocalContext.current
    // Kept with rememberSaveable so a cropped cover survives rotation. An empty value means no new
    // cover has been chosen.
    val cropImagePath = rememberSaveable { createStringState() }
    val uiState =
        getViewUiState(userSystemViewModel.uiState.collectAsStateWithLifecycle())

    val cropImageLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The crop result is written into cropImagePath, which the cover preview and the confirm
        // button read.
        onCropResult(cropImagePath, it)
    }
    // Picked images go straight to cropping. cropImageLauncher must be declared above, because
    // this callback refers to it.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            launchCropImage(cropImageLauncher, context, uri)
        }

    // A missing userInfo counts as non-VIP, so users who are not loaded yet get the upgrade path.
    val isVip = uiState.userInfo != null && uiState.userInfo.isVip()
    // Closing happens through the outside tap handler and the close icon below, not through this
    // request.
    Dialog(
        onDismissRequest = {
            doNothing2()
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // A null stored title starts the field as "". rememberSaveable keeps typed text across
        // configuration changes.
        val title = rememberSaveable { mutableStateOf(musicHistoryBean.title ?: "") }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The Box fills the whole window because the platform width is off, so any tap
                    // outside the bottom sheet closes the dialog.
                    detectTapGestures { onDismiss() }
                },
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(
                        AppColors.colorSwatch7, RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)
                    )
                    .pointerInput(Unit) {
                        // This empty tap detector takes taps on the sheet itself, so they never
                        // reach the outer Box, which would close the dialog.
                        detectTapGestures { }
                    }
                    .padding(14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                //标题
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.edit_song_title),
                        color = AppColors.colorSwatch40,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp
                    )
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .clickable {
                                onDismiss()
                            }
                    )
                }
                Text(
                    text = stringResource(R.string.song_title_label),
                    modifier = Modifier
                        .padding(top = 16.dp),
                    color = AppColors.colorSwatch40,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
                //输入框
                OutlinedTextField(
                    //值
                    value = title.value,
                    //值改变
                    onValueChange = {
                        var text = it
                        // characters that are not allowed in file names are removed, length is capped at 40
                        val regex = Regex("[\\/:*?\uff1f\"<>|]")
                        if (regex.containsMatchIn(text)) {
                            // One toast is shown per edit, however many forbidden characters it
                            // held.
                            context.showToast(R.string.invalid_title_chars)
                            // Forbidden characters are removed before the length cap, so the cap
                            // of 40 applies to the cleaned text. For example, 42 characters with 3
                            // slashes become 39 and are kept whole.
                            text = regex.replace(text, "")
                        }
                        if (text.length > 40) {
                            // The length counts UTF-16 chars, keeping indices 0 to 39.
                            text = text.substring(0, 40)
                        }
                        title.value = text
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .background(
                            color = AppColors.colorSwatch7,
                            shape = RoundedCornerShape(9.dp)
                        ),
                    textStyle = TextStyle(
                        color = AppColors.colorSwatch40,
                        fontSize = 12.sp
                    ),
                    placeholder = DialogLabels.titlePlaceholder,
                    singleLine = true,
                    shape = RoundedCornerShape(9.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = AppColors.colorSwatch40,
                        focusedBorderColor = AppColors.colorSwatch17,
                        unfocusedBorderColor = AppColors.colorSwatch17,
                    )
                )

                //cover
                Text(
                    text = stringResource(R.string.cover_label),
                    modifier = Modifier.padding(top = 24.dp, bottom = 14.dp),
                    color = AppColors.colorSwatch40,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable {
                            // Non-VIP taps open the membership page instead of the picker and log
                            // the same event as the upgrade hint below.
                            if (isVip) {
                                launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            } else {
                                AnalyticsLogger.logEvent("music_edit_upgrade_button")
                                MemberActivity.start(context)
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // This shows the cropped file once one exists, otherwise the song's current
                    // cover URL.
                    AsyncImage(
                        modifier = Modifier.clip(RoundedCornerShape(9.dp)),
                        model = ImageRequest.Builder(context)
                            .data(
                                if (getStringValue(cropImagePath).isEmpty())
                                    musicHistoryBean.imageUrl
                                else
                                    getStringValue(cropImagePath)
                            )
                            .L(R.mipmap.cover_placeholder)
                            .g0(coil.size.i.d)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop
                    )
                    Text(
                        text = stringResource(R.string.cover_hint),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 12.dp),
                        color = AppColors.colorSwatch40,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                    // The badge marks the cover as a VIP-only feature.
                    if (!isVip) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_vip_badge),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(4.dp)
                        )
                    }
                }
                // The hint is an extra way to reach the membership page, shown only to non-VIP
                // users.
                if (!isVip) {
                    Text(
                        text = stringResource(R.string.upgrade_hint),
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .align(Alignment.CenterHorizontally)
                            .clickable {
                                AnalyticsLogger.logEvent("music_edit_upgrade_button")
                                MemberActivity.start(context)
                            },
                        color = AppColors.colorSwatch27,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp
                    )
                }
                // The Triple is (song id, new title or null when unchanged, cropped cover path or
                // "" when no cover was picked). The dialog is dismissed before onEdit runs.
                ElevatedButton(
                    onClick = {
                        // nothing changed: keep the dialog open
                        if (musicHistoryBean.title == title.value && getStringValue(cropImagePath).isEmpty()) {
                            return@ElevatedButton
                        }
                        onDismiss()
                        onEdit(
                            Triple(
                                musicHistoryBean.id,
                                if (musicHistoryBean.title == title.value) null else title.value,
                                getStringValue(cropImagePath)
                            )
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (isVip) 24.dp else 32.dp),
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(
                        vertical = 14.dp
                    ),
                    colors = ButtonDefaults.elevatedButtonColors(
                        containerColor = AppColors.colorSwatch27,
                        disabledContainerColor = AppColors.colorSwatch11,
                    ),
                    content = DialogLabels.confirmButtonContent
                )
            }
        }
    }

}
