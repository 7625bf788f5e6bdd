/*
 * Returns an index-to-result function applying transform to items[i]; out-of-range indices throw.
 */
package evnotec.suno.udio.ai.ui.presentation

fun <T, R> ListIndexMapperCopy(transform: (T) -> R, items: List<T>): (Int) -> R = { i -> transform(items[i]) }
