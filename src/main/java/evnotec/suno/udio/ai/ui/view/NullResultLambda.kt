/*
 * Shared single function that ignores its argument and always returns null.
 */
package evnotec.suno.udio.ai.ui.view

object NullResultLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
