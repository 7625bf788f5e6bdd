/*
 * Lays out one row or column in which every item is treated as the size of item 0. Each child is
 * placed from a single scroll offset: item i is centred when the offset equals i times that size.
 * Layouts and scrolls rebuild the visible children from scratch in fill, which also hands each
 * child's distance from the centre, in item sizes, to the optional transformer. A LinearSnapHelper
 * settles scrolling on the nearest item, and when scrolling goes idle, select reports a newly
 * centred position. A gesture detector handles taps, and the RecyclerView reference, snap helper
 * and listeners are active only between attach and detach.
 */
package evnotec.suno.udio.ai.ui.layoutmanager

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * A one-line gallery (0 = horizontal, 1 = vertical): the selected item stands in the centre, the
 * others beside it, and scrolling settles on the item nearest the centre. The item listener is
 * told of each item that comes to rest in the centre, and of a tap on the centred item; a tap on
 * another item scrolls it to the centre.
 */
open class GalleryLayoutManager(private val orientation: Int) : RecyclerView.LayoutManager(),
    RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * fraction is (i * itemSize - offset) / itemSize. Example: with itemSize 200 and offset 300,
     * item 1 gets -0.5 and item 2 gets 0.5, while a fully centred item gets 0.
     */
    interface ItemTransformer {
        fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float)
    }

    /**
     * The same callback is used both when an item becomes the centred one and when the centred
     * item is tapped, so the call alone does not tell which happened.
     */
    fun interface OnItemClickListener {
        fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int)
    }

    private var transformer: ItemTransformer? = null
    private var listener: OnItemClickListener? = null
    private var recyclerView: RecyclerView? = null
    private val snapHelper = LinearSnapHelper()
    /**
     * Measured once from item 0 and kept afterwards, even when the item count drops to zero. 0
     * means not measured yet, and the measured value is at least 1, so the divisions in fill
     * cannot divide by zero.
     */
    private var itemSize = 0
    // Scrolled distance: item i is centred when offset == i * itemSize.
    private var offset = 0
    /**
     * Set by scrollToPosition and turned into an offset on the next layout, then cleared.
     */
    private var pendingPosition = RecyclerView.NO_POSITION
    /**
     * The last position reported by select, and NO_POSITION until the first report. Taps compare
     * against it.
     */
    private var currentPosition = RecyclerView.NO_POSITION

    private val horizontal get() = orientation == RecyclerView.HORIZONTAL

    fun setPageTransformer(transformer: ItemTransformer) {
        this.transformer = transformer
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Installs this manager on the RecyclerView if it is not already set, then jumps without
     * animation. The jump takes effect at the next layout, not immediately.
     */
    fun setCurrentPosition(recyclerView: RecyclerView, position: Int) {
        if (recyclerView.layoutManager !== this) recyclerView.layoutManager = this
        scrollToPosition(position)
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT
    )

    override fun canScrollHorizontally() = horizontal

    override fun canScrollVertically() = !horizontal

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no items, all views are recycled and the offset is reset, but itemSize keeps its
        // earlier measurement.
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0
            return
        }
        // Item 0 is measured only to learn the item size and is then scrapped, so fill can reuse
        // that view.
        if (itemSize == 0) {
            val view = recycler.getViewForPosition(0)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            itemSize = max(1, if (horizontal) getDecoratedMeasuredWidth(view) else getDecoratedMeasuredHeight(view))
            detachAndScrapView(view, recycler)
        }
        // Example: a pending position of 3 with itemSize 200 gives an offset of 600.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * itemSize
            pendingPosition = RecyclerView.NO_POSITION
        }
        // Clamping keeps the offset valid after the item count shrinks. Example: with 5 items of
        // 200, the offset is kept between 0 and 800.
        offset = offset.coerceIn(0, (state.itemCount - 1) * itemSize)
        fill(recycler, state.itemCount)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // Posting defers selection until after this layout pass; select itself does nothing while
        // a scroll is in progress.
        recyclerView?.post { select() }
    }

    private fun fill(recycler: RecyclerView.Recycler, itemCount: Int) {
        // Every child is detached first and re-added below, so no view from the previous pass
        // stays placed.
        detachAndScrapAttachedViews(recycler)
        val length = if (horizontal) width else height
        val centre = length / 2
        // The range reaches one item past each half-screen. Example: with length 1000, itemSize
        // 200 and offset 600, from is 0 and to is 6, capped at itemCount - 1.
        val from = max(0, (offset - centre) / itemSize - 1)
        val to = min(itemCount - 1, (offset + centre) / itemSize + 1)
        for (i in from..to) {
            val start = centre - itemSize / 2 + i * itemSize - offset
            // Items that fall wholly outside the visible length are skipped even if they are
            // within the computed range.
            if (start + itemSize < 0 || start > length) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            if (horizontal) {
                // On the cross axis, each item is centred in the remaining space.
                val top = (height - h) / 2
                layoutDecoratedWithMargins(view, start, top, start + w, top + h)
            } else {
                val left = (width - w) / 2
                layoutDecoratedWithMargins(view, left, start, left + w, start + h)
            }
            transformer?.transformItem(this, view, (start + itemSize / 2f - centre) / itemSize)
        }
        // Scrapped views that were not reused in this pass are recycled. The list is copied first,
        // since recycling a scrapped view removes it from scrapList.
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    /**
     * Returns only the distance actually moved after clamping, which tells RecyclerView when an
     * edge was reached. Example: offset 780 with a maximum of 800 and a delta of 50 consumes 20.
     */
    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || delta == 0) return 0
        val target = (offset + delta).coerceIn(0, (state.itemCount - 1) * itemSize)
        val consumed = target - offset
        offset = target
        fill(recycler, state.itemCount)
        return consumed
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler, state)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler, state)

    /**
     * Nothing moves here; the position is stored and applied when the requested layout runs.
     */
    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Brings the item to the centre instead of just into view.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * The direction comes from comparing the target's centred offset with the current offset.
     * Example: target 2 with itemSize 200 is 400, and the current offset is 500, so the direction
     * is -1. Equal values also give -1.
     */
    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        if (childCount == 0) return null
        val direction = if (targetPosition * itemSize > offset) 1f else -1f
        return if (horizontal) PointF(direction, 0f) else PointF(0f, direction)
    }

    // The item nearest the centre becomes the current one once scrolling has stopped.
    private fun select() {
        val rv = recyclerView ?: return
        // Bails out while scrolling, which covers the call posted from onLayoutCompleted during a
        // fling.
        if (rv.scrollState != RecyclerView.SCROLL_STATE_IDLE) return
        // The snap helper picks the child closest to the centre; with no children, nothing is
        // selected.
        val view = snapHelper.findSnapView(this) ?: return
        val position = getPosition(view)
        // Only a change of position is reported, so repeated layouts on the same item do not
        // notify again.
        if (position != currentPosition) {
            currentPosition = position
            listener?.onItemClick(rv, view, position)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) select()
        }
    }

    private var tapListener: RecyclerView.OnItemTouchListener? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        snapHelper.attachToRecyclerView(view)
        view.addOnScrollListener(scrollListener)
        // A tap on the current item goes to the listener. A tap on any other item starts a smooth
        // scroll, and select reports that item once scrolling is idle.
        val detector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val item = view.findChildViewUnder(e.x, e.y) ?: return false
                val position = getPosition(item)
                if (position == currentPosition) {
                    listener?.onItemClick(view, item, position)
                } else {
                    view.smoothScrollToPosition(position)
                }
                return true
            }
        })
        tapListener = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The detector sees each event but returns false, so scrolling and child views
                // still receive the touches.
                detector.onTouchEvent(e)
                return false
            }
        }.also { view.addOnItemTouchListener(it) }
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        // These steps undo everything added in onAttachedToWindow, so a later reattach does not
        // register the listeners twice.
        snapHelper.attachToRecyclerView(null)
        view.removeOnScrollListener(scrollListener)
        tapListener?.let { view.removeOnItemTouchListener(it) }
        recyclerView = null
    }
}
