/*
 * Declares the typed binding for the detail action row: it holds the content text view, the
 * divider and the wrapper, keeps the title value for subclasses, and offers inflate and bind
 * factories. Every factory ends in the library's inflateInternal or bind with
 * R.layout.item_auth_detail_action.
 */
package com.zalvono.securesignin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.securesignin.R;

public abstract class ItemAuthDetailActionBinding extends ViewDataBinding {
    @NonNull
    public final TextView content;
    @NonNull
    public final View divider;
    @NonNull
    public final ConstraintLayout itemWrapper;
    /**
     * Holds the title last passed to setTitle; the implementation assigns it there before
     * scheduling a rebind.
     */
    @Bindable
    protected String mTitle;
    /**
     * The views arrive already located by the subclass; _localFieldCount is the number of
     * observable fields the subclass tracks.
     */
    protected ItemAuthDetailActionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView content, View divider, ConstraintLayout itemWrapper) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.divider = divider;
        this.itemWrapper = itemWrapper;
    }
    public abstract void setTitle(@Nullable String Title);
    @Nullable
    public String getTitle() {
        return mTitle;
    }
    @NonNull
    public static ItemAuthDetailActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemAuthDetailActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false the row is not added to root, which then only supplies layout
        // parameters.
        return (ItemAuthDetailActionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_auth_detail_action, root, attachToRoot, component);
    }
    @NonNull
    public static ItemAuthDetailActionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemAuthDetailActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the row gets no layout parameters from a container.
        return (ItemAuthDetailActionBinding)inflateInternal(inflater, R.layout.item_auth_detail_action, null, false, component);
    }
    public static ItemAuthDetailActionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemAuthDetailActionBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view; the layout id tells the library which binding class to
        // build.
        return (ItemAuthDetailActionBinding)bind(component, view, R.layout.item_auth_detail_action);
    }
}
