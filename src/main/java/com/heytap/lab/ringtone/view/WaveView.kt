/*
 * Plain View subclass with the three standard constructors, so it can be built in code or inflated
 * from XML; it adds no drawing or state of its own.
 */
package com.heytap.lab.ringtone.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class WaveView: View {
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {

    }

}
