/*
 * Exposes the views of fragment_album as final fields, along with static factories. The overloads
 * without a component pass DataBindingUtil's default one to the deprecated forms, which hand the
 * layout id to ViewDataBinding. The concrete FragmentAlbumBindingImpl then maps the view tree into
 * nine slots and feeds them to the protected constructor, so every field is set once, before the
 * factory returns.
 */
package jp.ad.radix.ac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.ad.radix.ac.R;

/**
 * Holds the views of fragment_album that have ids: a normal and a delete-mode pair of bars
 * around the album grid.
 */
public abstract class FragmentAlbumBinding extends ViewDataBinding {
    /**
     * Filled from slot 6, after delBtn at slot 5.
     */
    @NonNull
    public final Button addBtn;
    /**
     * Filled from slot 5; it comes before addBtn in the layout but after it here.
     */
    @NonNull
    public final Button delBtn;
    /**
     * Filled from slot 8, the last id in the layout.
     */
    @NonNull
    public final Button deleteBtn;
    @NonNull
    public final GridView itemGrid;
    /**
     * The root view from slot 0, which is matched by its tag rather than by an id.
     */
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final Toolbar navibar;
    /**
     * Filled from slot 2, directly after navibar at slot 1.
     */
    @NonNull
    public final Toolbar navibarDelete;
    @NonNull
    public final LinearLayout toolbar;
    /**
     * Filled from slot 7, while toolbar comes from slot 4.
     */
    @NonNull
    public final LinearLayout toolbar2;
    /**
     * Parameters are in alphabetical field order. delBtn, addBtn and deleteBtn are all Buttons,
     * so passing them out of order compiles but wires the wrong button.
     */
    protected FragmentAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button addBtn, Button delBtn, Button deleteBtn, GridView itemGrid, LinearLayout layout
        , Toolbar navibar, Toolbar navibarDelete, LinearLayout toolbar, LinearLayout toolbar2) {
        // ViewDataBinding is set up before the fields; the Impl passes 0 because nothing is
        // observed.
        super(_bindingComponent, _root, _localFieldCount);
        this.addBtn = addBtn;
        this.delBtn = delBtn;
        this.deleteBtn = deleteBtn;
        this.itemGrid = itemGrid;
        this.layout = layout;
        this.navibar = navibar;
        this.navibarDelete = navibarDelete;
        this.toolbar = toolbar;
        this.toolbar2 = toolbar2;
    }
    /**
     * Uses DataBindingUtil's default component; when attachToRoot is true, the new view is added
     * to root.
     */
    @NonNull
    public static FragmentAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentAlbumBinding>inflateInternal(inflater, R.layout.fragment_album, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the view is returned unattached.
     */
    @NonNull
    public static FragmentAlbumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentAlbumBinding>inflateInternal(inflater, R.layout.fragment_album, null, false, component);
    }
    @NonNull
    public static FragmentAlbumBinding bind(@NonNull View view) {
        // Uses DataBindingUtil's default component, as the inflate overloads do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentAlbumBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_album for the cast to hold.
        return (FragmentAlbumBinding)bind(component, view, R.layout.fragment_album);
    }
}
