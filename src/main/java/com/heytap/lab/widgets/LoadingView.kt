/*
 * Acts as a placeholder container that inflates view_loading into itself in every constructor. It
 * adds no behavior beyond that layout.
 */
package com.heytap.lab.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.heytap.lab.base.R

class LoadingView : RelativeLayout {
    constructor(context: Context): super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_loading, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_loading, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int): super(
        context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_loading, this, true)
    }
}
