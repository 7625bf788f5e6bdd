/*
 * Adapts a span function that also takes the item into the (scope, index) form a lazy grid
 * expects, by looking up the item in items by index.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridItemSpanLambda(
    private val content: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(
        span: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return content(span, index, items[index])
    }


}
