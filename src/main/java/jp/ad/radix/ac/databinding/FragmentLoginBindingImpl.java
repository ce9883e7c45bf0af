package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ad.radix.ac.BR;
import jp.ad.radix.ac.R;
import jp.ad.radix.ac.model.form.LoginForm;

/**
 * Fills the company, user and password fields and the version text from the form's company,
 * name, password and version values.
 */
public class FragmentLoginBindingImpl extends FragmentLoginBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 4 (layout, the three EditTexts and the version text) are found by their
        // tags, which are cleared after mapping. Only the buttons, slots 5 to 7, are found by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.loginButton, 5);
        sViewsWithIds.put(R.id.helpButton, 6);
        sViewsWithIds.put(R.id.serverButton, 7);
    }
    /**
     * The version text has no id, so it has no public field and is kept here.
     */
    @NonNull
    private final android.widget.TextView mboundView4;

    public FragmentLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.Button) bindings[5]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.Button) bindings[7]
            );
        this.layout.setTag(null);
        this.loginCompanyEditText.setTag(null);
        this.loginPasswordEditText.setTag(null);
        this.loginUserEditText.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 (0x2) is the catch-all flag. The pass checks the mask 0x3, so setting
                // only this flag still refreshes every text.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the form. Any other id leaves the form unchanged and returns false.
        if (BR.form == variableId) {
            setForm((LoginForm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setForm(@Nullable LoginForm Form) {
        this.mForm = Form;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.form);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String formCompany = null;
        java.lang.String formName = null;
        java.lang.String formPassword = null;
        java.lang.String formVersion = null;
        LoginForm form = mForm;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null form, all strings stay null and the four views are cleared.
                if (form != null) {
                    // read form.company
                    formCompany = form.getCompany();
                    // read form.name
                    formName = form.getName();
                    // read form.password
                    formPassword = form.getPassword();
                    // read form.version
                    formVersion = form.getVersion();
                }
        }
        // The mask 0x3 includes flag 0 (form) and flag 1 (all), so either change rewrites all
        // four texts.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginCompanyEditText, formCompany);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginPasswordEditText, formPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginUserEditText, formName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, formVersion);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): form
        flag 1 (0x2L): null
    flag mapping end*/
}
