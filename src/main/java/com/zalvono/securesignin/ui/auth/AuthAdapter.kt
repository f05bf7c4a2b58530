/*
 * Shows a mutable list of AuthItem entries as RecyclerView rows and passes row, avatar, delete,
 * edit and drag-handle taps to an optional fragment listener. Each view that gets a listener
 * carries its item in its tag, so one shared listener per action reads the tag to find the item.
 * Action mode, from the DragSwapRecyclerViewAdapter base, decides which controls are wired. The
 * ViewHolder pushes item, mode and styling into the data binding, and toggles a selected flag
 * through the drag callback.
 */
package com.zalvono.securesignin.ui.auth

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.databinding.ItemAuthBinding
import com.zalvono.securesignin.ui.BaseEditableListFragment
import com.zalvono.securesignin.ui.DragSwapRecyclerViewAdapter
import com.zalvono.securesignin.ui.DragSwapRecyclerViewCallback

class AuthAdapter(
    val context: Context,
    private val items: MutableList<AuthItem>,
    private val listener: BaseEditableListFragment.OnListFragmentInteractionListener<AuthItem>?
) : DragSwapRecyclerViewAdapter<AuthAdapter.ViewHolder, AuthItem>(items) {

    init {
        // getItemId returns each item's own itemId, so these ids must stay distinct within the
        // list for stable ids to hold.
        setHasStableIds(true)
    }

    private val onClickListener = View.OnClickListener { v ->
        val item = v.tag as AuthItem
        listener?.onItemClick(item)
    }

    private val onLongClickListener = View.OnLongClickListener { v ->
        val item = v.tag as AuthItem
        // With no listener the result is false, so the long press is not consumed.
        listener?.onItemLongClick(item) ?: false
    }

    private val onDeleteClickListener = View.OnClickListener { v ->
        val item = v.tag as AuthItem
        listener?.onItemDeleteClick(item)
    }

    private val onAvatarClickListener = View.OnClickListener { v ->
        val item = v.tag as AuthItem
        listener?.onItemAvatarClick(item)
    }

    private val onEditClickListener = View.OnClickListener { v ->
        val item = v.tag as AuthItem
        listener?.onItemEditClick(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The shared listeners cast v.tag to AuthItem, so the tag must be set on every view that
        // gets one of them.
        holder.binding.root.tag = item
        holder.binding.root.setOnClickListener(onClickListener)
        holder.binding.root.setOnLongClickListener(onLongClickListener)

        // click listeners for these views are only set in action mode
        if (isActionMode()) {
            holder.binding.avatar.tag = item
            holder.binding.avatar.setOnClickListener(onAvatarClickListener)
            holder.binding.editAvatar.tag = item
            holder.binding.editAvatar.setOnClickListener(onAvatarClickListener)
            holder.binding.btnDelete.tag = item
            holder.binding.btnDelete.setOnClickListener(onDeleteClickListener)
            holder.binding.btnEdit.tag = item
            holder.binding.btnEdit.setOnClickListener(onEditClickListener)
            // The touch is handed to onStartDrag, and its result decides whether the event is
            // consumed. On ACTION_UP, performClick reports the touch as a click.
            holder.binding.dragHandle.setOnTouchListener { v, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    v.performClick()
                }
                onStartDrag(holder, event)
            }
        } else {
            // A recycled holder may still carry the avatar listener from an action-mode bind, so
            // it is cleared and the avatar made unclickable.
            holder.binding.avatar.setOnClickListener(null)
            holder.binding.avatar.isClickable = false
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].itemId
    }

    /**
     * Entries are picked by colorId modulo the array length; with 8 colors, colorId 11 uses index
     * 3. If that entry holds no color, getColor falls back to defaultBgColor.
     */
    private val bgColors: TypedArray = context.resources.obtainTypedArray(R.array.account_icon_bg_colors)
    private val defaultBgColor: Int = ContextCompat.getColor(context, R.color.codeColor1)

    inner class ViewHolder(
        val parent: ViewGroup,
        val binding: ItemAuthBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_auth,
            parent,
            false
        )
    ) : RecyclerView.ViewHolder(binding.root), DragSwapRecyclerViewCallback.ItemTouchHelperViewHolder {

        // Resolved from the theme once per holder on first use, then reused on later binds.
        private val selectableItemDrawable by lazy {
            val typedValue = TypedValue()
            parent.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
            ContextCompat.getDrawable(parent.context, typedValue.resourceId)
        }

        private val selectableItemBorderlessDrawable by lazy {
            val typedValue = TypedValue()
            parent.context.theme
                .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
            ContextCompat.getDrawable(parent.context, typedValue.resourceId)
        }

        // Used to show no ripple, both as the row foreground and as the action background outside
        // action mode.
        private val transparentDrawable by lazy {
            ContextCompat.getDrawable(parent.context, R.color.transparent)
        }

        fun bind(item: AuthItem) {
            binding.isActionMode = this@AuthAdapter.isActionMode()
            binding.isDragDisabled = isDragDisabled()
            binding.viewModel = item
            // disable the selectable foreground for account items with error status
            binding.foregroundDrawable =
                if (isActionMode() ||
                    (item.authModel.status == AuthModel.Status.UNREACHABLE ||
                            item.authModel.status == AuthModel.Status.SA_PHONE_VALIDATION_REQUIRED ||
                            item.authModel.status == AuthModel.Status.UNKNOWN)
                ) {
                    transparentDrawable
                } else {
                    selectableItemDrawable
                }
            // Action controls get a borderless ripple only while in action mode.
            binding.actionBackgroundDrawable =
                if (isActionMode()) selectableItemBorderlessDrawable else transparentDrawable
            // Gray-styled items take the offline tint instead of their palette color.
            val tintList = when {
                item.isGrayStyle -> ContextCompat.getColorStateList(context, R.color.offlineBrandColor)
                else -> ColorStateList.valueOf(
                    bgColors.getColor(item.colorId % bgColors.length(), defaultBgColor)
                )
            }
            binding.brandText.backgroundTintList = tintList
            binding.avatar.colorFilter = when {
                // A saturation of 0 draws the avatar in grayscale. The null branch removes a
                // filter left from an earlier gray item on a recycled view.
                item.isGrayStyle -> ColorMatrix().apply { setSaturation(0f) }.let { ColorMatrixColorFilter(it) }
                else -> null
            }
            // Applies the binding variables now rather than on the next frame, so the row is
            // correct as soon as it is shown.
            binding.executePendingBindings()
        }

        override fun onItemSelected() {
            // isSelected stays true from this call until onItemClear, so the layout can style the
            // row for that span.
            binding.isSelected = true
        }

        override fun onItemClear() {
            binding.isSelected = false
        }

        override fun toString(): String {
            // Adds the binding's account value to the default holder string.
            return super.toString() + " '" + binding.account + "'"
        }
    }
}
