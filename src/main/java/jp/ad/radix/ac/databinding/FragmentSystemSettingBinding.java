/*
 * Exposes typed references to every view in the system settings layout, so screen code can read
 * and set radio choices, buttons and text directly; no data variables are bound. A concrete
 * subclass passes each view to the constructor, which stores it once in a final field. The static
 * factories inflate R.layout.fragment_system_setting, with or without a parent, or wrap an
 * existing view. The overloads without a component hand DataBindingUtil's default component to the
 * deprecated overloads that take one.
 */
package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Radio groups and radio buttons are separate fields; for example, sortTypeRadio sits beside
 * sortTypeRadioButton1 to 3. Callers choose whether to query a group or a single button.
 */
public abstract class FragmentSystemSettingBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout copyrightLayout;
    @NonNull
    public final android.widget.TextView dirSizeText;
    @NonNull
    public final android.widget.ImageView imageView2;
    @NonNull
    public final android.widget.ImageView imageView3;
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final android.widget.RadioGroup logoutRadio;
    @NonNull
    public final android.widget.RadioButton logoutRadioButton1;
    @NonNull
    public final android.widget.RadioButton logoutRadioButton2;
    @NonNull
    public final androidx.appcompat.widget.Toolbar navibar;
    @NonNull
    public final android.widget.LinearLayout opinionLayout;
    @NonNull
    public final android.widget.RadioGroup passcodeRadio;
    @NonNull
    public final android.widget.RadioButton passcodeRadioButton1;
    @NonNull
    public final android.widget.RadioButton passcodeRadioButton2;
    @NonNull
    public final android.widget.RadioGroup pushRadio1;
    @NonNull
    public final android.widget.RadioGroup pushRadio2;
    @NonNull
    public final android.widget.RadioGroup pushRadio3;
    @NonNull
    public final android.widget.RadioGroup pushRadio4;
    @NonNull
    public final android.widget.RadioButton pushRadioButton11;
    @NonNull
    public final android.widget.RadioButton pushRadioButton12;
    @NonNull
    public final android.widget.RadioButton pushRadioButton21;
    @NonNull
    public final android.widget.RadioButton pushRadioButton22;
    @NonNull
    public final android.widget.RadioButton pushRadioButton31;
    @NonNull
    public final android.widget.RadioButton pushRadioButton32;
    @NonNull
    public final android.widget.RadioButton pushRadioButton41;
    @NonNull
    public final android.widget.RadioButton pushRadioButton42;
    @NonNull
    public final android.widget.RadioGroup sortOrderRadio;
    @NonNull
    public final android.widget.RadioButton sortOrderRadioButton1;
    @NonNull
    public final android.widget.RadioButton sortOrderRadioButton2;
    @NonNull
    public final android.widget.RadioGroup sortTypeRadio;
    @NonNull
    public final android.widget.RadioButton sortTypeRadioButton1;
    @NonNull
    public final android.widget.RadioButton sortTypeRadioButton2;
    @NonNull
    public final android.widget.RadioButton sortTypeRadioButton3;
    /**
     * The only plain Button among the fields; the others that respond to choices are radio
     * buttons.
     */
    @NonNull
    public final android.widget.Button thumbnailButton;
    @NonNull
    public final android.widget.TextView versionText;
    /**
     * Parameters follow alphabetical field order, matching the assignments below. Seventeen of
     * them are RadioButton, so the compiler cannot catch two swapped buttons, and a subclass must
     * pass them in exactly this order.
     */
    protected FragmentSystemSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout copyrightLayout
        , android.widget.TextView dirSizeText
        , android.widget.ImageView imageView2
        , android.widget.ImageView imageView3
        , android.widget.LinearLayout layout
        , android.widget.RadioGroup logoutRadio
        , android.widget.RadioButton logoutRadioButton1
        , android.widget.RadioButton logoutRadioButton2
        , androidx.appcompat.widget.Toolbar navibar
        , android.widget.LinearLayout opinionLayout
        , android.widget.RadioGroup passcodeRadio
        , android.widget.RadioButton passcodeRadioButton1
        , android.widget.RadioButton passcodeRadioButton2
        , android.widget.RadioGroup pushRadio1
        , android.widget.RadioGroup pushRadio2
        , android.widget.RadioGroup pushRadio3
        , android.widget.RadioGroup pushRadio4
        , android.widget.RadioButton pushRadioButton11
        , android.widget.RadioButton pushRadioButton12
        , android.widget.RadioButton pushRadioButton21
        , android.widget.RadioButton pushRadioButton22
        , android.widget.RadioButton pushRadioButton31
        , android.widget.RadioButton pushRadioButton32
        , android.widget.RadioButton pushRadioButton41
        , android.widget.RadioButton pushRadioButton42
        , android.widget.RadioGroup sortOrderRadio
        , android.widget.RadioButton sortOrderRadioButton1
        , android.widget.RadioButton sortOrderRadioButton2
        , android.widget.RadioGroup sortTypeRadio
        , android.widget.RadioButton sortTypeRadioButton1
        , android.widget.RadioButton sortTypeRadioButton2
        , android.widget.RadioButton sortTypeRadioButton3
        , android.widget.Button thumbnailButton
        , android.widget.TextView versionText
    ) {
        // Forwards the component, root and local field count to the base class before any field is
        // set.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is final, so this constructor is the only place these references are
        // assigned.
        this.copyrightLayout = copyrightLayout;
        this.dirSizeText = dirSizeText;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.layout = layout;
        this.logoutRadio = logoutRadio;
        this.logoutRadioButton1 = logoutRadioButton1;
        this.logoutRadioButton2 = logoutRadioButton2;
        this.navibar = navibar;
        this.opinionLayout = opinionLayout;
        this.passcodeRadio = passcodeRadio;
        this.passcodeRadioButton1 = passcodeRadioButton1;
        this.passcodeRadioButton2 = passcodeRadioButton2;
        this.pushRadio1 = pushRadio1;
        this.pushRadio2 = pushRadio2;
        this.pushRadio3 = pushRadio3;
        this.pushRadio4 = pushRadio4;
        this.pushRadioButton11 = pushRadioButton11;
        this.pushRadioButton12 = pushRadioButton12;
        this.pushRadioButton21 = pushRadioButton21;
        this.pushRadioButton22 = pushRadioButton22;
        this.pushRadioButton31 = pushRadioButton31;
        this.pushRadioButton32 = pushRadioButton32;
        this.pushRadioButton41 = pushRadioButton41;
        this.pushRadioButton42 = pushRadioButton42;
        this.sortOrderRadio = sortOrderRadio;
        this.sortOrderRadioButton1 = sortOrderRadioButton1;
        this.sortOrderRadioButton2 = sortOrderRadioButton2;
        this.sortTypeRadio = sortTypeRadio;
        this.sortTypeRadioButton1 = sortTypeRadioButton1;
        this.sortTypeRadioButton2 = sortTypeRadioButton2;
        this.sortTypeRadioButton3 = sortTypeRadioButton3;
        this.thumbnailButton = thumbnailButton;
        this.versionText = versionText;
    }
    @NonNull
    public static FragmentSystemSettingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Fetches the default component and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSystemSettingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // A non-null root with attachToRoot false only supplies layout parameters to the inflated
        // view.
        return androidx.databinding.ViewDataBinding.<FragmentSystemSettingBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_system_setting, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentSystemSettingBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Goes through the two-argument overload, which inflates with no parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentSystemSettingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // With a null parent the result is never attached, and the caller must add it to a
        // container.
        return androidx.databinding.ViewDataBinding.<FragmentSystemSettingBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.fragment_system_setting, null, false, component);
    }
    public static FragmentSystemSettingBinding bind(@NonNull View view) {
        // Uses the default component to wrap an already inflated settings view.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSystemSettingBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id chooses the matching binding for the view. The cast narrows the base
        // return type to this class.
        return (FragmentSystemSettingBinding)bind(component, view, jp.ad.radix.ac.R.layout.fragment_system_setting);
    }
}
