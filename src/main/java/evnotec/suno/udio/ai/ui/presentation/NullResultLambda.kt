/*
 * Holds a private lambda that ignores its single argument and always returns null.
 */
package evnotec.suno.udio.ai.ui.presentation

private val NullResultLambda = { _: Any? -> null }
