/*
 * Compose dialogs for confirming an action, previewing and renaming drafts, and editing a song's
 * title and cover. Each dialog keeps any typed text in its own state and reports the user's choice
 * only through the callbacks it is given, so the caller decides when to remove it from
 * composition. EditSongDialog chains two activity results. The system photo picker returns an
 * image URI, and launchCropImage hands it to the uCrop activity with a cache-file output.
 * onCropResult then writes the cropped file's path into saveable state, which drives both the
 * cover preview and the confirm payload.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.yalantis.ucrop.UCrop
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.database.DraftEntity
import evnotec.suno.udio.ai.utils.AnalyticsLogger
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import evnotec.suno.udio.ai.ui.presentation.hintedTextField
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Scale
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.ui.activity.MemberActivity
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

/**
 * Shows a title, a selectable message and up to two buttons, side by side or stacked depending on
 * orientation. A null title, message or label hides that part. With the default properties, back
 * press and outside taps never request dismissal. onDismiss then runs only when the secondary
 * button keeps its default handler, which is onDismiss itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActionDialog(
    title: String? = null,
    message: String? = null,
    primaryLabel: String? = null,
    secondaryLabel: String? = null,
    primaryBackground: Color = AppColors.getColorSwatch27(),
    primaryTextColor: Color = Color.Black,
    secondaryBackground: Color = AppColors.getColorSwatch17(),
    secondaryTextColor: Color = AppColors.getColorSwatch40(),
    orientation: Orientation = Orientation.Horizontal,
    properties: DialogProperties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    onPrimaryClick: () -> Unit = ::doNothing,
    onDismiss: () -> Unit = ::doNothing,
    onSecondaryClick: () -> Unit = onDismiss
) {

    // Padding comes after background, so the 24 by 32 dp inset lies inside the rounded colored
    // panel.
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(AppColors.getColorSwatch38(), RoundedCornerShape(14.dp))
            .padding(24.dp, 32.dp),
        properties = properties,
        content = {
            Column(
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (title != null) {
                    Text(
                        text = title,
                        fontSize = 18.sp,
                        color = AppColors.getColorSwatch40(),
                        fontWeight = FontWeight.Bold
                    )
                }
                if (message != null) {
                    // SelectionContainer lets the user select and copy the message text.
                    SelectionContainer {
                        Text(message, modifier = Modifier.padding(top = 24.dp))
                    }
                }

                // Horizontal puts the buttons in a fixed 48 dp row; any other orientation stacks
                // them full width in a column.
                if (orientation == Orientation.Horizontal) {
                    Row(
                        Modifier
                            .padding(top = 24.dp)
                            .height(48.dp), verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        if (primaryLabel != null) {
                            // weight(1f) on each shown button splits the row equally, so with only
                            // one label that button spans the whole row.
                            TextButton(
                                onClick = { onPrimaryClick() },
                                modifier = Modifier
                                    .background(primaryBackground, RoundedCornerShape(12.dp))
                                    .weight(1f)
                                    .fillMaxHeight()
                            ) {
                                Text(text = primaryLabel, color = primaryTextColor)
                            }
                        }

                        // The 14 dp gap is added only when both buttons show, so a single button
                        // gets no stray spacing.
                        if (primaryLabel != null && secondaryLabel != null) {
                            Spacer(Modifier.width(14.dp))
                        }

                        if (secondaryLabel != null) {
                            TextButton(
                                onClick = { onSecondaryClick() },
                                modifier = Modifier
                                    .background(secondaryBackground, RoundedCornerShape(12.dp))
                                    .weight(1f)
                                    .fillMaxHeight()
                            ) {
                                Text(text = secondaryLabel, color = secondaryTextColor)
                            }
                        }

                    }
                } else {
                    // Each stacked button is full width with a fixed 48 dp height, and the column
                    // wraps to however many buttons are present.
                    Column(
                        Modifier
                            .padding(top = 24.dp)
                            .fillMaxWidth()
                            .wrapContentHeight()
                    ) {
                        if (primaryLabel != null) {
                            TextButton(
                                onClick = { onPrimaryClick() },
                                modifier = Modifier
                                    .background(primaryBackground, RoundedCornerShape(12.dp))
                                    .fillMaxWidth()
                                    .height(48.dp)
                            ) {
                                Text(text = primaryLabel, color = primaryTextColor)
                            }
                        }

                        // A 12 dp vertical gap, again only when both buttons are present.
                        if (primaryLabel != null && secondaryLabel != null) {
                            Spacer(Modifier.height(12.dp))
                        }

                        if (secondaryLabel != null) {
                            TextButton(
                                onClick = { onSecondaryClick() },
                                modifier = Modifier
                                    .background(secondaryBackground, RoundedCornerShape(12.dp))
                                    .fillMaxWidth()
                                    .height(48.dp)
                            ) {
                                Text(text = secondaryLabel, color = secondaryTextColor)
                            }
                        }

                    }
                }

            }
        }
    )
}

/**
 * Shows a draft's name, style, lyrics and title, with Import, Cancel and a delete icon.
 * onDismissRequest does nothing, so back press and outside taps leave the dialog open. It closes
 * only when the caller reacts to one of the three callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DraftPreviewDialog(
    draft: DraftEntity,
    onImport: () -> Unit,
    onCancel: () -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on Unit, so the popup view is logged once each time the dialog enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("draft_preview_popup")
    }
    BasicAlertDialog(
        onDismissRequest = { doNothing() },
        modifier = Modifier
            .border(3.dp, AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
            .background(AppColors.getColorSwatch7(), RoundedCornerShape(12.dp))
            .padding(24.dp),
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                androidx.compose.material3.Text(
                    text = draft.draftName,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.styleLabel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 14.dp)
                )

                // A null style shows as empty text, and long styles are cut to two lines with an
                // ellipsis. The lyrics below allow ten lines and the title two.
                androidx.compose.material3.Text(
                    text = draft.style ?: "",
                    color = AppColors.getColorSwatch42(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.lyricsLabel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 14.dp)
                )

                androidx.compose.material3.Text(
                    text = draft.lyrics ?: "",
                    color = AppColors.getColorSwatch42(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 10,
                    overflow = TextOverflow.Ellipsis
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.titleLabel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 14.dp)
                )

                androidx.compose.material3.Text(
                    text = draft.title ?: "",
                    color = AppColors.getColorSwatch42(),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                // Import and Cancel take equal shares of the 43 dp row through weight(1f), while
                // the delete icon keeps its own size at the end.
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .height(43.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The whole colored box is the click target for onImport, not just its
                    // centered label.
                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .background(AppColors.getColorSwatch27(), RoundedCornerShape(12.dp))
                            .fillMaxHeight()
                            .weight(1f)
                            .clickable { onImport() }
                    ) {
                        Text(
                            text = stringResource(R.string.importButton),
                            color = AppColors.getColorSwatch29(),
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }

                    Box(
                        contentAlignment = Alignment.TopStart,
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .background(AppColors.getColorSwatch61(), RoundedCornerShape(12.dp))
                            .fillMaxHeight()
                            .weight(1f)
                            .clickable { onCancel() }
                    ) {
                        Text(
                            text = stringResource(R.string.cancelButton),
                            color = AppColors.getColorSwatch58(),
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }

                    // Padding is placed before clickable, so the 16 dp gap stays outside the
                    // tappable area of the delete icon.
                    Image(
                        painter = painterResource(R.drawable.deleteIcon),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .clickable { onDelete() }
                    )
                }
            }
        }
    )
}

/**
 * Edits a draft name in a text field capped at 20 characters and passes the result to onConfirm.
 * When the field is empty, Confirm passes hint only if keepOriginalNameOnEmpty is true; otherwise
 * the tap does nothing and the dialog stays. onDismissRequest is empty, so only Cancel reaches
 * onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RenameDraftDialog(
    value: String,
    keepOriginalNameOnEmpty: Boolean = false,
    hint: String? = "",
    onConfirm: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Logged once per entry into composition, because the effect is keyed on Unit.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logButtonClick("rename_draft")
    }
    // remember has no key, so a different value passed after the first composition does not reset
    // the field.
    var name by remember {
        // The collapsed TextRange at value.length puts the cursor after the existing text; for
        // example, value "Demo" places it at index 4.
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    BasicAlertDialog(
        onDismissRequest = { },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // usePlatformDefaultWidth = false lets this Column size itself. The first 40 dp padding,
        // applied before background, acts as an outer margin, and the last padding insets the
        // content inside the border.
        Column(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .background(AppColors.colorSwatch7, RoundedCornerShape(9.dp))
                .border(1.dp, AppColors.colorSwatch40, RoundedCornerShape(9.dp))
                .padding(horizontal = 32.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.rename_draft),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            hintedTextField(
                textFieldValue = name,
                modifier = Modifier
                    .padding(top = 16.dp, bottom = 29.dp)
                    .fillMaxWidth()
                    .border(1.dp, AppColors.colorSwatch17, RoundedCornerShape(9.dp))
                    .padding(12.dp),
                onValueChange = {
                    // Names are capped at 20 characters
                    name = if (it.text.length > 20) {
                        // For example, pasting 25 characters keeps the first 20, and copy keeps
                        // the other fields of the incoming value.
                        it.copy(text = it.text.substring(0, 20))
                    } else {
                        it
                    }
                },
                hintValue = hint ?: ""
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = {
                        if (name.text.isEmpty()) {
                            // An empty field with keepOriginalNameOnEmpty confirms hint, which may
                            // be null or the default empty string.
                            if (keepOriginalNameOnEmpty) {
                                onConfirm(hint)
                            }
                        } else {
                            // Non-empty text is confirmed exactly as typed, within the
                            // 20-character cap; whitespace is not trimmed.
                            onConfirm(name.text)
                        }
                    },
                    modifier = Modifier
                        .background(AppColors.colorSwatch27, RoundedCornerShape(12.dp))
                        .weight(1f),
                ) {
                    Text(
                        text = stringResource(id = R.string.confirm),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.width(14.dp))

                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .background(AppColors.colorSwatch17, RoundedCornerShape(12.dp))
                        .weight(1f),
                ) {
                    Text(
                        text = stringResource(id = R.string.cancel),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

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
    // Logged once per entry into composition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logPopupView("edit_song_popup")
    }

    val context = LocalContext.current
    // Holds the path of the last confirmed crop, or empty while none has been made.
    // rememberSaveable keeps it across activity recreation, which can happen while the picker and
    // crop activities are in front.
    val cropImagePath = rememberSaveable { createStringState() }
    // Reading the collected value during composition makes the dialog recompose whenever the view
    // model's UI state changes, including the VIP check below.
    val uiState =
        getViewUiState(userSystemViewModel.uiState.collectAsStateWithLifecycle())

    // Second step of the cover flow: receives the crop activity's result.
    val cropImageLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onCropResult(cropImagePath, it)
    }
    // First step: the photo picker returns a URI, or null when the user backs out, and forwards it
    // to launchCropImage.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            launchCropImage(cropImageLauncher, context, uri)
        }

    // Recomputed on every recomposition. A missing userInfo counts as non-VIP, which disables the
    // picker and shows the badge and upgrade link.
    val isVip = uiState.userInfo != null && uiState.userInfo.isVip()
    // Dismiss requests are ignored, so back press does not close the sheet. It closes through the
    // outside-tap handler, the close icon or a confirmed edit.
    Dialog(
        onDismissRequest = {
            doNothing()
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Starts from the song title, with null becoming empty. rememberSaveable keeps typed text
        // across recreation.
        val title = rememberSaveable { mutableStateOf(musicHistoryBean.title ?: "") }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The full-screen Box catches taps on the area around the sheet and dismisses.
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
                        // This empty tap detector consumes taps on the sheet itself, so they never
                        // reach the outer Box and close the dialog.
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
                    // The weighted spacer pushes the close icon to the row's end.
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    // The close icon dismisses without calling onEdit.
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
                            // A forbidden character shows a toast and is stripped; typing "a/b"
                            // leaves "ab". The length is trimmed afterwards, so pasting 45 allowed
                            // characters keeps the first 40.
                            context.showToast(R.string.invalid_title_chars)
                            text = regex.replace(text, "")
                        }
                        if (text.length > 40) {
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
                // A 96 dp cover tile centered in the column. For VIP users a tap opens the
                // image-only picker; otherwise it logs an upgrade event and opens MemberActivity.
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable {
                            if (isVip) {
                                launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            } else {
                                AnalyticsLogger.logEvent("music_edit_upgrade_button")
                                MemberActivity.start(context)
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Shows the cropped file once cropImagePath is non-empty, and the song's
                    // existing imageUrl before that; the placeholder covers loading. Scale.FILL
                    // and ContentScale.Crop fill the tile and trim any excess edges.
                    AsyncImage(
                        modifier = Modifier.clip(RoundedCornerShape(9.dp)),
                        model = ImageRequest.Builder(context)
                            .data(
                                if (getStringValue(cropImagePath).isEmpty())
                                    musicHistoryBean.imageUrl
                                else
                                    getStringValue(cropImagePath)
                            )
                            .placeholder(R.mipmap.cover_placeholder)
                            .scale(Scale.FILL)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop
                    )
                    // The hint text is drawn centered over the cover image.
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
                    // Non-VIP users see a badge in the tile's top-end corner marking the cover as
                    // a member feature.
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
                // This upgrade link logs the same event and opens the same screen as tapping the
                // tile.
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
                // An unchanged title with no crop returns early and keeps the sheet open.
                // Otherwise the sheet is dismissed first, then onEdit gets the id, the new title
                // or null when unchanged, and the crop path or an empty string. For example, a
                // kept title plus a crop gives (id, null, path), and "A" renamed to "B" with no
                // crop gives (id, "B", ""). A null stored title never equals the field text, so it
                // always counts as changed.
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

/**
 * A shared no-op used as a default callback and for ignored dismiss requests.
 */
