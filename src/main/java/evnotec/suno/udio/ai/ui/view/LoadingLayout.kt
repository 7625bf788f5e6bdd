/*
 * Shows a loading overlay with an icon and an optional message line, inflated into this
 * ConstraintLayout. The message comes from the text XML attribute, setText or showText, and null
 * hides the line rather than showing it empty. The companion functions look up the overlay in a
 * parent by the fixed loadingLayout id, so repeated calls reuse one overlay instead of stacking
 * new ones.
 */
package evnotec.suno.udio.ai.ui.view

import evnotec.suno.udio.ai.R
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import evnotec.suno.udio.ai.ResourceIds

class LoadingLayout @JvmOverloads constructor(
    context : Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var textView : TextView? = null
    private var imageView : ImageView? = null

    init {
        // Inflates with this as root, so the layout's views become children here and the two
        // lookups below can find them.
        inflate(context, R.layout.loadingLayout, this)
        textView = findViewById(R.id.loadingText)
        imageView = findViewById(R.id.loadingImage)

        attrs?.also {
            val a = context.obtainStyledAttributes(it, R.styleable.LoadingLayout)
            val text = a.getString(R.styleable.LoadingLayout_text)
            a.recycle()
            // A missing text attribute gives null here, which hides the text line.
            setText(text)
        }

        setLightStyle()
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun showText(text : CharSequence?) {
        visibility = VISIBLE
        setText(text)
    }

    fun setLightStyle() {
        setBackgroundColor(Color.TRANSPARENT)
        imageView?.setImageResource(R.mipmap.loadingIcon)
    }

    /**
     * Null, the default, sets the text line to GONE so it takes no space; any other value shows
     * it.
     */
    fun setText(text : CharSequence? = null) {
        textView?.also {
            if (text == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = text
            }
        }
    }

    companion object {
        fun removeFromParent(parent : View) {
            if (parent !is ViewGroup) return
            val view = parent.findViewById<LoadingLayout>(R.id.loadingLayout)
            if (view != null) {
                parent.removeView(view)
            }
        }

        fun showResInParent(parent : View, messageRes : Int = R.string.loadingMessage) {
            showInParent(parent, parent.resources.getString(messageRes))
        }

        fun showInParent(parent : View, text : CharSequence?) {
            if (parent !is ViewGroup) return
            var loadingLayout = parent.findViewById<LoadingLayout?>(R.id.loadingLayout)
            // Only the first call for a parent creates and adds an overlay; later calls just
            // update its text and leave its visibility unchanged.
            if (loadingLayout == null) {
                loadingLayout = LoadingLayout(parent.context)
                loadingLayout.id = R.id.loadingLayout
                // MATCH_PARENT both ways lets the overlay cover the parent, and addView appends it
                // after existing children so it draws over them.
                loadingLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                loadingLayout.setText(text)
                parent.addView(loadingLayout)
            } else {
                loadingLayout.setText(text)
            }
        }
    }
}
