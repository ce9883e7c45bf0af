/*
 * Small working replacement for the pin-pad library's PinLockListener (the library is not served
 * by the registry; see PinLockView): what PinLockView reports as the pin is typed.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {
    /** The pin reached the set length. */
    void onComplete(String pin);

    /** The last digit was deleted. */
    void onEmpty();

    /** A digit was added or deleted and the pin is neither complete nor empty. */
    void onPinChange(int pinLength, String intermediatePin);
}
