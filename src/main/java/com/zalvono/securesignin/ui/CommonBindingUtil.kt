package com.zalvono.securesignin.ui

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Binding adapters that the binding classes call for expressions a view has no setter for.
 */
object CommonBindingUtil {
    @JvmStatic
    fun bindRefreshColor(view: SwipeRefreshLayout, color: Int) {
        view.setColorSchemeColors(color)
    }

    /**
     * Hands the action mode to the list's adapter and redraws the rows when it changes, since
     * rows show their edit controls only in action mode.
     */
    @JvmStatic
    fun setActionMode(view: RecyclerView, isActionMode: Boolean) {
        val adapter = view.adapter as? DragSwapRecyclerViewAdapter<*, *> ?: return
        if (adapter.isActionMode() != isActionMode) {
            adapter.setActionMode(isActionMode)
            adapter.notifyDataSetChanged()
        }
    }

    @JvmStatic
    fun isVisible(view: View, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setImageTint(view: ImageView, color: Int) {
        view.imageTintList = ColorStateList.valueOf(color)
    }
}
