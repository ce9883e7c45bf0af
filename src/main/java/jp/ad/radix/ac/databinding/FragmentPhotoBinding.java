/*
 * Holds final references to ten views of the fragment_photo layout: a TextView, a GridView, a
 * SwipeRefreshLayout, a Toolbar, a plain View, two LinearLayouts and three ImageButtons. Static
 * factories inflate that layout, or bind an existing root, and return the binding typed as this
 * class. Overloads without a component fill in DataBindingUtil's default component and pass the
 * call on. A subclass such as FragmentPhotoBindingImpl looks up each view and passes it through
 * the protected constructor. After that, callers use the public fields instead of repeated view
 * lookups.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.ad.radix.ac.R;

public abstract class FragmentPhotoBinding extends ViewDataBinding {
    @NonNull
    public final TextView emptyView;
    @NonNull
    public final ImageButton folderMoveBtn;
    @NonNull
    public final GridView itemGrid;
    @NonNull
    public final LinearLayout layout;
    @NonNull
    public final ImageButton mailBtn;
    @NonNull
    public final Toolbar navibar;
    @NonNull
    public final View separator;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final LinearLayout toolbar;
    @NonNull
    public final ImageButton uploadBtn;
    /**
     * Parameters are in field-name order. folderMoveBtn, mailBtn and uploadBtn are all
     * ImageButtons, so passing them in the wrong positions would still compile but leave each
     * field on the wrong view.
     */
    protected FragmentPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView emptyView, ImageButton folderMoveBtn, GridView itemGrid, LinearLayout layout
        , ImageButton mailBtn, Toolbar navibar, View separator, SwipeRefreshLayout swipeRefresh
        , LinearLayout toolbar, ImageButton uploadBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyView = emptyView;
        this.folderMoveBtn = folderMoveBtn;
        this.itemGrid = itemGrid;
        this.layout = layout;
        this.mailBtn = mailBtn;
        this.navibar = navibar;
        this.separator = separator;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.uploadBtn = uploadBtn;
    }
    /**
     * When attachToRoot is true the inflated tree is added to root. Otherwise root only supplies
     * layout parameters.
     */
    @NonNull
    public static FragmentPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentPhotoBinding>inflateInternal(inflater, R.layout.fragment_photo, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and does not attach the tree. The caller must add the root to a
     * container.
     */
    @NonNull
    public static FragmentPhotoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentPhotoBinding>inflateInternal(inflater, R.layout.fragment_photo, null, false, component);
    }
    /**
     * view must be the root of an inflated fragment_photo layout. The overload casts the binding
     * it finds for that view to this type.
     */
    @NonNull
    public static FragmentPhotoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentPhotoBinding)bind(component, view, R.layout.fragment_photo);
    }
}
