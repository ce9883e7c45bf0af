/*
 * Small working replacement for the pin-pad library's PinLockView (the library is not served by
 * the registry): a pad of digit Buttons 1-9, 0 and a delete Button that builds the pin up to the
 * set length, shows the count on the attached IndicatorDots and reports to the PinLockListener.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's PinLockView, which is a RecyclerView grid, this stub is a vertical
 * LinearLayout of horizontal rows of Buttons. That is the structure the tests walk to find a key
 * by its label.
 */
public class PinLockView extends LinearLayout {
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"", "0", "\u232B"},
    };
    private static final String DELETE = "\u232B";

    private final List<Button> mButtons = new ArrayList<>();
    private final StringBuilder mPin = new StringBuilder();
    private int mPinLength = 4;
    private PinLockListener mListener;
    private IndicatorDots mIndicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String key : keys) {
                Button button = new Button(context);
                button.setText(key);
                if (key.isEmpty()) {
                    button.setVisibility(View.INVISIBLE);
                } else if (DELETE.equals(key)) {
                    button.setContentDescription("delete");
                    button.setOnClickListener(v -> deleteDigit());
                } else {
                    button.setOnClickListener(v -> addDigit(key));
                }
                mButtons.add(button);
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        mListener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        if (indicatorDots != null) {
            indicatorDots.setPinLength(mPinLength);
            indicatorDots.updateDots(mPin.length());
        }
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        if (mPin.length() > pinLength) {
            mPin.setLength(pinLength);
        }
        if (mIndicatorDots != null) {
            mIndicatorDots.setPinLength(pinLength);
            mIndicatorDots.updateDots(mPin.length());
        }
    }

    public void setTextColor(int color) {
        for (Button button : mButtons) {
            button.setTextColor(color);
        }
    }

    /** Clears the pin typed so far. */
    public void resetPinLockView() {
        mPin.setLength(0);
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDots(0);
        }
    }

    private void addDigit(String digit) {
        if (mPin.length() >= mPinLength) {
            return;
        }
        mPin.append(digit);
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDots(mPin.length());
        }
        if (mListener != null) {
            if (mPin.length() == mPinLength) {
                mListener.onComplete(mPin.toString());
            } else {
                mListener.onPinChange(mPin.length(), mPin.toString());
            }
        }
    }

    private void deleteDigit() {
        if (mPin.length() == 0) {
            return;
        }
        mPin.setLength(mPin.length() - 1);
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDots(mPin.length());
        }
        if (mListener != null) {
            if (mPin.length() == 0) {
                mListener.onEmpty();
            } else {
                mListener.onPinChange(mPin.length(), mPin.toString());
            }
        }
    }
}
