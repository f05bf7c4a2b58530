/*
 * Gives typed fields for one tutorial slide laid out by view_tutorial_slide: a title text, a
 * description text and an image. Static inflate overloads build a new view tree, and bind wraps
 * one that already exists. All of them end in the library call with R.layout.view_tutorial_slide,
 * and the plain overloads supply the default component. Each field is final and is set once by the
 * subclass the library constructs.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

/**
 * Abstract; the layout's subclass fills the three views through the protected constructor.
 */
public abstract class ViewTutorialSlideBinding extends ViewDataBinding {

    @NonNull
    public final TextView descText;

    @NonNull
    public final ImageView figure;

    @NonNull
    public final TextView titleText;

    /**
     * The arguments are positional (descText, figure, titleText), so swapping the two TextViews
     * would compile but put each text in the wrong field.
     */
    protected ViewTutorialSlideBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView descText, ImageView figure, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.descText = descText;
        this.figure = figure;
        this.titleText = titleText;
    }

    @NonNull
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates one slide, attaching it to root only when attachToRoot is true.
        return ViewDataBinding.<ViewTutorialSlideBinding>inflateInternal(inflater, R.layout.view_tutorial_slide, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewTutorialSlideBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Returns a detached slide view with no parent layout params.
        return ViewDataBinding.<ViewTutorialSlideBinding>inflateInternal(inflater, R.layout.view_tutorial_slide, null, false, bindingComponent);
    }

    @NonNull
    public static ViewTutorialSlideBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewTutorialSlideBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Works only when the binding the library makes for this layout id is a
        // ViewTutorialSlideBinding.
        return (ViewTutorialSlideBinding)bind(bindingComponent, view, R.layout.view_tutorial_slide);
    }
}
