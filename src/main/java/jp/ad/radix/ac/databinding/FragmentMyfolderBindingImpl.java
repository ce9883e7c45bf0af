/*
 * Gives typed access to the views of one fragment layout by putting 27 view ids and the root into
 * a 28-slot array. Each slot is cast to its widget type and passed to the parent constructor,
 * which stores it in a field. The layout has no variables and no observed fields, so the
 * dirty-flag cycle only records whether the first pass has run. The constructor sets bit 0 and
 * requests a rebind, and executeBindings clears the flags without writing to any view. Reads and
 * writes of the flags lock on the instance because a rebind can be requested from one thread and
 * checked or run from another.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ad.radix.ac.R;

public class FragmentMyfolderBindingImpl extends FragmentMyfolderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to a slot in the bindings array. Slots 1 to 27 are used here, and slot
        // 0 is left for the root view, which has no entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.navibar, 1);
        sViewsWithIds.put(R.id.navibarEdit, 2);
        sViewsWithIds.put(R.id.navibarSearch, 3);
        sViewsWithIds.put(R.id.searchEdit, 4);
        sViewsWithIds.put(R.id.navibarPeast, 5);
        sViewsWithIds.put(R.id.headerTxt, 6);
        sViewsWithIds.put(R.id.swipeRefresh, 7);
        sViewsWithIds.put(R.id.itemGrid, 8);
        sViewsWithIds.put(R.id.emptyView, 9);
        sViewsWithIds.put(R.id.separator, 10);
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.searchBtn, 12);
        sViewsWithIds.put(R.id.addFolderBtn, 13);
        sViewsWithIds.put(R.id.folderMoveBtn, 14);
        sViewsWithIds.put(R.id.homeBtn, 15);
        sViewsWithIds.put(R.id.toolbarEdit, 16);
        sViewsWithIds.put(R.id.copyBtn, 17);
        sViewsWithIds.put(R.id.renameBtn, 18);
        sViewsWithIds.put(R.id.deleteBtn, 19);
        sViewsWithIds.put(R.id.uploadBtn, 20);
        sViewsWithIds.put(R.id.otherBtn, 21);
        sViewsWithIds.put(R.id.toolbarSearch, 22);
        sViewsWithIds.put(R.id.cancelBtn, 23);
        sViewsWithIds.put(R.id.toolbarPeast, 24);
        sViewsWithIds.put(R.id.peastBtn, 25);
        sViewsWithIds.put(R.id.addFolder2Btn, 26);
        sViewsWithIds.put(R.id.closeBtn, 27);
    }

    public FragmentMyfolderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 28 must be one more than the highest slot in sViewsWithIds. Adding a view means
        // adding an id here, raising this count and passing the new slot to the parent constructor
        // below; a slot at 28 or above would index past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private FragmentMyfolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order. For example,
        // bindings[6], the view mapped from headerTxt, is the ninth argument and is cast to
        // TextView. The leading 0 is the number of observed local fields, which matches the empty
        // switch in onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[26]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.ImageButton) bindings[23]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.GridView) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.EditText) bindings[4]
            , (android.view.View) bindings[10]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ImageButton) bindings[20]
            );
        // Clears the tag the root layout carried so it could be recognised while views were
        // mapped.
        this.layout.setTag(null);
        // Stores this binding on the root view so the binding can be found again from that view.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with bit 0 and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Bit 0 is the only flag this binding uses. The lock keeps this write from interleaving
        // with the reset in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction or invalidateAll until executeBindings runs. For example,
        // the flags are 0x1 after the constructor, which gives true, and 0 after the pass, which
        // gives false.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are kept: both arguments are ignored and true is returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases because no fields are observed, so a field change never triggers
        // a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so the pass only resets the flags to 0.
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
