/*
 * A NumberPicker whose listeners and labels use the kit's own types. Value changes reach a kit
 * listener that receives this picker, and a scroll listener reports only the moment the wheel
 * stops. The displayed text comes from one formatter that reads the two-digit flag and the unit
 * each time it formats, so the two settings combine in any order.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.NumberPicker;

import coui.support.appcompat.R;

import java.util.Locale;

/**
 * A number wheel. Its values can show two digits and a unit.
 */
public class COUINumberPicker extends NumberPicker {

    private String unitText;
    private boolean twoDigits;

    public COUINumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is an overload, not an override, because it takes the kit's listener type. The wrapper
     * passes this picker, typed as COUINumberPicker, to the listener.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(COUINumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Told when the wheel comes to rest after a scroll.
     */
    public void setOnScrollingStopListener(final OnScrollingStopListener listener) {
        // This uses the platform's single scroll listener slot, so it replaces any scroll listener
        // set earlier.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // Only the change to idle is reported; touch and fling states are ignored.
                if (scrollState == SCROLL_STATE_IDLE) {
                    listener.onScrollingStop();
                }
            }
        });
    }

    public void setUnitText(String unitText) {
        this.unitText = unitText;
        updateFormatter();
    }

    public void setTwoDigitFormatter() {
        twoDigits = true;
        updateFormatter();
    }

    /**
     * A new formatter is installed on each change, and it reads both fields when it runs. For
     * example, value 5 with two digits and unit "min" shows as "05 min"; with no unit it shows as
     * "05".
     */
    private void updateFormatter() {
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                // Uses the default locale, so the digits follow the user's locale rather than
                // always being ASCII.
                String number = String.format(Locale.getDefault(), twoDigits ? "%02d" : "%d", value);
                return unitText == null ? number : number + " " + unitText;
            }
        });
    }

    /**
     * Asks the system accessibility service each time it is called; the answer is not cached.
     */
    public boolean isAccessibilityEnabled() {
        return ((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    }

    public void setTalkbackDescription(String description) {
        setContentDescription(description);
    }

    /**
     * The colour of the band behind the selected row.
     */
    public int getBackgroundColor() {
        // Read from a colour resource, so the theme does not change it.
        return getContext().getColor(R.color.coui_number_picker_background_color);
    }

    public int getNumberPickerPaddingLeft() {
        return getPaddingLeft();
    }

    /**
     * Only the left padding changes; the other three sides keep their current values. The
     * right-padding setter below works the same way.
     */
    public void setNumberPickerPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public int getNumberPickerPaddingRight() {
        return getPaddingRight();
    }

    public void setNumberPickerPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    /**
     * The wheel always shows three rows (the selected one between its neighbours); other counts
     * leave it so.
     */
    public void setPickerRowNumber(int rows) {
    }

    public void setNormalTextColor(int color) {
        setTextColor(color);
    }

    public interface OnValueChangeListener {
        void onValueChange(COUINumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollingStopListener {
        void onScrollingStop();
    }
}
