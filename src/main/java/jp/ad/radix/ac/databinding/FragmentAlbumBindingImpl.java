/*
 * Turns an inflated fragment_album tree into its binding: the root and eight views with ids go
 * into a nine-slot array through mapBindings, the private constructor casts them into base fields,
 * and passes only reset the dirty flag.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ad.radix.ac.R;

/**
 * Binds the fragment_album views by slot index. With no variables or expressions, only a
 * dirty flag is tracked.
 */
public class FragmentAlbumBindingImpl extends FragmentAlbumBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null, as the layout includes no other layouts.
        sIncludes = null;
        // Slot 0 is the root layout, and ids take slots 1 to 8 in document order.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.navibar, 1);
        sViewsWithIds.put(R.id.navibarDelete, 2);
        sViewsWithIds.put(R.id.itemGrid, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.delBtn, 5);
        sViewsWithIds.put(R.id.addBtn, 6);
        sViewsWithIds.put(R.id.toolbar2, 7);
        // Slot 8, deleteBtn, is the highest, so the array needs 9 entries.
        sViewsWithIds.put(R.id.deleteBtn, 8);
    }

    public FragmentAlbumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentAlbumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts run 6, 5, 8, 3, 0, 1, 2, 4, 7. The three Buttons come first: slot 6, addBtn,
        // then slot 5, delBtn, then slot 8, deleteBtn. Because all three are Buttons, a swapped
        // index compiles but binds the wrong button, and the same holds for the Toolbars at 1 and
        // 2 and the LinearLayouts at 0, 4 and 7.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[8]
            , (android.widget.GridView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            );
        // Clears the root tag used during mapping before setRootTag records the binding.
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings after the lock is released.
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
