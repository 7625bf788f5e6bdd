/*
 * Same shape as IndexedItemContentMapper: it calls content with index and items[index].
 */
package evnotec.suno.udio.ai.ui.presentation

class IndexedItemKeyMapper(
    private val content: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return content(index, items[index])
    }


}
