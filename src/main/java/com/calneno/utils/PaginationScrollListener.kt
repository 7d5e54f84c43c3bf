package com.calneno.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list's last visible row nears its end, and reports the scroll
 * direction.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    abstract val isLastPage: Boolean
    abstract val isLoading: Boolean

    abstract fun onLoadMore()

    open fun onScrollUp() {}

    open fun onScrollDown() {}

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0) onScrollDown() else if (dy < 0) onScrollUp()

        // Also checked on the zero-scroll call after a layout, so a first page too short to
        // scroll still asks for the next one.
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        if (!isLoading && !isLastPage && totalItemCount > 0 && lastVisibleItem >= totalItemCount - VISIBLE_THRESHOLD) {
            onLoadMore()
        }
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 4
    }
}
