package jp.ad.radix.ac.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the views of activity_passcode: the title bar, the prompt, the indicator dots and the pin
 * pad. Every field is assigned once in the constructor and is non-null.
 */
public abstract class ActivityPasscodeBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final com.andrognito.pinlockview.IndicatorDots indicatorDots;
    @NonNull
    public final android.widget.LinearLayout layout;
    @NonNull
    public final androidx.appcompat.widget.Toolbar navibar;
    @NonNull
    public final com.andrognito.pinlockview.PinLockView pinLockView;
    @NonNull
    public final android.widget.TextView profileName;
    /**
     * Parameters are in alphabetical field order, and the subclass casts its bindings array in
     * exactly this sequence.
     */
    protected ActivityPasscodeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.andrognito.pinlockview.IndicatorDots indicatorDots
        , android.widget.LinearLayout layout
        , androidx.appcompat.widget.Toolbar navibar
        , com.andrognito.pinlockview.PinLockView pinLockView
        , android.widget.TextView profileName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.indicatorDots = indicatorDots;
        this.layout = layout;
        this.navibar = navibar;
        this.pinLockView = pinLockView;
        this.profileName = profileName;
    }
    @NonNull
    public static ActivityPasscodeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPasscodeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<ActivityPasscodeBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.activity_passcode, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityPasscodeBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityPasscodeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<ActivityPasscodeBinding>inflateInternal(inflater, jp.ad.radix.ac.R.layout.activity_passcode, null, false, component);
    }
    public static ActivityPasscodeBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityPasscodeBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of activity_passcode, because the result is cast to this type.
        return (ActivityPasscodeBinding)bind(component, view, jp.ad.radix.ac.R.layout.activity_passcode);
    }
}
