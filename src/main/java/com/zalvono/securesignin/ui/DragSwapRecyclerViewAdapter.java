package com.zalvono.securesignin.ui;

import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Adapter base whose rows can be reordered by dragging their handle in action mode. A drag swaps
 * the items in the list given to the constructor, so the caller's list follows the new order.
 */
public abstract class DragSwapRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private final List<T> items;
    private ItemTouchHelper touchHelper;
    private boolean isActionMode = false;
    private boolean isDragDisabled = false;

    public DragSwapRecyclerViewAdapter(List<T> items) {
        this.items = items;
    }

    public static void attachTouchHelper(DragSwapRecyclerViewAdapter<?, ?> adapter, RecyclerView recyclerView) {
        ItemTouchHelper helper = new ItemTouchHelper(new DragSwapRecyclerViewCallback(adapter));
        helper.attachToRecyclerView(recyclerView);
        adapter.touchHelper = helper;
    }

    public boolean isActionMode() {
        return isActionMode;
    }

    /**
     * Rows bind their edit controls only in action mode, so a change redraws every row.
     */
    public void setActionMode(boolean actionMode) {
        if (isActionMode == actionMode) return;
        isActionMode = actionMode;
        notifyDataSetChanged();
    }

    public boolean isDragDisabled() {
        return isDragDisabled;
    }

    public void setDragDisabled(boolean dragDisabled) {
        isDragDisabled = dragDisabled;
    }

    boolean isDragEnabled() {
        return isActionMode && !isDragDisabled;
    }

    /**
     * Called from a drag handle's touch listener; a touch down starts the drag of that row.
     *
     * @return true if the drag started
     */
    public boolean onStartDrag(VH holder, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !isDragEnabled() || touchHelper == null) {
            return false;
        }
        touchHelper.startDrag(holder);
        return true;
    }

    boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= items.size() || toPosition >= items.size()) {
            return false;
        }
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
