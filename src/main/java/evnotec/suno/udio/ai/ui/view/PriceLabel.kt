/*
 * Builds the join button's price text from an optional GoodBean. renderLabel needs both an
 * instance and a RowScope receiver.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import evnotec.suno.udio.ai.service.vo.GoodBean
import evnotec.suno.udio.ai.ui.theme.AppColors

/**
 * 仅负责渲染价格文字，不依赖 ViewModel / Navigation。
 */
class PriceLabel(private val bean: GoodBean?) {

    @Composable
    fun RowScope.renderLabel() {
        // A null bean or a null priceDes both fall back to "", so the format string still gets its
        // argument.
        val price = bean?.priceDes ?: ""
        // The price is substituted into the lifetime_join_price format placeholder.
        val text = stringResource(id = R.string.lifetime_join_price, price)

        Text(
            text = text,
            color = AppColors.colorSwatch29,
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp,
        )
    }
}
