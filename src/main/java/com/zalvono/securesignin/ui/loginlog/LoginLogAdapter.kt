/*
 * Binds a list of LoginLogItem rows into RecyclerView views with data binding and passes row taps
 * to an optional listener. The list is read on every count and bind, so its owner changes it and
 * then notifies the adapter. Each bound row's root carries its item as a tag, and one shared click
 * listener reads that tag back. Stable ids come from each item.
 */
package com.zalvono.securesignin.ui.loginlog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.ItemLoginLogBinding

class LoginLogAdapter(
    val context: Context,
    private val items: List<LoginLogItem>,
    private val listener: LoginLogAdapter.OnInteractionListener?
) :
    RecyclerView.Adapter<LoginLogAdapter.ViewHolder>() {
    /**
     * One listener serves every row; the tag set in onBindViewHolder is always a LoginLogItem, so
     * the cast holds.
     */
    private val onClickListener = View.OnClickListener { view ->
        val item = view.tag as LoginLogItem
        listener?.onItemClick(item)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position].let { item ->
            holder.bind(item)
            holder.binding.let {
                it.root.tag = item
                it.root.setOnClickListener(onClickListener)
            }
        }
    }

    /**
     * With stable ids on, each item's id must be unique and must not change while it is in the
     * list.
     */
    override fun getItemId(position: Int) = items[position].getItemId()

    interface OnInteractionListener {
        fun onItemClick(item: LoginLogItem?)
    }

    init {
        setHasStableIds(true)
    }

    /**
     * The default inflates item_login_log without attaching it, since RecyclerView attaches row
     * views itself.
     */
    inner class ViewHolder(
        val parent: ViewGroup,
        val binding: ItemLoginLogBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_login_log,
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LoginLogItem) {
            binding.viewModel = item
            // Applies the item now rather than on the next frame, so a recycled row never briefly
            // shows its old entry.
            binding.executePendingBindings()
        }
    }
}
