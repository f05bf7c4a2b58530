/*
 * Builds a full-window popup action sheet that shows as a bottom sheet on phones and as a floating
 * card beside an anchor view on tablets. Construction branches on device type: phones get a hide
 * callback and slide animations, while tablets register a configuration receiver that `onDismiss`
 * unregisters. `showPopupWindow` stores the anchor, and after the first layout pass `onBeforeShow`
 * places the tablet card and sets animations that start at the anchor. Subclasses fill the sheet
 * through the protected add methods, which append generated views to the two button groups of the
 * `action_sheet` layout.
 */
package com.zalvono.sylibx.synoactionsheet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalvono.core.R
import com.zalvono.sylibx.synoactionsheet.util.AnimationUtil
import com.zalvono.sylibx.synoactionsheet.util.DeviceUtil
import com.zalvono.sylibx.synoactionsheet.util.ViewUtil

import razerdp.basepopup.BasePopupWindow

/**
 * The window spans the whole screen in both directions, so the root content view works as a
 * backdrop around the visible sheet.
 */
abstract class BaseSynoActionSheet(context: Context) : BasePopupWindow(context, MATCH_PARENT, MATCH_PARENT) {
    /**
     * Gap in pixels between the anchor and the tablet card, set to 8dp in init.
     */
    private var mOffsetToAnchor = 0F
    private var mRestingElevation = 0F
    /**
     * Set by the anchor overload of `showPopupWindow` and read once layout completes; while null,
     * tablet positioning is skipped.
     */
    private var mAnchorView: View? = null

    /**
     * Non-null only on tablets, from construction until the first `onDismiss`.
     */
    private var mOrientationChangedReceiver: BroadcastReceiver? = null

    /**
     * Runs once per instance during construction, so the device branch and receiver registration
     * are not repeated on later shows.
     */
    init {
        init()
    }

    override fun showPopupWindow(anchorView: View) {
        // Stored before the super call so it is already set when the layout listener calls
        // `onBeforeShow`.
        mAnchorView = anchorView
        super.showPopupWindow(anchorView)
    }

