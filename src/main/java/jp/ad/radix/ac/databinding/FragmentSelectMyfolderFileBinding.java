/*
 * Holds final references to thirteen views of the fragment_select_myfolder_file layout. These are
 * two Toolbars, three LinearLayouts, three ImageButtons, two TextViews, a GridView, an EditText
 * and a plain View. Static factories either inflate the layout or attach to a root that is already
 * inflated. Overloads without a component fill in DataBindingUtil's default component and delegate
 * to a deprecated overload that calls the ViewDataBinding helpers. A subclass must look up every
 * view and pass it through the protected constructor. After that the public fields give typed
 * access with no further lookups.
 */
package jp.ad.radix.ac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public abstract class FragmentSelectMyfolderFileBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton cancelBtn;
    @NonNull
    public final TextView emptyView;
    @NonNull
    public final ImageButton endBtn;
    @NonNull
    public final TextView headerTxt;
    @NonNull
    public final GridView itemGrid;
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final Toolbar navibar;
    @NonNull
    public final Toolbar navibarSearch;
    @NonNull
    public final ImageButton searchBtn;
    @NonNull
    public final EditText searchEdit;
    @NonNull
    public final View separator;
    @NonNull
    public final LinearLayout toolbar;
    @NonNull
    public final LinearLayout toolbarSearch;
    /**
     * Parameters are in field-name order, and several share a type: navibar and navibarSearch are
     * Toolbars; cancelBtn, endBtn and searchBtn are ImageButtons; toolbar and toolbarSearch are
     * LinearLayouts. A subclass that passes views in the wrong positions still compiles but binds
     * fields to the wrong views. _localFieldCount sizes the base class's observed-field table.
     */
    protected FragmentSelectMyfolderFileBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton cancelBtn, TextView emptyView, ImageButton endBtn, TextView headerTxt
        , GridView itemGrid, LinearLayout layout, Toolbar navibar, Toolbar navibarSearch
        , ImageButton searchBtn, EditText searchEdit, View separator, LinearLayout toolbar
        , LinearLayout toolbarSearch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelBtn = cancelBtn;
        this.emptyView = emptyView;
        this.endBtn = endBtn;
        this.headerTxt = headerTxt;
        this.itemGrid = itemGrid;
        this.layout = layout;
        this.navibar = navibar;
        this.navibarSearch = navibarSearch;
        this.searchBtn = searchBtn;
        this.searchEdit = searchEdit;
        this.separator = separator;
        this.toolbar = toolbar;
        this.toolbarSearch = toolbarSearch;
    }
    /**
     * root supplies layout parameters. With attachToRoot true the inflated tree is also added to
     * root, and the binding is returned either way.
     */
    @NonNull
    public static FragmentSelectMyfolderFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectMyfolderFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSelectMyfolderFileBinding>inflateInternal(inflater, R.layout.fragment_select_myfolder_file, root, attachToRoot, component);
    }
    /**
     * Uses no parent and does not attach, so the caller must add the returned root view to a
     * container.
     */
    @NonNull
    public static FragmentSelectMyfolderFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectMyfolderFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentSelectMyfolderFileBinding>inflateInternal(inflater, R.layout.fragment_select_myfolder_file, null, false, component);
    }
    /**
     * view must be the root of an inflated fragment_select_myfolder_file layout. The overload
     * casts the binding found for it to this type.
     */
    @NonNull
    public static FragmentSelectMyfolderFileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectMyfolderFileBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentSelectMyfolderFileBinding)bind(component, view, R.layout.fragment_select_myfolder_file);
    }
}
