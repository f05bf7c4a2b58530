package com.zalvono.securesignin.ui.loginlog

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore once the list is scrolled to within [VISIBLE_THRESHOLD] items of its end. Another
 * call comes only after the list has grown, so each page is asked for once.
 */
abstract class EndlessRecyclerViewScrollListener(
    private val layoutManager: RecyclerView.LayoutManager
) : RecyclerView.OnScrollListener() {
    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = true

    /**
     * page is the number of the page asked for; the first page, loaded before any scrolling, is 0.
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = if (layoutManager is LinearLayoutManager) {
            layoutManager.findLastVisibleItemPosition()
        } else {
            layoutManager.getChildAt(layoutManager.childCount - 1)
                ?.let { layoutManager.getPosition(it) } ?: RecyclerView.NO_POSITION
        }

        // A shrunk list (for example emptied by a refresh) starts the paging over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }
        // The list grew, so the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    /**
     * Forgets the pages asked for, as when the list is reloaded from its first page.
     */
    fun resetState() {
        currentPage = 0
        previousTotalItemCount = 0
        loading = true
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 5
    }
}
