/*
 * Declares the binding type for fragment_base_folder, whose only held view is the root
 * LinearLayout. The inflate overloads hand this layout id to the library's inflateInternal, and
 * the bind overloads attach to a root that was inflated elsewhere. Both use the default component
 * unless one is passed in.
 */
package jp.ad.radix.ac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.ad.radix.ac.R;

/**
 * Holds the root of fragment_base_folder, a layout that has no other views with ids.
 */
public abstract class FragmentBaseFolderBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout layout;
    /**
     * The root layout is the only field.
     */
    protected FragmentBaseFolderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout layout) {
        // FragmentBaseFolderBindingImpl passes 0 for _localFieldCount, since it observes no
        // fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
    }
    @NonNull
    public static FragmentBaseFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // getDefaultComponent returns null unless the app registered a default component, so null
        // is the usual value forwarded here.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBaseFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentBaseFolderBinding>inflateInternal(inflater, R.layout.fragment_base_folder, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentBaseFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBaseFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given and attachToRoot is false, so the caller must add the returned root
        // to a container itself.
        return ViewDataBinding.<FragmentBaseFolderBinding>inflateInternal(inflater, R.layout.fragment_base_folder, null, false, component);
    }
    @NonNull
    public static FragmentBaseFolderBinding bind(@NonNull View view) {
        // If the view already carries a binding, DataBindingUtil returns that instance rather than
        // a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBaseFolderBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_base_folder for the cast to hold.
        return (FragmentBaseFolderBinding)bind(component, view, R.layout.fragment_base_folder);
    }
}
