/*
 * Always returns null, but items[index] is still read, so an out-of-range index throws.
 */
package evnotec.suno.udio.ai.ui.presentation

class NullGridContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }


}
