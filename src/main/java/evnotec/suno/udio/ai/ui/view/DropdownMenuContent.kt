/*
 * Lays out a vertical list of white text rows inside a caller's column, one row per item. A tap on
 * a row reports that row's position to onItemClick. Rows are separated by fixed gaps.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class DropdownMenuContent(
    private val items: List<String>,
    private val onItemClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        items.forEachIndexed { index, item ->
            if (index > 0) {
                Spacer(modifier = Modifier.height(4.dp))
            }
            // Caches one click lambda per row. It is recreated when the callback or the position
            // changes.
            val itemClick = remember(onItemClick, index) { { onItemClick(index) } }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .clickable(onClick = itemClick),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = item,
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
        }
    }
}
