package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the views of dialog_progress: the spinning indicator, the progress bar and its percentage
 * text. Every field is assigned once in the constructor and is non-null.
 */
public abstract class DialogProgressBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final android.widget.TextView loadingMsg;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.widget.ProgressBar progressCircle;
    /**
     * Parameters are in alphabetical field order, and the subclass casts its bindings array in
     * exactly this sequence.
     */
    protected DialogProgressBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout layout
        , android.widget.TextView loadingMsg
        , android.widget.ProgressBar progressBar
        , android.widget.ProgressBar progressCircle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
        this.loadingMsg = loadingMsg;
        this.progressBar = progressBar;
        this.progressCircle = progressCircle;
    }
    @NonNull
    public static DialogProgressBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogProgressBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<DialogProgressBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.dialog_progress, root, attachToRoot, component);
    }
    @NonNull
    public static DialogProgressBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static DialogProgressBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<DialogProgressBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.dialog_progress, null, false, component);
    }
    public static DialogProgressBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogProgressBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of dialog_progress, because the result is cast to this type.
        return (DialogProgressBinding)bind(component, view, jp.ad.radix.ac.R.layout.dialog_progress);
    }
}
