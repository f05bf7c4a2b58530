package com.zalvono.securesignin.ui.otp

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.R
import com.zalvono.securesignin.databinding.ItemOtpBinding
import com.zalvono.securesignin.ui.BaseEditableListFragment
import com.zalvono.securesignin.ui.DragSwapRecyclerViewAdapter
import com.zalvono.securesignin.ui.DragSwapRecyclerViewCallback

class OtpAdapter(
    val context: Context,
    private val items: MutableList<OtpItem>,
    private val listener: BaseEditableListFragment.OnListFragmentInteractionListener<OtpItem>?
) : DragSwapRecyclerViewAdapter<OtpAdapter.ViewHolder, OtpItem>(items) {

    private val codeColor = ContextCompat.getColor(context, R.color.primaryColor)
    private val expiringCodeColor = ContextCompat.getColor(context, R.color.errorColor)

    private val onClickListener = View.OnClickListener { v ->
        listener?.onItemClick(v.tag as OtpItem)
    }

    private val onLongClickListener = View.OnLongClickListener { v ->
        listener?.onItemLongClick(v.tag as OtpItem) ?: false
    }

    private val onDeleteClickListener = View.OnClickListener { v ->
        listener?.onItemDeleteClick(v.tag as OtpItem)
    }

    private val onAvatarClickListener = View.OnClickListener { v ->
        listener?.onItemAvatarClick(v.tag as OtpItem)
    }

    private val onEditClickListener = View.OnClickListener { v ->
        listener?.onItemEditClick(v.tag as OtpItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.binding.root.tag = item
        holder.binding.root.setOnClickListener(onClickListener)
        holder.binding.root.setOnLongClickListener(onLongClickListener)

        // The edit controls react only in action mode.
        if (isActionMode()) {
            holder.binding.avatar.tag = item
            holder.binding.avatar.setOnClickListener(onAvatarClickListener)
            holder.binding.editAvatar.tag = item
            holder.binding.editAvatar.setOnClickListener(onAvatarClickListener)
            holder.binding.btnDelete.tag = item
            holder.binding.btnDelete.setOnClickListener(onDeleteClickListener)
            holder.binding.btnEdit.tag = item
            holder.binding.btnEdit.setOnClickListener(onEditClickListener)
            holder.binding.dragHandle.setOnTouchListener { v, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP) v.performClick()
                onStartDrag(holder, event)
            }
        } else {
            holder.binding.avatar.setOnClickListener(null)
            holder.binding.avatar.isClickable = false
            holder.binding.editAvatar.setOnClickListener(null)
            holder.binding.btnDelete.setOnClickListener(null)
            holder.binding.btnEdit.setOnClickListener(null)
            holder.binding.dragHandle.setOnTouchListener(null)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        val parent: ViewGroup,
        val binding: ItemOtpBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_otp,
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root), DragSwapRecyclerViewCallback.ItemTouchHelperViewHolder {

        private val selectableItemBorderlessDrawable by lazy {
            val typedValue = TypedValue()
            parent.context.theme
                .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
            ContextCompat.getDrawable(parent.context, typedValue.resourceId)
        }

        fun bind(item: OtpItem) {
            binding.isActionMode = isActionMode()
            binding.isDragDisabled = isDragDisabled()
            binding.viewModel = item
            binding.actionBackgroundDrawable = if (isActionMode()) selectableItemBorderlessDrawable else null
            // The code turns to the error colour for its last 5 seconds.
            val secondsLeft = item.progress * item.otpData.period / 100
            binding.stateColorRes = if (secondsLeft < 5) expiringCodeColor else codeColor
            binding.executePendingBindings()
        }

        override fun onItemSelected() {
            binding.isSelected = true
        }

        override fun onItemClear() {
            binding.isSelected = false
        }
    }
}
