/*
 * Turns an inflated fragment_address_import tree into its binding: the root and eleven views with
 * ids fill a twelve-slot array from mapBindings, which the private constructor casts into base
 * fields. A pass needs nothing beyond the single dirty flag and a rebind request, since
 * executeBindings writes to no view.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ad.radix.ac.R;

/**
 * Binds the fragment_address_import views by slot index. With no variables or expressions,
 * only a dirty flag is tracked.
 */
public class FragmentAddressImportBindingImpl extends FragmentAddressImportBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No layouts are included, so there are no nested bindings.
        sIncludes = null;
        // Slot 0 is the root layout, and ids take slots 1 to 11 in document order.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.navibar, 1);
        sViewsWithIds.put(R.id.navibarSerach, 2);
        sViewsWithIds.put(R.id.searchEdit, 3);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(R.id.listView, 5);
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.searchBtn, 7);
        sViewsWithIds.put(R.id.refreshBtn, 8);
        // uploadBtn holds slot 9, yet its cast comes last in the constructor, because arguments
        // follow the base parameter order, not slot numbers.
        sViewsWithIds.put(R.id.uploadBtn, 9);
        sViewsWithIds.put(R.id.toolbarSearch, 10);
        sViewsWithIds.put(R.id.cancelBtn, 11);
    }

    public FragmentAddressImportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is one past the highest slot, 11 for cancelBtn.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentAddressImportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four Buttons, at slots 11, 8, 7 and 9, share one type, as do the Toolbars at 1 and 2 and
        // the LinearLayouts at 0, 6 and 10, so reordering these casts compiles but binds views to
        // the wrong fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ListView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.Button) bindings[9]
            );
        // Removes the tag that located the root; setRootTag afterwards records this binding on it.
        this.layout.setTag(null);
        setRootTag(root);
        // Starts with the flag set so a first pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty because the local field count of zero means no observable is registered.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
