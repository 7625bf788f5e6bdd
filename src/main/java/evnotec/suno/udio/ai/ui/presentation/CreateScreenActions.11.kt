package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.R
import evnotec.suno.udio.ai.bean.EngineBean
import evnotec.suno.udio.ai.ui.theme.AppColors

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EngineSelector(
    icon: Int,
    label: String,
    top: Dp = 14.dp,
    color: Color,
    engines: List<EngineBean>? = null,
    selected: EngineBean? = null,
    onSelect: (EngineBean) -> Unit = {}
) {
    // With a null or empty list nothing is drawn at all, not even the label or the description.
    if (engines.isNullOrEmpty()) {
        return
    }

    val horizontalPadding = 8.dp
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = top, end = 0.dp, bottom = 0.dp)
            .background(
                color = AppColors.getColorSwatch7(),
                shape = RoundedCornerShape(9.dp)
            )
            .padding(
                start = horizontalPadding,
                top = 10.dp,
                end = horizontalPadding,
                bottom = 10.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null
            )
            Text(
                text = label,
                modifier = Modifier
                    .padding(start = horizontalPadding),
                color = AppColors.getColorSwatch40(),
                fontSize = 14.sp
            )
        }

        // Three items per row across the screen width, minus the outer paddings and the border
        val screenWidth = LocalConfiguration.current.screenWidthDp.dp
        // At a 360dp screen width, (360 - 64) / 3 - 1 gives about 97.7dp per item, so three items
        // plus two 10dp gaps take about 313dp.
        val itemWidth = ((screenWidth - horizontalPadding * 8) / 3) - 1.dp

        // Rows break after three items even when a wider screen would fit more.
        FlowRow(
            modifier = Modifier.padding(vertical = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            maxItemsInEachRow = 3
        ) {
            engines.forEach { item ->
                val isSelected = item == selected
                val backgroundColor = when {
                    isSelected -> item.themeColor
                    else -> AppColors.getColorSwatch7()
                }
                // The border stays 1dp in both states and only turns transparent when selected, so
                // selecting never changes an item's size.
                val borderColor = when {
                    isSelected -> Color.Transparent
                    else -> item.themeColor
                }

                Box(
                    modifier = Modifier
                        .width(itemWidth)
                        .height(36.dp)
                        .background(
                            color = backgroundColor,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = borderColor,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable {
                            // Tapping the already selected item calls onSelect again; nothing here
                            // deselects it.
                            onSelect(item)
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = item.name,
                        modifier = Modifier.align(Alignment.Center),
                        color = when {
                            // A selected item gets swatch 7 text on its theme colour, except when
                            // that colour is swatch 48, where the text stays swatch 40.
                            isSelected && item.themeColor != AppColors.getColorSwatch48() -> AppColors.getColorSwatch7()
                            else -> AppColors.getColorSwatch40()
                        },
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // When nothing is selected, the default description is shown, formatted with 1250.
        Text(
            text = selected?.desc ?: stringResource(R.string.engine_desc_default, 1250),
            color = AppColors.getColorSwatch40(),
            fontSize = 10.sp
        )
    }
}
