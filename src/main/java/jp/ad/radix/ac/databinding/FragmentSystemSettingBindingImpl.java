/*
 * Builds the fragment_system_setting binding. mapBindings walks the inflated tree into a 34-slot
 * array, and the private constructor casts each slot to its widget type and hands it to
 * FragmentSystemSettingBinding. The constructor then clears the root's tag, records this binding
 * on the root and schedules a first pass. After that, the flag methods only track whether a pass
 * is due.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ad.radix.ac.R;

/**
 * Binds the fragment_system_setting views by slot index. No variables or expressions exist, so only
 * a dirty flag is tracked.
 */
public class FragmentSystemSettingBindingImpl extends FragmentSystemSettingBinding {

    /**
     * No include tags are mapped, so mapBindings resolves no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root layout, found by its tag. Ids take slots 1 to 33 in document order.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.navibar, 1);
        sViewsWithIds.put(R.id.pushRadio1, 2);
        // Slot numbers here must match the casts in the constructor: slot 2, pushRadio1, is cast
        // to RadioGroup, and slots 3 and 4 are cast to RadioButton. Inserting an id in the middle
        // means renumbering every later slot and its cast.
        sViewsWithIds.put(R.id.pushRadioButton11, 3);
        sViewsWithIds.put(R.id.pushRadioButton12, 4);
        sViewsWithIds.put(R.id.pushRadio2, 5);
        sViewsWithIds.put(R.id.pushRadioButton21, 6);
        sViewsWithIds.put(R.id.pushRadioButton22, 7);
        sViewsWithIds.put(R.id.pushRadio3, 8);
        sViewsWithIds.put(R.id.pushRadioButton31, 9);
        sViewsWithIds.put(R.id.pushRadioButton32, 10);
        sViewsWithIds.put(R.id.pushRadio4, 11);
        sViewsWithIds.put(R.id.pushRadioButton41, 12);
        sViewsWithIds.put(R.id.pushRadioButton42, 13);
        sViewsWithIds.put(R.id.passcodeRadio, 14);
        sViewsWithIds.put(R.id.passcodeRadioButton1, 15);
        sViewsWithIds.put(R.id.passcodeRadioButton2, 16);
        sViewsWithIds.put(R.id.sortOrderRadio, 17);
        sViewsWithIds.put(R.id.sortOrderRadioButton1, 18);
        sViewsWithIds.put(R.id.sortOrderRadioButton2, 19);
        sViewsWithIds.put(R.id.sortTypeRadio, 20);
        sViewsWithIds.put(R.id.sortTypeRadioButton1, 21);
        sViewsWithIds.put(R.id.sortTypeRadioButton2, 22);
        sViewsWithIds.put(R.id.sortTypeRadioButton3, 23);
        sViewsWithIds.put(R.id.dirSizeText, 24);
        sViewsWithIds.put(R.id.thumbnailButton, 25);
        sViewsWithIds.put(R.id.logoutRadio, 26);
        sViewsWithIds.put(R.id.logoutRadioButton1, 27);
        sViewsWithIds.put(R.id.logoutRadioButton2, 28);
        sViewsWithIds.put(R.id.versionText, 29);
        sViewsWithIds.put(R.id.copyrightLayout, 30);
        sViewsWithIds.put(R.id.imageView2, 31);
        sViewsWithIds.put(R.id.opinionLayout, 32);
        sViewsWithIds.put(R.id.imageView3, 33);
    }

    public FragmentSystemSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count must be at least the highest slot plus one, 33 + 1 = 34, so the array has room
        // for imageView3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private FragmentSystemSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[24]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.RadioGroup) bindings[26]
            , (android.widget.RadioButton) bindings[27]
            , (android.widget.RadioButton) bindings[28]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.RadioGroup) bindings[14]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.RadioButton) bindings[16]
            , (android.widget.RadioGroup) bindings[2]
            , (android.widget.RadioGroup) bindings[5]
            , (android.widget.RadioGroup) bindings[8]
            , (android.widget.RadioGroup) bindings[11]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[13]
            , (android.widget.RadioGroup) bindings[17]
            , (android.widget.RadioButton) bindings[18]
            , (android.widget.RadioButton) bindings[19]
            , (android.widget.RadioGroup) bindings[20]
            , (android.widget.RadioButton) bindings[21]
            , (android.widget.RadioButton) bindings[22]
            , (android.widget.RadioButton) bindings[23]
            , (android.widget.Button) bindings[25]
            , (android.widget.TextView) bindings[29]
            );
        // layout is the slot-0 view, so this clears the tag that mapBindings read; views reached
        // by id keep whatever tag they had.
        this.layout.setTag(null);
        // After this, DataBindingUtil.getBinding or bind on the root returns this instance.
        setRootTag(root);
        // Sets the single flag and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules the pass for the next frame rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts at all ones, so this reports a pending pass from construction until
            // executeBindings first resets it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and ignores the value, because none are declared.
        boolean variableSet = true;
            // Returning true for every id means a caller cannot tell from the result that nothing
            // was stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields (count 0), so no change is ever reported
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Locks on this, like invalidateAll and hasPendingBindings, so every access to the flag
        // goes through one monitor.
        synchronized(this) {
            // The layout has no expressions, so the pass only resets the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
