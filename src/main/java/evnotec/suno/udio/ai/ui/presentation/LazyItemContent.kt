/*
 * Renders one tag chip in a lazy list and, on tap, inserts text derived from the tag into a shared
 * text field state at the cursor. Reads and writes of that state go through readTitleField and
 * writeTitleField. The cursor is then moved to the end of the inserted text. onChange receives the
 * resulting string so the caller can keep its own copy in step.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.readTitleField
import evnotec.suno.udio.ai.ui.presentation.CreateScreenActions.writeTitleField
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * Shows items[index] as a tappable chip. transform gets whether currentValue is empty plus the tag, and
 * returns the text to insert. A selected range is not replaced: insertion happens at its start.
 */
@Composable
fun LazyItemScope.LazyItemContent(index: Int, items: List<String>, transform: (Boolean, String) -> String, currentValue: String, maxLength: Int, onChange: (String) -> Unit, fieldState: MutableState<TextFieldValue>) { val tag = items[index]
        // With maxLength 10, text "abcdefg" and the cursor at 3, an insert of "xyz12" leaves room
        // for 3 characters, so the field becomes "abcxyzdefg" with the cursor at 6. A maxLength
        // below 1 means no limit. A text already at or past the limit gets nothing inserted, yet
        // onChange still fires.
        Text(
            text = tag,
            color = AppColors.getColorSwatch40(),
            fontSize = 12.sp,
            modifier = Modifier
                .background(AppColors.getColorSwatch11(), RoundedCornerShape(6.dp))
                .padding(horizontal = 12.dp, vertical = 6.dp)
                .clickable(onClick = {
                    // Insert the tag at the cursor, cut to the remaining length when a limit is set
                    val insertText = transform(currentValue.isEmpty(), tag)
                    val cursor = readTitleField(fieldState).selection.start
                    val remaining = maxLength - readTitleField(fieldState).text.length
                    val allowed = if (maxLength >= 1) insertText.take(maxOf(remaining, 0)) else insertText
                    val before = readTitleField(fieldState).text.substring(0, cursor)
                    val after = readTitleField(fieldState).text.substring(cursor)
                    val newText = before + allowed + after
                    writeTitleField(
                        fieldState,
                        readTitleField(fieldState).copy(
                            text = newText,
                            selection = TextRange(cursor + allowed.length, cursor + allowed.length)
                        )
                    )
                    onChange.invoke(newText)
                })
        )
    }
