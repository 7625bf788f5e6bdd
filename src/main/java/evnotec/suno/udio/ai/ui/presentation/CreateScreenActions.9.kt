package evnotec.suno.udio.ai.ui.presentation

import evnotec.suno.udio.ai.R
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ResourceIds
import evnotec.suno.udio.ai.ext.showToast
import evnotec.suno.udio.ai.ui.theme.AppColors
import evnotec.suno.udio.ai.ui.viewmodel.CreateUiState
import evnotec.suno.udio.ai.ui.viewmodel.DraftViewModel
import evnotec.suno.udio.ai.ui.viewmodel.HomeViewModel
import evnotec.suno.udio.ai.ui.viewmodel.UserSystemViewModel

/**
 * 写入输入文本并关闭输入提示。
 */
internal fun CreateUiState.updateInputText(text: String): CreateUiState {
    return copy(
        inputText = text,
        showInputHint = false
    )
}

/**
 * 收起搜索状态。
 */
internal fun CreateUiState.clearSearchInput(): CreateUiState {
    return copy(
        isSearchExpanded = false
    )
}

/**
 * 收起输入状态。
 */
internal fun CreateUiState.clearInputState(): CreateUiState {
    return copy(
        isInputExpanded = false
    )
}

/**
 * 收起首页输入状态。
 */
internal fun CreateUiState.clearHomeScreenState(): CreateUiState {
    return copy(
        isInputExpanded = false
    )
}

/**
 * 收起搜索状态。
 */
internal fun HomeViewModel.resetInputState() {
    // Only isSearchExpanded changes. isInputExpanded stays as it is.
    updateCreateState { it.clearSearchInput() }
}

/**
 * 重置首页输入状态。
 */
internal fun HomeViewModel.resetHomeScreenState() {
    updateCreateState { it.clearHomeScreenState() }
}

/**
 * 收起输入状态，并以给定名称保存草稿。
 */
internal fun HomeViewModel.resetAllInputStatesAndNavigate(
    draftViewModel: DraftViewModel,
    createUiState: State<CreateUiState>,
    draftName: String
) {
    updateCreateState { it.clearInputState() }
    // The draft is built from createUiState.value as read at this point.
    saveDraft(createUiState.value, draftViewModel, draftName)
}

/**
 * 拼接标签项：非首项前加逗号分隔。
 */
internal fun formatChipItem(isFirst: Boolean, item: String): String {
    // Joining "Pop" as the first item and "Rock" as a later one gives "Pop, Rock".
    return if (!isFirst) ", $item" else item
}

/**
 * 更新输入框文本；maxLength 大于 0 且超长时截断并提示。
 */
internal fun applyInputValueChange(
    maxLength: Int,
    onValueChange: (TextFieldValue) -> Unit,
    context: Context,
    textFieldValueState: MutableState<TextFieldValue>,
    newValue: TextFieldValue
) {
    // A maxLength of 0 or less turns the limit off. With a limit of 10, a 13-character paste keeps
    // the first 10 characters and shows the toast.
    if (maxLength > 0 && newValue.text.length > maxLength) {
        // Only the text is carried over, so the selection and composition take the TextFieldValue
        // constructor defaults.
        val truncated = TextFieldValue(newValue.text.substring(0, maxLength))
        // The local state is set before the callback, so the caller gets the same value the field
        // shows.
        textFieldValueState.value = truncated
        onValueChange(truncated)
        context.showToast(context.getString(R.string.text_length_exceeded))
    } else {
        textFieldValueState.value = newValue
        onValueChange(newValue)
    }
}

/**
 * 带边框和点击事件的标签行。
 */
@Composable
fun clickableLabelRow(
    content: String,
    onClick: () -> Unit
) {
    // clickable comes after the inner padding, so only the area inside that padding reacts to
    // taps.
    Row(
        modifier = Modifier
            .padding(bottom = 8.dp)
            .background(
                color = AppColors.ColorSwatch31,
                shape = RoundedCornerShape(9.dp)
            )
            .border(
                width = 1.dp,
                color = AppColors.ColorSwatch56,
                shape = RoundedCornerShape(9.dp)
            )
            .padding(start = 8.dp, top = 10.dp, end = 4.dp, bottom = 10.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets long text wrap and keeps the arrow at the end of the row.
        Text(
            text = content,
            modifier = Modifier
                .weight(1f)
                .padding(end = 12.dp),
            color = AppColors.ColorSwatch42,
            fontSize = 12.sp
        )
        Image(
            painter = painterResource(R.drawable.ic_label_row_arrow),
            contentDescription = null,
            modifier = Modifier.padding(4.dp)
        )
    }
}

/**
 * 纯装饰样式：两个 Box 叠加，位移并带阴影。
 */
@Composable
fun colorSwatches() {
    Layout(
        content = {
            Box(Modifier.size(100.dp).background(Color.Red))
            Box(Modifier.size(60.dp).background(Color.Blue))
        },
        measurePolicy = { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints) }
            layout(constraints.maxWidth, constraints.maxHeight) {
                placeables[0].placeRelativeWithLayer(0, 0) {
                    shadowElevation = 8.dp.toPx()
                }
                // Offsets are raw pixels, not dp, so the overlap changes with screen density. The
                // second Box is placed later and draws over the first, and only the first Box gets
                // the shadow.
                placeables[1].placeRelativeWithLayer(30, 30)
            }
        }
    )
}

@Preview
@Composable
fun HomeScreenPreview() {
    // DraftViewModel gets its own HomeViewModel, separate from the one passed as homeViewModel.
    HomeScreen(
        homeViewModel = HomeViewModel(),
        userViewModel = UserSystemViewModel(),
        draftViewModel = DraftViewModel(HomeViewModel())
    )
}
