/*
 * Declares typed handles for the fragment_myfolder views: a header text, a grid of items, a
 * SwipeRefreshLayout, the TextView emptyView, a search field and the buttons of every bar. A
 * subclass hands each view to the constructor once, and the final fields keep those references for
 * the binding's life, so callers never look views up by id. Instances come from the inflate
 * overloads, which pass R.layout.fragment_myfolder to the library with the default component, or
 * from the bind overloads on a root that is already inflated.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.ad.radix.ac.R;

/**
 * Holds the views of fragment_myfolder that have ids: four navigation bars and four bottom
 * bars (normal, edit, search, paste), of which MyFolderVC shows one pair at a time.
 */
public abstract class FragmentMyfolderBinding extends ViewDataBinding {
    /**
     * addFolder2Btn and addFolderBtn are distinct ImageButtons, so a listener set on one does not
     * reach the other.
     */
    @NonNull
    public final ImageButton addFolder2Btn;
    @NonNull
    public final ImageButton addFolderBtn;
    @NonNull
    public final ImageButton cancelBtn;
    @NonNull
    public final ImageButton closeBtn;
    @NonNull
    public final ImageButton copyBtn;
    @NonNull
    public final ImageButton deleteBtn;
    @NonNull
    public final TextView emptyView;
    @NonNull
    public final ImageButton folderMoveBtn;
    @NonNull
    public final TextView headerTxt;
    @NonNull
    public final ImageButton homeBtn;
    @NonNull
    public final GridView itemGrid;
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final Toolbar navibar;
    @NonNull
    public final Toolbar navibarEdit;
    @NonNull
    public final Toolbar navibarPeast;
    @NonNull
    public final Toolbar navibarSearch;
    @NonNull
    public final ImageButton otherBtn;
    @NonNull
    public final ImageButton peastBtn;
    @NonNull
    public final ImageButton renameBtn;
    @NonNull
    public final ImageButton searchBtn;
    @NonNull
    public final EditText searchEdit;
    /**
     * Typed as plain View, so any widget class in the layout matches, and only View methods are
     * available without a cast.
     */
    @NonNull
    public final View separator;
    /**
     * Needs the androidx swiperefreshlayout library at runtime, as the import shows.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final LinearLayout toolbar;
    @NonNull
    public final LinearLayout toolbarEdit;
    @NonNull
    public final LinearLayout toolbarPeast;
    @NonNull
    public final LinearLayout toolbarSearch;
    @NonNull
    public final ImageButton uploadBtn;
    /**
     * Parameters are in alphabetical field order, the order FragmentMyfolderBindingImpl passes
     * its casts in. Most are ImageButtons, Toolbars or LinearLayouts, so a swap still compiles but
     * wires the wrong view.
     */
    protected FragmentMyfolderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton addFolder2Btn, ImageButton addFolderBtn, ImageButton cancelBtn
        , ImageButton closeBtn, ImageButton copyBtn, ImageButton deleteBtn, TextView emptyView
        , ImageButton folderMoveBtn, TextView headerTxt, ImageButton homeBtn, GridView itemGrid
        , LinearLayout layout, Toolbar navibar, Toolbar navibarEdit, Toolbar navibarPeast
        , Toolbar navibarSearch, ImageButton otherBtn, ImageButton peastBtn, ImageButton renameBtn
        , ImageButton searchBtn, EditText searchEdit, View separator
        , SwipeRefreshLayout swipeRefresh, LinearLayout toolbar, LinearLayout toolbarEdit
        , LinearLayout toolbarPeast, LinearLayout toolbarSearch, ImageButton uploadBtn) {
        // _localFieldCount is the number of observable fields the subclass registers, and it is
        // passed straight to the base class.
        super(_bindingComponent, _root, _localFieldCount);
        // Each parameter is stored in the field of the same name. When adding a view, add it to
        // the field list, the parameter list and this block together.
        this.addFolder2Btn = addFolder2Btn;
        this.addFolderBtn = addFolderBtn;
        this.cancelBtn = cancelBtn;
        this.closeBtn = closeBtn;
        this.copyBtn = copyBtn;
        this.deleteBtn = deleteBtn;
        this.emptyView = emptyView;
        this.folderMoveBtn = folderMoveBtn;
        this.headerTxt = headerTxt;
        this.homeBtn = homeBtn;
        // itemGrid is a GridView, so its items come from an adapter set by the caller; this
        // binding sets none.
        this.itemGrid = itemGrid;
        this.layout = layout;
        this.navibar = navibar;
        this.navibarEdit = navibarEdit;
        this.navibarPeast = navibarPeast;
        this.navibarSearch = navibarSearch;
        this.otherBtn = otherBtn;
        this.peastBtn = peastBtn;
        this.renameBtn = renameBtn;
        this.searchBtn = searchBtn;
        this.searchEdit = searchEdit;
        this.separator = separator;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.toolbarEdit = toolbarEdit;
        this.toolbarPeast = toolbarPeast;
        this.toolbarSearch = toolbarSearch;
        this.uploadBtn = uploadBtn;
    }
    @NonNull
    public static FragmentMyfolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards DataBindingUtil's default component, which is null unless the app set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMyfolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root still supplies layout parameters for the inflated view but
        // does not receive it as a child.
        return ViewDataBinding.<FragmentMyfolderBinding>inflateInternal(inflater, R.layout.fragment_myfolder, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentMyfolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMyfolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the root gets no layout parameters from a container and the
        // caller must add it to one.
        return ViewDataBinding.<FragmentMyfolderBinding>inflateInternal(inflater, R.layout.fragment_myfolder, null, false, component);
    }
    @NonNull
    public static FragmentMyfolderBinding bind(@NonNull View view) {
        // A view that already carries a binding gets that same instance back from DataBindingUtil
        // rather than a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMyfolderBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_myfolder for the cast to hold.
        return (FragmentMyfolderBinding)bind(component, view, R.layout.fragment_myfolder);
    }
}
