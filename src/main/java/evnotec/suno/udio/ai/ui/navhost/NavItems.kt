/*
 * Two stateless navigation-bar composables: one fills the available height and swaps between two
 * drawable resources, the other stacks a tinted icon over a label. Neither keeps selection state,
 * so the caller passes the selected flag and handles clicks through the callback. The look changes
 * only when the caller recomposes with a new flag.
 */
package evnotec.suno.udio.ai.ui.navhost

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// Clickable icon that shows one of two drawables depending on the selection state
@Composable
fun NavIconButton(
    modifier: Modifier,
    @DrawableRes selectedIconId: Int,
    @DrawableRes unselectedIconId: Int,
    selected: Boolean = false,
    onClick: () -> Unit
) = Box(
    modifier
        .fillMaxHeight()
        .clickable { onClick() },
    Alignment.TopStart
) {
    // Although the box aligns content TopStart, the image is centered, and its null
    // contentDescription gives accessibility services no label for it.
    Image(painter = painterResource(
        if (selected) selectedIconId
        else unselectedIconId),
        contentDescription = null,
        modifier = Modifier.align(Alignment.Center)
    )
}

// Basic implementation of Navigation Icon Item
@Composable
fun NavBarItem(
    iconPainter: Painter,
    label: String,
    selected: Boolean,
    selectedColor: Color,
    unselectedColor: Color,
    onSelect: () -> Unit,
) {
    // A single color drives both the icon tint and the text, so they always switch together; for
    // example, selected=true paints both with selectedColor.
    val color = if (selected) selectedColor else unselectedColor
    // Remembering the source keeps one instance across recompositions, and pairing it with
    // indication = null keeps the item clickable without a press ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Because clickable comes before padding, the 16 dp horizontal and 8 dp vertical padding is
    // part of the touch target.
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onSelect
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label also serves as the icon's contentDescription, and the icon is drawn at a fixed
        // 32 dp whatever the painter's intrinsic size.
        Icon(
            painter = iconPainter,
            contentDescription = label,
            modifier = Modifier.size(32.dp),
            tint = color
        )

        // Stacked height is 8 + 32 + 8 + text height + 8 dp.
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = label,
            color = color,
        )
    }
}
