/*
 * Shows the two server strings of a ServerChangeForm: getDefaultServer fills defaultTextView and
 * getCustomServer fills customEditText. setForm, also reached through setVariable with BR.form,
 * stores the form, sets dirty bit 0x1 and requests a rebind; invalidateAll sets bit 0x2 instead.
 * executeBindings takes and clears the flags under the lock, then writes both texts if either bit
 * was set. Changes inside the form object are not tracked, because the local field count is 0 and
 * onFieldChange returns false. The views refresh only after another setForm or invalidateAll.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ad.radix.ac.BR;
import jp.ad.radix.ac.R;
import jp.ad.radix.ac.model.form.ServerChangeForm;

public class FragmentServerChangeBindingImpl extends FragmentServerChangeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only slots 3 to 6 are listed. Slots 0 to 2 are the views whose tags the constructor
        // clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.navibar, 3);
        sViewsWithIds.put(R.id.radioGroup, 4);
        sViewsWithIds.put(R.id.radioButton1, 5);
        sViewsWithIds.put(R.id.radioButton2, 6);
    }

    public FragmentServerChangeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots cover indices 0 through 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentServerChangeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioGroup) bindings[4]
            );
        // Clears the tags on the three views at slots 0 to 2, the two of which executeBindings
        // later writes text to.
        this.customEditText.setTag(null);
        this.defaultTextView.setTag(null);
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 forces a full refresh. The 0x3 mask in executeBindings matches it even
                // when no form bit is set.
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
        // Any other id returns false, telling the caller the variable does not belong to this
        // layout.
        if (BR.form == variableId) {
            setForm((ServerChangeForm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setForm(@Nullable ServerChangeForm Form) {
        this.mForm = Form;
        synchronized(this) {
            // OR keeps a 0x2 bit that invalidateAll may have left pending.
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told of the change, then a rebind is requested. Views update when
        // executeBindings runs, not during this call.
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
            // Copying and zeroing the flags in one locked step means a setForm that arrives while
            // the views are being written sets new bits. That starts another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both strings stay null when form is null, so setForm(null) passes null to both views.
        java.lang.String formDefaultServer = null;
        java.lang.String formCustomServer = null;
        ServerChangeForm form = mForm;

        // For example, 0x1 after setForm or 0x2 after invalidateAll both pass; 0 means nothing
        // changed and the views are left alone.
        if ((dirtyFlags & 0x3L) != 0) {



                if (form != null) {
                    // read form.defaultServer
                    formDefaultServer = form.getDefaultServer();
                    // read form.customServer
                    formCustomServer = form.getCustomServer();
                }
        }
        // Uses the same mask, so text is written only on a pass that found a dirty bit.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.customEditText, formCustomServer);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.defaultTextView, formDefaultServer);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): form
        flag 1 (0x2L): null
    flag mapping end*/
}
