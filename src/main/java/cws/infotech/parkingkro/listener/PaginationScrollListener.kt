package cws.infotech.parkingkro.listener

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Calls loadMoreItems() when the list is scrolled to its last item, unless a page is loading or
 * the last page has been reached. Written in Kotlin, with functions only, so an object body's
 * `isLoading` / `isLastPage` still mean the enclosing class's own properties.
 */
abstract class PaginationScrollListener(private val mPaginationLayoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun loadMoreItems()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = mPaginationLayoutManager.childCount
        val totalItemCount = mPaginationLayoutManager.itemCount
        val firstVisibleItemPosition = mPaginationLayoutManager.findFirstVisibleItemPosition()
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
            && visibleItemCount + firstVisibleItemPosition >= totalItemCount
        ) {
            loadMoreItems()
        }
    }
}
