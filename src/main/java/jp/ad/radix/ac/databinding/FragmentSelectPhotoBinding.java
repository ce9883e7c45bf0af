/*
 * Holds typed handles to the views of the photo selection layout, plus the static factories that
 * produce them. Every inflate overload ends in inflateInternal with
 * R.layout.fragment_select_photo, and bind wraps a view that is already inflated. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated overloads that
 * take one. The subclass sets the final view fields once, in the constructor, and they never
 * change afterwards.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Abstract because a concrete subclass finds the views and passes them in. Screen code reads the
 * public fields directly; no data variables are declared.
 */
public abstract class FragmentSelectPhotoBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.TextView emptyView;
    @NonNull
    public final android.widget.ImageButton endBtn;
    @NonNull
    public final android.widget.GridView itemGrid;
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final androidx.appcompat.widget.Toolbar navibar;
    @NonNull
    public final android.view.View separator;
    @NonNull
    public final android.widget.ImageButton space;
    @NonNull
    public final android.widget.LinearLayout toolbar;
    /**
     * Parameters come in alphabetical field order, matching the assignments below.
     * _localFieldCount is only forwarded to the base class.
     */
    protected FragmentSelectPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView emptyView
        , android.widget.ImageButton endBtn
        , android.widget.GridView itemGrid
        , android.widget.LinearLayout layout
        , androidx.appcompat.widget.Toolbar navibar
        , android.view.View separator
        , android.widget.ImageButton space
        , android.widget.LinearLayout toolbar
    ) {
        // The base constructor must run before any final field is assigned, as Java requires for
        // super calls.
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyView = emptyView;
        this.endBtn = endBtn;
        this.itemGrid = itemGrid;
        this.layout = layout;
        this.navibar = navibar;
        this.separator = separator;
        this.space = space;
        this.toolbar = toolbar;
    }
    @NonNull
    public static FragmentSelectPhotoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Lets callers inflate without supplying a component; the default one is fetched here.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectPhotoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // As with LayoutInflater, a non-null root with attachToRoot false only supplies layout
        // parameters and does not add the view to it.
        return androidx.databinding.ViewDataBinding.<FragmentSelectPhotoBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_select_photo, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentSelectPhotoBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Goes through the two-argument overload below, so it never attaches to a parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSelectPhotoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Passing a null parent means the root element's layout_ attributes have no container to
        // resolve against until the caller adds the view.
        return androidx.databinding.ViewDataBinding.<FragmentSelectPhotoBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_select_photo, null, false, component);
    }
    public static FragmentSelectPhotoBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSelectPhotoBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id selects the matching binding for the given view. The cast narrows the base
        // return type to this class.
        return (FragmentSelectPhotoBinding)bind(component, view, jp.ad.radix.ac.R.layout.fragment_select_photo);
    }
}
