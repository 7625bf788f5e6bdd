/*
 * An image view that spins its drawable endlessly while visible and stops when hidden or detached.
 * The drawable comes from the drawable XML attribute, else a default loading icon. setVisibility
 * and onVisibilityChanged both route to start or stop, and the animating flag keeps a second start
 * from launching a second animator.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import evnotec.suno.udio.ai.ResourceIds

class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        var drawable: Drawable? = null
        attrs?.also {
            val t = context.obtainStyledAttributes(it, R.styleable.LoadingView)
            drawable = t.getDrawable(R.styleable.LoadingView_drawable)
            t.recycle()
        }
        if (drawable == null) {
            setImageResource(R.mipmap.loadingIcon)
        } else {
            setImageDrawable(drawable)
        }
    }

    private var rotationAnimator: ObjectAnimator? = null
    private var animating = false

    private fun startAnimation() {
        // Checks this view's own visibility, so an ancestor becoming visible starts the spin only
        // if this view is itself VISIBLE.
        if (animating || visibility != View.VISIBLE) return
        animating = true
        if (rotationAnimator == null) {
            // One turn from 0 to 359 degrees at constant speed every 1500 ms, repeated without
            // end.
            rotationAnimator = ObjectAnimator.ofFloat(
                this, "rotation", ROTATION_START, ROTATION_END
            ).apply {
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                duration = 1500
                start()
            }
        }
    }

    private fun stopAnimation() {
        rotationAnimator?.cancel()
        // Clearing the animator makes the next start build a fresh one instead of resuming this
        // cancelled one.
        rotationAnimator = null
        animating = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Nothing here restarts the spin on reattach; that waits for a later change to VISIBLE.
        stopAnimation()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    companion object {
        private const val ROTATION_START = 0f
        private const val ROTATION_END = 359f
    }
}
