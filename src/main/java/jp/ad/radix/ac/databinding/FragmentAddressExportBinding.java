/*
 * Exposes the views of fragment_address_export as final fields and offers static ways to obtain
 * them. The inflate and bind overloads without a component fetch DataBindingUtil's default one and
 * forward to the deprecated overloads, which hand the layout id to ViewDataBinding. That runtime
 * creates the concrete FragmentAddressExportBindingImpl, which fills a slot array from the view
 * tree and passes each entry to the protected constructor. Every field is therefore set before any
 * factory returns, and none changes afterwards.
 */
package jp.ad.radix.ac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.ad.radix.ac.R;

/**
 * Holds the views of fragment_address_export that have ids: a normal and a search pair of
 * bars around the pull-to-refresh address list.
 */
public abstract class FragmentAddressExportBinding extends ViewDataBinding {
    /**
     * Filled from slot 11, the last id in the layout.
     */
    @NonNull
    public final Button cancelBtn;
    /**
     * Filled from slot 9, between refreshBtn and toolbarSearch.
     */
    @NonNull
    public final Button downloadBtn;
    /**
     * The root view from slot 0, which is matched by its tag rather than by an id.
     */
    @NonNull
    public final LinearLayout layout;
    /**
     * Filled from slot 5, right after swipeRefreshLayout at slot 4.
     */
    @NonNull
    public final ListView listView;
    @NonNull
    public final Toolbar navibar;
    /**
     * Spelled as in its R.id, because the field name follows the id, so renaming one means
     * renaming the other.
     */
    @NonNull
    public final Toolbar navibarSerach;
    @NonNull
    public final Button refreshBtn;
    @NonNull
    public final Button searchBtn;
    @NonNull
    public final EditText searchEdit;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final LinearLayout toolbar;
    /**
     * Filled from slot 10, while the plain toolbar comes from slot 6.
     */
    @NonNull
    public final LinearLayout toolbarSearch;
    /**
     * Parameters are in alphabetical field order. The Buttons, Toolbars and LinearLayouts share
     * types, so passing them out of order compiles but wires the wrong view.
     */
    protected FragmentAddressExportBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button cancelBtn, Button downloadBtn, LinearLayout layout, ListView listView
        , Toolbar navibar, Toolbar navibarSerach, Button refreshBtn, Button searchBtn
        , EditText searchEdit, SwipeRefreshLayout swipeRefreshLayout, LinearLayout toolbar
        , LinearLayout toolbarSearch) {
        // ViewDataBinding is set up before the fields; the Impl passes 0 here because the layout
        // has no observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelBtn = cancelBtn;
        this.downloadBtn = downloadBtn;
        this.layout = layout;
        this.listView = listView;
        this.navibar = navibar;
        this.navibarSerach = navibarSerach;
        this.refreshBtn = refreshBtn;
        this.searchBtn = searchBtn;
        this.searchEdit = searchEdit;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolbar = toolbar;
        this.toolbarSearch = toolbarSearch;
    }
    /**
     * Uses DataBindingUtil's default component; when attachToRoot is true, the new view is added
     * to root.
     */
    @NonNull
    public static FragmentAddressExportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddressExportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // ViewDataBinding resolves the concrete class from the layout id; the type argument only
        // sets the return type.
        return ViewDataBinding.<FragmentAddressExportBinding>inflateInternal(inflater, R.layout.fragment_address_export, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the view is returned unattached.
     */
    @NonNull
    public static FragmentAddressExportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddressExportBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentAddressExportBinding>inflateInternal(inflater, R.layout.fragment_address_export, null, false, component);
    }
    @NonNull
    public static FragmentAddressExportBinding bind(@NonNull View view) {
        // Uses DataBindingUtil's default component, as the inflate overloads do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddressExportBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_address_export for the cast to hold.
        return (FragmentAddressExportBinding)bind(component, view, R.layout.fragment_address_export);
    }
}
