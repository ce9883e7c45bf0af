/*
 * Small working replacement for the pin-pad library's IndicatorDots (not served by the registry;
 * see PinLockView): a row of dots showing how many digits of the pin are entered. FIXED shows one
 * dot per digit of the pin length, filled for those entered; FILL shows only the entered ones.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IndicatorDots extends LinearLayout {
    public interface IndicatorType {
        int FIXED = 0;
        int FILL = 1;
    }

    private static final String DOT_FILLED = "\u25CF";
    private static final String DOT_EMPTY = "\u25CB";

    private int mIndicatorType = IndicatorType.FIXED;
    private int mPinLength = 4;
    private int mEntered = 0;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        refresh();
    }

    public void setIndicatorType(int type) {
        mIndicatorType = type;
        refresh();
    }

    void setPinLength(int pinLength) {
        mPinLength = pinLength;
        refresh();
    }

    void updateDots(int entered) {
        mEntered = entered;
        refresh();
    }

    private void refresh() {
        removeAllViews();
        int count = mIndicatorType == IndicatorType.FILL ? mEntered : mPinLength;
        for (int i = 0; i < count; i++) {
            TextView dot = new TextView(getContext());
            dot.setText(i < mEntered ? DOT_FILLED : DOT_EMPTY);
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            dot.setPadding(12, 0, 12, 0);
            addView(dot);
        }
    }
}
