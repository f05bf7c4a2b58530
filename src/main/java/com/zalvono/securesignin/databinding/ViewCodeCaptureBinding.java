/*
 * Gives typed, non-null fields for the views of the view_code_capture layout: a barcode camera
 * surface, a custom viewfinder, a status text, four corner images with a Group, four guideline
 * views and several text views. Callers get an instance from one of the static inflate or bind
 * methods. Each of these ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.view_code_capture, and the data binding library then builds the layout-specific
 * subclass that fills the fields. The fields are final and set once in the constructor, so they
 * keep pointing at the same views for the binding's lifetime.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.journeyapps.barcodescanner.BarcodeView;
import com.zalvono.securesignin.R;
import com.zalvono.securesignin.ui.capture.CodeCaptureViewfinderView;

public abstract class ViewCodeCaptureBinding extends ViewDataBinding {

    @NonNull
    public final TextView addOtp;

    @NonNull
    public final TextView addSignIn;

    @NonNull
    public final TextView button;

    /**
     * A ConstraintLayout Group; setting its visibility or elevation applies the same value to
     * every view the Group references.
     */
    @NonNull
    public final Group corners;

    /**
     * The guidelines are typed as plain View, so only the base View API is reachable through these
     * fields.
     */
    @NonNull
    public final View guidelineBottom;

    @NonNull
    public final View guidelineLeft;

    @NonNull
    public final View guidelineRight;

    @NonNull
    public final View guidelineTop;

    @NonNull
    public final ImageView leftBottomCorner;

    @NonNull
    public final ImageView leftTopCorner;

    @NonNull
    public final TextView orText;

    @NonNull
    public final ImageView rightBottomCorner;

    @NonNull
    public final ImageView rightTopCorner;

    @NonNull
    public final ConstraintLayout viewCodeCaptureCenter;

    @NonNull
    public final View viewFinderAnchor;

    /**
     * BarcodeView from the ZXing Android Embedded library, which shows the camera preview and
     * decodes barcodes from it.
     */
    @NonNull
    public final BarcodeView zxingBarcodeSurface;

    @NonNull
    public final TextView zxingStatusView;

    /**
     * The app's own viewfinder view from its ui.capture package, drawn alongside the barcode
     * surface.
     */
    @NonNull
    public final CodeCaptureViewfinderView zxingViewfinderView;

    /**
     * Parameters are positional, and a subclass must pass the views in exactly this order, or each
     * field gets the wrong view (or a ClassCastException).
     */
    protected ViewCodeCaptureBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView addOtp, TextView addSignIn, TextView button, Group corners,
            View guidelineBottom, View guidelineLeft, View guidelineRight, View guidelineTop,
            ImageView leftBottomCorner, ImageView leftTopCorner, TextView orText,
            ImageView rightBottomCorner, ImageView rightTopCorner,
            ConstraintLayout viewCodeCaptureCenter, View viewFinderAnchor,
            BarcodeView zxingBarcodeSurface, TextView zxingStatusView,
            CodeCaptureViewfinderView zxingViewfinderView) {
        // _localFieldCount tells the base class how many observable fields this binding tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.addOtp = addOtp;
        this.addSignIn = addSignIn;
        this.button = button;
        this.corners = corners;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineTop = guidelineTop;
        this.leftBottomCorner = leftBottomCorner;
        this.leftTopCorner = leftTopCorner;
        this.orText = orText;
        this.rightBottomCorner = rightBottomCorner;
        this.rightTopCorner = rightTopCorner;
        this.viewCodeCaptureCenter = viewCodeCaptureCenter;
        this.viewFinderAnchor = viewFinderAnchor;
        this.zxingBarcodeSurface = zxingBarcodeSurface;
        this.zxingStatusView = zxingStatusView;
        this.zxingViewfinderView = zxingViewfinderView;
    }

    /**
     * Passing a parent lets the root's layout params be resolved against it; attachToRoot set to
     * true also adds the new view to that parent.
     */
    @NonNull
    public static ViewCodeCaptureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewCodeCaptureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates R.layout.view_code_capture and returns the binding the library creates for it,
        // using the given component instead of the default.
        return ViewDataBinding.<ViewCodeCaptureBinding>inflateInternal(inflater, R.layout.view_code_capture, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewCodeCaptureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewCodeCaptureBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses a null parent and false for attaching, so the view comes back detached and without
        // parent-based layout params.
        return ViewDataBinding.<ViewCodeCaptureBinding>inflateInternal(inflater, R.layout.view_code_capture, null, false, bindingComponent);
    }

    /**
     * For a view tree already inflated from this layout, such as one from an Activity's
     * setContentView or a list item.
     */
    @NonNull
    public static ViewCodeCaptureBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewCodeCaptureBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only when the binding the library makes for this layout id is a
        // ViewCodeCaptureBinding.
        return (ViewCodeCaptureBinding)bind(bindingComponent, view, R.layout.view_code_capture);
    }
}
