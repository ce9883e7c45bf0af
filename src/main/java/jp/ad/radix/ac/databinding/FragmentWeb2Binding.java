package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the views of fragment_web2, the portal's Crosswalk view for older systems. Every field is
 * assigned once in the constructor and is non-null.
 */
public abstract class FragmentWeb2Binding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final org.xwalk.core.XWalkView webView2;
    /**
     * Parameters are in alphabetical field order, and the subclass casts its bindings array in
     * exactly this sequence.
     */
    protected FragmentWeb2Binding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout layout
        , org.xwalk.core.XWalkView webView2
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
        this.webView2 = webView2;
    }
    @NonNull
    public static FragmentWeb2Binding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentWeb2Binding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentWeb2Binding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_web2, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentWeb2Binding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentWeb2Binding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentWeb2Binding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_web2, null, false, component);
    }
    public static FragmentWeb2Binding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentWeb2Binding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_web2, because the result is cast to this type.
        return (FragmentWeb2Binding)bind(component, view, jp.ad.radix.ac.R.layout.fragment_web2);
    }
}
