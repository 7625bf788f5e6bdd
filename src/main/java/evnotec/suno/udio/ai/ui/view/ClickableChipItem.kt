/*
 * Renders one tappable chip inside a lazy list item: looks up the chip text by index, draws it as
 * a small rounded label, and attaches a click handler that writes into a shared selection state.
 * Every chip made by one instance marks the same row, outerIndex, as selected.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.ui.theme.AppColors

class ClickableChipItem(
    private val chips: List<String>,
    private val outerIndex: Int,
    private val selectedIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside chips throws rather than rendering nothing.
        val chip = chips[index]
        val backgroundColor = AppColors.colorSwatch11
        val chipShape = RoundedCornerShape(6.dp)

        // Keyed on chip and outerIndex, so the same handler object survives recomposition. It is
        // rebuilt only when either key changes.
        val clickHandler = remember(chip, outerIndex) {
            ChipClick(chip, outerIndex, selectedIndex)
        }

        // Background comes before padding, so the colour fills the padded area. Clickable comes
        // after padding, so only the inner text area reacts to taps.
        val modifier = Modifier
            .background(backgroundColor, chipShape)
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable(onClick = clickHandler)

        Text(
            text = chip,
            color = AppColors.colorSwatch40,
            fontSize = 12.sp,
            modifier = modifier
        )
    }
}

/** Selects the chip's row when its chip is tapped. */
private class ChipClick(
    private val chip: String,
    private val outerIndex: Int,
    private val selectedIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // The tapped chip's text plays no part here. With outerIndex 2, every chip in that row
        // sets the state to 2.
        selectedIndex.value = outerIndex
    }
}
