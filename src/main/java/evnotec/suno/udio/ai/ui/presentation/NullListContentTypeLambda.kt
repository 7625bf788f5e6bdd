/*
 * Same as NullGridContentTypeLambda: it reads items[index], then returns null.
 */
package evnotec.suno.udio.ai.ui.presentation

class NullListContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }


}
