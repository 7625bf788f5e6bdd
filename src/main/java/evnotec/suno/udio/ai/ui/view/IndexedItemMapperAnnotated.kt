/*
 * Looks up the element at a position and returns its transformed value; the function type allows
 * null results.
 */
package evnotec.suno.udio.ai.ui.view

class IndexedItemMapperAnnotated<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>
) : Function1<Int, R?> {
    override fun invoke(index: Int): R {
        val item = items.get(index)
        return transform(item)
    }
}
