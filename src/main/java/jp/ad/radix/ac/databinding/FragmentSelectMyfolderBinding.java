/*
 * Holds final references to nine views of the fragment_select_myfolder layout: a root
 * LinearLayout, a Toolbar, a GridView, two TextViews, two ImageButtons, a plain View and an inner
 * LinearLayout. The static factories inflate that layout or bind a root that is already inflated.
 * Those without a component argument use DataBindingUtil's default component and call the
 * deprecated overload. A subclass such as FragmentSelectMyfolderBindingImpl finds each view and
 * passes it to the protected constructor.
 */
package jp.ad.radix.ac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.ad.radix.ac.R;

public abstract class FragmentSelectMyfolderBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton cancelBtn;
    @NonNull
    public final TextView emptyView;
    @NonNull
    public final TextView headerTxt;
    @NonNull
    public final GridView itemGrid;
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final Toolbar navibar;
    @NonNull
    public final View separator;
    @NonNull
    public final ImageButton space;
    @NonNull
    public final LinearLayout toolbar;
    /**
     * Parameters are in field-name order. emptyView and headerTxt share TextView, and cancelBtn
     * and space share ImageButton. A swap within either pair compiles but leaves the fields on the
     * wrong views.
     */
    protected FragmentSelectMyfolderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton cancelBtn, TextView emptyView, TextView headerTxt, GridView itemGrid
        , LinearLayout layout, Toolbar navibar, View separator, ImageButton space
        , LinearLayout toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelBtn = cancelBtn;
        this.emptyView = emptyView;
        this.headerTxt = headerTxt;
        this.itemGrid = itemGrid;
        this.layout = layout;
        this.navibar = navibar;
        this.separator = separator;
        this.space = space;
        this.toolbar = toolbar;
    }
    /**
     * With attachToRoot true the tree joins root. With false, root only provides layout
     * parameters.
     */
    @NonNull
    public static FragmentSelectMyfolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectMyfolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSelectMyfolderBinding>inflateInternal(inflater, R.layout.fragment_select_myfolder, root, attachToRoot, component);
    }
    /**
     * Inflates detached and without a parent, so root-level attributes that need a parent are not
     * applied.
     */
    @NonNull
    public static FragmentSelectMyfolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectMyfolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentSelectMyfolderBinding>inflateInternal(inflater, R.layout.fragment_select_myfolder, null, false, component);
    }
    /**
     * view must be the root of an inflated fragment_select_myfolder layout. The overload casts the
     * binding found for it to this type.
     */
    @NonNull
    public static FragmentSelectMyfolderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectMyfolderBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentSelectMyfolderBinding)bind(component, view, R.layout.fragment_select_myfolder);
    }
}