private fun doNothing() {}

/**
 * The factory handed to rememberSaveable for cropImagePath; the empty start value means no crop
 * yet.
 */
private fun createStringState() = mutableStateOf("")

private fun getStringValue(state: MutableState<String>) = state.value

/**
 * Reading value during composition registers the caller as a reader, so it recomposes when the
 * state changes.
 */
private fun <T> getViewUiState(state: State<T>) = state.value

// Stores the path of the crop uCrop wrote, when the user confirmed it.
private fun onCropResult(pathState: MutableState<String>, result: ActivityResult) {
    // A canceled or failed crop leaves the previous path untouched.
    if (result.resultCode == Activity.RESULT_OK) {
        // path of the file URI gives the file path. A missing extra or a null path also leaves the
        // state unchanged.
        result.data?.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)?.path?.let { pathState.value = it }
    }
}

/**
 * Starts the crop activity for a picked image and directs its output to a new JPEG in the app's
 * cache directory.
 */
private fun launchCropImage(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    uri: Uri?
) {
    // A null uri means the picker was dismissed, so nothing is launched.
    if (uri != null) {
        // The millisecond timestamp gives each crop its own file name, so a new crop does not
        // overwrite the file already shown.
        val output = Uri.fromFile(File(context.cacheDir, "cover_${System.currentTimeMillis()}.jpg"))
        // The activity is targeted by class name, so it must be declared in the app manifest for
        // the intent to resolve. The output URI travels in the same extra that onCropResult reads
        // back.
        launcher.launch(
            Intent().setClassName(context, "com.yalantis.ucrop.UCropActivity")
                .putExtra(UCrop.EXTRA_INPUT_URI, uri)
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
        )
    }
}

/**
 * Composable slot lambdas held as properties, so EditSongDialog can pass them straight to its
 * placeholder and content parameters.
 */
private object DialogLabels {
    val titlePlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.title_hint), color = AppColors.colorSwatch42, fontSize = 12.sp)
    }
    /**
     * The RowScope receiver matches the type of ElevatedButton's content slot.
     */
    val confirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.confirm),
            color = AppColors.colorSwatch29,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
