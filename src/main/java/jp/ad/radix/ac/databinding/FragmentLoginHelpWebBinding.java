package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the views of fragment_login_help_web, the title bar and the web view shared by the login
 * help and licence screens. Every field is assigned once in the constructor and is non-null.
 */
public abstract class FragmentLoginHelpWebBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final androidx.appcompat.widget.Toolbar navibar;
    @NonNull
    public final android.webkit.WebView webView;
    /**
     * Parameters are in alphabetical field order, and the subclass casts its bindings array in
     * exactly this sequence.
     */
    protected FragmentLoginHelpWebBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout layout
        , androidx.appcompat.widget.Toolbar navibar
        , android.webkit.WebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
        this.navibar = navibar;
        this.webView = webView;
    }
    @NonNull
    public static FragmentLoginHelpWebBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLoginHelpWebBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentLoginHelpWebBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_login_help_web, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentLoginHelpWebBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLoginHelpWebBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentLoginHelpWebBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_login_help_web, null, false, component);
    }
    public static FragmentLoginHelpWebBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentLoginHelpWebBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_login_help_web, because the result is cast to this type.
        return (FragmentLoginHelpWebBinding)bind(component, view, jp.ad.radix.ac.R.layout.fragment_login_help_web);
    }
}
