package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import jp.ad.radix.ac.model.form.LoginForm;

/**
 * Holds the views of fragment_login, together with the LoginForm whose fields fill the three
 * input fields and the version text.
 */
public abstract class FragmentLoginBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.Button helpButton;
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final android.widget.Button loginButton;
    @NonNull
    public final android.widget.EditText loginCompanyEditText;
    @NonNull
    public final android.widget.EditText loginPasswordEditText;
    @NonNull
    public final android.widget.EditText loginUserEditText;
    @NonNull
    public final android.widget.Button serverButton;
    /**
     * Stays null until setForm is called. getForm returns it as stored.
     */
    @Bindable
    protected LoginForm mForm;
    /**
     * The subclass passes views in exactly this order. The three buttons share a type, and so do
     * the three EditTexts, so a swap compiles but binds the wrong view.
     */
    protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button helpButton
        , android.widget.LinearLayout layout
        , android.widget.Button loginButton
        , android.widget.EditText loginCompanyEditText
        , android.widget.EditText loginPasswordEditText
        , android.widget.EditText loginUserEditText
        , android.widget.Button serverButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.helpButton = helpButton;
        this.layout = layout;
        this.loginButton = loginButton;
        this.loginCompanyEditText = loginCompanyEditText;
        this.loginPasswordEditText = loginPasswordEditText;
        this.loginUserEditText = loginUserEditText;
        this.serverButton = serverButton;
    }
    /**
     * The subclass stores the form, marks it dirty and schedules a rebind. Passing null clears
     * the bound texts on the next pass.
     */
    public abstract void setForm(@Nullable LoginForm Form);
    @Nullable
    public LoginForm getForm() {
        return mForm;
    }
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLoginBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_login, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentLoginBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_login, null, false, component);
    }
    public static FragmentLoginBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_login, because the result is cast to this type.
        return (FragmentLoginBinding)bind(component, view, jp.ad.radix.ac.R.layout.fragment_login);
    }
}