    private fun init() {
        context.resources.apply {
            // applyDimension scales by screen density; at density 2.0, 8dp becomes 16px.
            mOffsetToAnchor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, displayMetrics)
            mRestingElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, displayMetrics)
        }

        if (DeviceUtil.isMobile(context)) {
            setScrollViewCallBackOnPhone()
            setAnimationForMobile()
        } else {
            setupOrientationChangedReceiverOnTablet()
        }
    }

    private fun setScrollViewCallBackOnPhone() {
        // The cast below throws ClassCastException unless `action_container` sits directly in a
        // CoordinatorLayout.
        val parent = findViewById<NestedScrollView>(R.id.action_container)

        val coordinatorLayoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = coordinatorLayoutParams.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging the sheet fully down hides it, and the popup is then closed so it
                    // does not stay open with nothing visible.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss(false)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
    }

    private fun setupOrientationChangedReceiverOnTablet() {
        // Orientation is captured once here, and each broadcast compares the current configuration
        // against it.
        val orientation = context.resources.configuration.orientation
        mOrientationChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // ACTION_CONFIGURATION_CHANGED fires for any configuration change, such as locale;
                // only a change away from the captured orientation dismisses.
                if (orientation != this@BaseSynoActionSheet.context.resources.configuration.orientation) {
                    dismiss()
                }
            }
        }
        // Registered on the popup's context and kept in the field so `onDismiss` can unregister
        // exactly this receiver.
        context.registerReceiver(mOrientationChangedReceiver, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.action_sheet)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        // must remove onGlobalLayoutListener after use, avoiding duplicate calls
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs after the views are measured, so `setupDisplayConfigForTablets` reads real
            // measuredWidth and measuredHeight values instead of zero.
            override fun onGlobalLayout() {
                onBeforeShow()
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // The root covers the whole screen, so a tap that reaches it dismisses the sheet.
        contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@BaseSynoActionSheet.dismiss()
            }
        })
    }

    override fun onCreateAnimateView(): View? {
        // Phones animate the bottom-sheet container and tablets animate the floating card.
        return if (DeviceUtil.isMobile(context)) findViewById(R.id.action_container) else findViewById(R.id.popup_content)
    }

    override fun onCreateShowAnimation(): Animation? {
        // Tablets return null here; their animations are set later in `setAnimationForTablet`,
        // once the anchor's position is known.
        return if (DeviceUtil.isMobile(context)) AnimationUtil.getMediumPopupShowForMobile() else null
    }

    override fun onCreateDismissAnimation(): Animation? {
        return if (DeviceUtil.isMobile(context)) AnimationUtil.getMediumPopupExitForMobile() else null
    }

    override fun onDismiss() {
        // Phones never register a receiver. Clearing the field stops a second dismiss from
        // unregistering again, which Android rejects with IllegalArgumentException.
        if (mOrientationChangedReceiver != null) {
            context.unregisterReceiver(mOrientationChangedReceiver)
            mOrientationChangedReceiver = null
        }

        super.onDismiss()
    }

    /**
     * Must call after popupView has done, or else the view has not yet been drawn.
     * For mobile, use bottom sheet; for tablet, position the popup next to the anchor view.
     */
    private fun onBeforeShow() {
        // Copied into a local so the null check smart-casts it for the call below.
        val offsetView = mAnchorView

        if (DeviceUtil.isTablet(context) && offsetView != null) {
            setupDisplayConfigForTablets(offsetView)
        }
    }

    private fun setupDisplayConfigForTablets(v: View) {
        if (DeviceUtil.isMobile(context))
            return

        val offset = IntArray(2)
        // Fills offset with the anchor's top-left corner in screen coordinates.
        v.getLocationOnScreen(offset)
        var specificX = 0F + offset[0]
        var specificY = 0F + offset[1]

        val targetView = findViewById<View>(R.id.popup_content)
        val width = targetView.measuredWidth
        val height = targetView.measuredHeight

        // rightX and rightY mark the anchor's bottom-right corner.
        val rightX = specificX + v.width
        val rightY = specificY + v.height

        // Example: anchor x 600, width 100, so rightX is 700; with a card width of 300, 700 - 300
        // > 0, and at a 16px gap the card's x becomes 700 - 300 - 16 = 384, right-aligned under
        // the anchor. A narrower rightX puts the card at the anchor's left edge plus the gap.
        val needToReverseX = rightX - width > 0

        specificX = if (needToReverseX) {
            rightX - width - mOffsetToAnchor
        } else {
            offset[0] + mOffsetToAnchor
        }

        // Example: anchor top 1000, height 50, card height 400, screen height 1200; 1050 + 400 >
        // 1200, so the card goes above at 1000 - 400 - 16 = 584. Otherwise it sits just below the
        // anchor.
        specificY = if (rightY + height > DeviceUtil.getScreenHeight(context)) {
            offset[1] - height - mOffsetToAnchor
        } else {
            rightY + mOffsetToAnchor
        }

        targetView.x = specificX
        targetView.y = specificY

        // By this check, elevation is applied only on API levels above Lollipop (21).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            targetView.elevation = mRestingElevation
        }

        // Called after positioning so the animations start from the anchor's bottom-right corner.
        setAnimationForTablet(rightX, rightY)
    }

    private fun setAnimationForTablet(rightX: Float, rightY: Float) {
        if (DeviceUtil.isTablet(context)) {
            showAnimation = AnimationUtil.getMediumPopupShowForTablets(rightX, rightY)
            dismissAnimation = AnimationUtil.getMediumPopupExitForTablets(rightX, rightY)
        }
    }

    private fun setAnimationForMobile() {
        if (DeviceUtil.isMobile(context)) {
            // Set during construction so phone instances have both animations before the first
            // show.
            showAnimation = AnimationUtil.getMediumPopupShowForMobile()
            dismissAnimation = AnimationUtil.getMediumPopupExitForMobile()
        }
    }

    /**
     * calculate the Y-coordinate to show popup view
     */
    private fun calculateOffsetY(anchorViewY: Int, anchorViewHeight: Int, popupViewMeasuredHeight: Int): Float {
        val screenHeight = DeviceUtil.getScreenHeight(context)
        var result: Float

        result = anchorViewY - mOffsetToAnchor

        if (isShowFromBottom(anchorViewY, popupViewMeasuredHeight)) {
            result = when {
                anchorViewY + anchorViewHeight + mOffsetToAnchor + mRestingElevation > screenHeight
                    .toFloat() -> screenHeight - mRestingElevation - popupViewMeasuredHeight
                else -> anchorViewY + anchorViewHeight + mOffsetToAnchor - popupViewMeasuredHeight
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            result -= ViewUtil.getStatusBarHeight(context).toFloat()
        }

        return result
    }

    private fun isShowFromBottom(anchorViewY: Int, popupViewMeasuredHeight: Int): Boolean {
        return DeviceUtil.getScreenHeight(context) < anchorViewY - mOffsetToAnchor + popupViewMeasuredHeight + mRestingElevation
    }

    private fun isOverWidth(anchorViewX: Int): Boolean {
        return anchorViewX - mOffsetToAnchor + mRestingElevation + width > DeviceUtil.getScreenWidth(context)
    }


    protected fun addDividerInTextButton() {
        // Appends at the end of the text group, so call order with `addTextButtonBlock` decides
        // where the divider falls.
        val parent = findViewById<LinearLayout>(R.id.text_button_group_parent)
        LayoutInflater.from(context).inflate(R.layout.item_divider_over_light, parent)
    }

    protected fun addImageButtonBlock(imageButton: SynoActionSheet.ImageButton) {
        val parent = findViewById<LinearLayout>(R.id.image_button_group_parent)

        // Zero width with weight 1 splits the row evenly, so three image buttons each get one
        // third.
        val itemLayout = LinearLayout(context)
        itemLayout.orientation = LinearLayout.VERTICAL
        itemLayout.layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT).apply {
            weight = 1F
        }
        if (imageButton.onClickListener != null) {
            itemLayout.setOnClickListener(imageButton.onClickListener)
        }

        val buttonImage = ImageView(context)
        val imageSize = ViewUtil.convertDpToPixel(40F, context)
        buttonImage.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // Only the drawable is taken from the button's imageView; no other settings of that view
        // carry over.
        if (imageButton.imageView.drawable != null) {
            buttonImage.setImageDrawable(imageButton.imageView.drawable)
        }
        // isDisable is inverted because the views use the opposite, enabled flag.
        buttonImage.isEnabled = !imageButton.isDisable
        itemLayout.addView(buttonImage)

        val buttonText = TextView(context)
        buttonText.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            setMargins(0, ViewUtil.convertDpToPixel(4F, context), 0, 0)
            gravity = Gravity.CENTER_HORIZONTAL
        }

        buttonText.maxLines = 3
        // valueOf("END") gives TruncateAt.END, so text past three lines ends in an ellipsis.
        buttonText.ellipsize = TextUtils.TruncateAt.valueOf("END")
        buttonText.text = imageButton.text
        buttonText.isEnabled = !imageButton.isDisable
        buttonText.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // setTextAppearance(Int) exists only from API 23; older releases need the context
        // overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buttonText.setTextAppearance(context, R.style.fontBlueSecondary)
        } else {
            buttonText.setTextAppearance(R.style.fontBlueSecondary)
        }
        itemLayout.addView(buttonText)

        parent.addView(itemLayout)
    }

    protected fun addTextButtonBlock(textButton: SynoActionSheet.TextButton) {
        val parent = findViewById<LinearLayout>(R.id.text_button_group_parent)

        val buttonText = TextView(context)
        // Each text button is a fixed 50dp row spanning the width, less 16dp margins on both
        // sides.
        buttonText.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, ViewUtil.convertDpToPixel(50F, context)).apply {
            setMargins(ViewUtil.convertDpToPixel(16F, context), 0, ViewUtil.convertDpToPixel(16F, context), 0)
        }
        buttonText.text = textButton.text
        buttonText.gravity = Gravity.CENTER_VERTICAL

        if (textButton.onClickListener != null) {
            buttonText.setOnClickListener(textButton.onClickListener)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buttonText.setTextAppearance(context, textButton.textAppearanceStyleId)
        } else {
            buttonText.setTextAppearance(textButton.textAppearanceStyleId)
        }
        // A disabled view does not deliver clicks, so the listener above stays silent while
        // isDisable is true.
        buttonText.isEnabled = !textButton.isDisable
        parent.addView(buttonText)
    }
}
