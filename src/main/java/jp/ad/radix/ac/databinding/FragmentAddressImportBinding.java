/*
 * Exposes the views of fragment_address_import as final fields and provides static factories for
 * them. The overloads without a component pass DataBindingUtil's default one to the deprecated
 * forms, which give the layout id to ViewDataBinding. That runtime builds the concrete
 * FragmentAddressImportBindingImpl, which maps the view tree into a slot array and feeds each slot
 * to the protected constructor. As a result, every field is assigned once, before the factory
 * returns.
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
 * Holds the views of fragment_address_import that have ids: a normal and a search pair of
 * bars around the pull-to-refresh address list.
 */
public abstract class FragmentAddressImportBinding extends ViewDataBinding {
    /**
     * Filled from slot 11, the last id in the layout.
     */
    @NonNull
    public final Button cancelBtn;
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
     * Spelled as in its R.id; the field name follows the id, so both change together.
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
     * Filled from slot 9, yet it comes last here because parameters sort alphabetically.
     */
    @NonNull
    public final Button uploadBtn;
    /**
     * Parameters are in alphabetical field order. The Buttons, Toolbars and LinearLayouts share
     * types, so passing them out of order compiles but wires the wrong view.
     */
    protected FragmentAddressImportBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button cancelBtn, LinearLayout layout, ListView listView, Toolbar navibar
        , Toolbar navibarSerach, Button refreshBtn, Button searchBtn, EditText searchEdit
        , SwipeRefreshLayout swipeRefreshLayout, LinearLayout toolbar, LinearLayout toolbarSearch
        , Button uploadBtn) {
        // ViewDataBinding is set up before the fields; the Impl passes 0 here because nothing is
        // observed.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelBtn = cancelBtn;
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
        this.uploadBtn = uploadBtn;
    }
    /**
     * Uses DataBindingUtil's default component; when attachToRoot is true, the new view is added
     * to root.
     */
    @NonNull
    public static FragmentAddressImportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddressImportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // ViewDataBinding resolves the concrete class from the layout id; the type argument only
        // sets the return type.
        return ViewDataBinding.<FragmentAddressImportBinding>inflateInternal(inflater, R.layout.fragment_address_import, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the view is returned unattached.
     */
    @NonNull
    public static FragmentAddressImportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddressImportBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentAddressImportBinding>inflateInternal(inflater, R.layout.fragment_address_import, null, false, component);
    }
    @NonNull
    public static FragmentAddressImportBinding bind(@NonNull View view) {
        // Uses DataBindingUtil's default component, as the inflate overloads do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAddressImportBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_address_import for the cast to hold.
        return (FragmentAddressImportBinding)bind(component, view, R.layout.fragment_address_import);
    }
}
