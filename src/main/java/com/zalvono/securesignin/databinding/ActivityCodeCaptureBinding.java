/*
 * Holds direct references to the views of the activity_code_capture layout: an app bar with a
 * toolbar, a container, a barcode scanner view and a tips panel with its text and close image.
 * Every inflate overload ends in ViewDataBinding.inflateInternal with that layout id, and every
 * bind overload ends in the base bind. DataBindingUtil's default component is used when none is
 * given. The class is abstract, so callers always receive an instance of a concrete subclass.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zalvono.securesignin.R;

@SuppressWarnings("unused")
public abstract class ActivityCodeCaptureBinding extends ViewDataBinding {
    /**
     * Each view field is final and is assigned exactly once, by the constructor.
     */
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final ConstraintLayout codeCaptureTips;
    @NonNull
    public final ImageView codeCaptureTipsClose;
    @NonNull
    public final TextView codeCaptureTipsText;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final DecoratedBarcodeView zxingBarcodeScanner;
    /**
     * _localFieldCount sizes the base class's table of observed fields. The views arrive already
     * located; this constructor only stores them.
     */
    protected ActivityCodeCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppBarLayout appBarLayout, ConstraintLayout codeCaptureTips, ImageView codeCaptureTipsClose,
        TextView codeCaptureTipsText, ConstraintLayout container, Toolbar toolbar,
        DecoratedBarcodeView zxingBarcodeScanner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.codeCaptureTips = codeCaptureTips;
        this.codeCaptureTipsClose = codeCaptureTipsClose;
        this.codeCaptureTipsText = codeCaptureTipsText;
        this.container = container;
        this.toolbar = toolbar;
        this.zxingBarcodeScanner = zxingBarcodeScanner;
    }
    /**
     * With attachToRoot false, root still supplies layout parameters but the inflated view is not
     * added to it.
     */
    @NonNull
    public static ActivityCodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityCodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityCodeCaptureBinding>inflateInternal(inflater, R.layout.activity_code_capture, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the returned root is unattached and gets no layout parameters
     * from a container.
     */
    @NonNull
    public static ActivityCodeCaptureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityCodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActivityCodeCaptureBinding>inflateInternal(inflater, R.layout.activity_code_capture, null, false, component);
    }
    /**
     * Binds to a view that is already inflated; the cast assumes that view came from
     * activity_code_capture.
     */
    public static ActivityCodeCaptureBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityCodeCaptureBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityCodeCaptureBinding)bind(component, view, R.layout.activity_code_capture);
    }
}
