/*
 * Holds the typed views of the server change layout plus one bindable ServerChangeForm that
 * supplies their text. The concrete subclass receives the views through the constructor and
 * implements setForm, which stores the form into mForm. getForm returns the last form set, or null
 * before any call. The factories inflate R.layout.fragment_server_change or bind an existing view;
 * the non-deprecated ones use DataBindingUtil's default component.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import jp.ad.radix.ac.model.form.ServerChangeForm;

public abstract class FragmentServerChangeBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.EditText customEditText;
    @NonNull
    public final android.widget.TextView defaultTextView;
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final androidx.appcompat.widget.Toolbar navibar;
    @NonNull
    public final android.widget.RadioButton radioButton1;
    @NonNull
    public final android.widget.RadioButton radioButton2;
    @NonNull
    public final android.widget.RadioGroup radioGroup;
    @Bindable
    protected ServerChangeForm mForm;
    /**
     * Views arrive in alphabetical field order, each already cast by the subclass from its slot.
     */
    protected FragmentServerChangeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.EditText customEditText
        , android.widget.TextView defaultTextView
        , android.widget.LinearLayout layout
        , androidx.appcompat.widget.Toolbar navibar
        , android.widget.RadioButton radioButton1
        , android.widget.RadioButton radioButton2
        , android.widget.RadioGroup radioGroup
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customEditText = customEditText;
        this.defaultTextView = defaultTextView;
        this.layout = layout;
        this.navibar = navibar;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioGroup = radioGroup;
    }
    /**
     * Abstract so the implementation can store the form, mark it dirty and schedule a rebind in
     * one call.
     */
    public abstract void setForm(@Nullable ServerChangeForm Form);
    @Nullable
    public ServerChangeForm getForm() {
        // Returns null until setForm is given a value, and again after setForm(null).
        return mForm;
    }
    @NonNull
    public static FragmentServerChangeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Supplies the default component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentServerChangeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // A non-null root with attachToRoot false only lends layout parameters.
        return androidx.databinding.ViewDataBinding.<FragmentServerChangeBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_server_change, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentServerChangeBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentServerChangeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and does not attach.
        return androidx.databinding.ViewDataBinding.<FragmentServerChangeBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_server_change, null, false, component);
    }
    public static FragmentServerChangeBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentServerChangeBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id picks the matching binding for the view. The cast narrows the general
        // return type.
        return (FragmentServerChangeBinding)bind(component, view, jp.ad.radix.ac.R.layout.fragment_server_change);
    }
}
