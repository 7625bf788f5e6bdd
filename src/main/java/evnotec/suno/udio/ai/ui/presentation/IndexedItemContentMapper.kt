/*
 * Binds items to an (index, item) function, so callers pass only the index.
 */
package evnotec.suno.udio.ai.ui.presentation

class IndexedItemContentMapper(
    private val content: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return content(index, items[index])
    }


}
