/*
 * Shows a full-screen dialog for editing lyrics. The text lives in one remembered TextFieldValue
 * that the text field, the counter and the preset chips all read, and that edits and chips write
 * to. When the dialog opens, a launched effect focuses the field and shows the keyboard. Both the
 * Confirm label and the dialog's dismiss request pass the current text to onSubmit, so the caller
 * must stop composing the dialog to close it.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.ui.presentation.LazyItemContent
import evnotec.suno.udio.ai.ui.presentation.applyInputValueChange
import evnotec.suno.udio.ai.ui.presentation.wrapTag
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * Full-screen lyrics editor (the lyrics "zoom"): the text is cut at maxChars, a section tag chip
 * inserts "[Tag]" at the cursor, and Confirm or Back hands the text to onSubmit.
 */
@Composable
fun LyricsZoomDialog(maxChars: Int, initialText: String, lyricPresets: List<String>, onSubmit: (String) -> Unit) {
    val context = LocalContext.current
    // The selection starts collapsed at the end of initialText, so for "abc" the cursor sits at 3
    // and typing appends rather than inserting at the start.
    val field = remember { mutableStateOf(TextFieldValue(initialText, TextRange(initialText.length))) }
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Turning off the platform default width lets the Column below fill the whole screen instead
    // of the capped dialog width.
    Dialog(
        onDismissRequest = { onSubmit(field.value.text) },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Keyed on Unit, so focus and the keyboard are requested once each time the dialog opens,
        // not on every recomposition.
        LaunchedEffect(Unit) { RequestFocusAndShowKeyboard(focusRequester, keyboard)(this) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.getColorSwatch7())
                .padding(14.dp)
        ) {
            Row {
                Text(stringResource(R.string.lyrics), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Text(
                    stringResource(R.string.confirm),
                    color = AppColors.getColorSwatch31(),
                    fontSize = 14.sp,
                    modifier = Modifier
                        .background(AppColors.getColorSwatch27(), RoundedCornerShape(9.dp))
                        .clickable { onSubmit(field.value.text) }
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
            // weight(1f) gives the field all the height left over after the header row, the
            // counter and the chip row.
            BasicTextField(
                value = field.value,
                onValueChange = { applyInputValueChange(maxChars, {}, context, field, it) },
                textStyle = TextStyle(color = AppColors.getColorSwatch40(), fontSize = 14.sp),
                cursorBrush = SolidColor(AppColors.getColorSwatch40()),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(vertical = 12.dp)
                    .focusRequester(focusRequester)
            )
            // String.length counts UTF-16 code units, so an emoji made of a surrogate pair adds 2
            // to the count.
            Text("${field.value.text.length} / $maxChars", color = AppColors.getColorSwatch40(), fontSize = 10.sp)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                // Each chip gets its index, the whole preset list, wrapTag and the same field
                // state the text field edits, so a chip's change appears in the field and the
                // counter at once.
                items(lyricPresets.size) { LazyItemContent(it, lyricPresets, ::wrapTag, "", maxChars, {}, field) }
            }
        }
    }
}
