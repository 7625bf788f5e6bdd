/*
 * Maps a list position to a value by running the transform on that element; out-of-range positions
 * throw.
 */
package evnotec.suno.udio.ai.ui.view

class IndexedItemMapper<T, R : Any>(
    private val transform: (T) -> R,
    private val items: List<T>
) : Function1<Int, R> {
    override fun invoke(index: Int): R {
        val item = items[index]
        return transform(item)
    }
}
