package com.zalvono.securesignin.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FilterAndDragTest {
    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private class Adapter(val items: MutableList<String>) : DragSwapRecyclerViewAdapter<Holder, String>(items) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(View(parent.context))
        override fun onBindViewHolder(holder: Holder, position: Int) {}
        override fun getItemCount() = items.size
    }

    @Test
    fun onlyNonEmptyQueryCountsAsFiltered() {
        val viewModel = FilterableViewModel()
        assertFalse(viewModel.isFiltered)
        viewModel.queryText.value = ""
        assertFalse(viewModel.isFiltered)
        viewModel.queryText.value = "hub"
        assertTrue(viewModel.isFiltered)
    }

    @Test
    fun dragNeedsActionModeAndEnabledDragAndMovesCallersList() {
        val items = mutableListOf("a", "b", "c")
        val adapter = Adapter(items)
        val recyclerView = RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        DragSwapRecyclerViewAdapter.attachTouchHelper(adapter, recyclerView)
        val holder = adapter.createViewHolder(recyclerView, 0)
        val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)

        assertFalse(adapter.onStartDrag(holder, down))
        adapter.setActionMode(true)
        adapter.isDragDisabled = true
        assertFalse(adapter.onStartDrag(holder, down))
        adapter.isDragDisabled = false
        assertTrue(adapter.onStartDrag(holder, down))

        assertTrue(adapter.onItemMove(0, 1))
        assertFalse(adapter.onItemMove(2, 3))
        assertEquals(listOf("b", "a", "c"), items)
    }
}
