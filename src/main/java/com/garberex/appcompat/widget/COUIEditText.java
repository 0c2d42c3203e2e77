/*
 * An EditText for layout XML: its one constructor hands the context and attributes to
 * AppCompatEditText unchanged.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The UI kit's EditText.
 */
public class COUIEditText extends AppCompatEditText {

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
