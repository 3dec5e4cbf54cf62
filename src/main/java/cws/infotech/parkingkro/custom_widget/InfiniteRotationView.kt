/*
 * Wraps a horizontal, page-snapping RecyclerView so that it appears to loop, and can move it
 * forward on a timer. Call setAdapter first. It attaches the layout manager and snap helper. When
 * there is more than one item, it also adds a scroll listener that moves the list between edge and
 * inner positions, and that cancels the timer when the user starts dragging. autoScroll starts an
 * Rx interval whose ticks become smooth scrolls on the main thread. The shared Disposable keeps
 * only one timer running, and stopAutoScroll or a drag ends it.
 */
package cws.infotech.parkingkro.custom_widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.RelativeLayout
import butterknife.BindView
import butterknife.ButterKnife
import cws.infotech.parkingkro.R
import cws.infotech.parkingkro.adapter.ExeclusiveOfferRecyclerViewAdapter
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class InfiniteRotationView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    @BindView(R.id.recyclerView_horizontalList)
    internal lateinit var recyclerView: RecyclerView
    private lateinit var onScrollListener: OnScrollListener
    private val layoutManager: LinearLayoutManager
    /**
     * Holds the running auto-scroll subscription, or null before autoScroll is first called. Both
     * the drag callback and stopAutoScroll cancel it.
     */
    private var dispose: Disposable? = null

    init {
        val view = inflate(context, R.layout.view_infinite_rotation, this)
        ButterKnife.bind(this, view)
        recyclerView = view.findViewById(R.id.recyclerView_horizontalList)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setAdapter(adapter: ExeclusiveOfferRecyclerViewAdapter) {

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        val mSnapHelper = PagerSnapHelper()
        mSnapHelper.attachToRecyclerView(recyclerView)
        if (adapter.itemCount > 1) {
            onScrollListener = OnScrollListener(adapter.itemCount, layoutManager) { state ->
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dispose?.dispose()
                }
            }
            recyclerView.addOnScrollListener(onScrollListener)
            // Starts on position 1, so there is an item to the left and a backwards swipe reaches
            // position 0, which then wraps.
            recyclerView.scrollToPosition(1)
        }
    }

    //condition to check whether auto scrolling is not getting overlaped
    fun autoScroll(listSize: Int, intervalInMillis: Long) {
        if (dispose != null && dispose?.isDisposed == false) return
        // The first tick comes after one interval, and listSize must be non-zero for the modulo.
        // With listSize 3, ticks 0, 1, 2, 3 map to 1, 2, 3, 1, so the list scrolls to positions 2,
        // 3, 4, 2.
        dispose = Flowable.interval(intervalInMillis, TimeUnit.MILLISECONDS).map { i ->
            i % listSize + 1
        }.observeOn(AndroidSchedulers.mainThread()).subscribe { i -> recyclerView.smoothScrollToPosition((i + 1).toInt()) }
    }

    fun stopAutoScroll() {
        dispose?.dispose()
    }

    class OnScrollListener(val itemCount: Int, val layoutManager: LinearLayoutManager, val stateChanged: (Int) -> Unit) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val index = layoutManager.findFirstVisibleItemPosition()
            // With itemCount 5, a first visible index of 4 or 8 jumps back to 1, and index 0 jumps
            // to 4. With itemCount 2, every index above 0 jumps to 1.
            if (index > 0 && index % (itemCount - 1) == 0) {
                recyclerView.scrollToPosition(1)
            } else if (index == 0) {
                recyclerView.scrollToPosition(itemCount - 1)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Passes every state change on; setAdapter's callback only reacts to dragging.
            stateChanged(newState)
        }
    }

}
