/*
 * Volume control bar built on EditBarView: it supplies view_ringtone_volume, binds the knob, the
 * record and ringtone labels and the dash line into the base class's fields, and turns each
 * progress change into a pan value on the shared RingtoneResManager instance.
 */
package com.heytap.lab.ringtone.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.edit.RingtoneResManager

class VolumeView : EditBarView {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {

    }

    override fun getLayout(): Int {
        return R.layout.view_ringtone_volume
    }

    override fun initChildViews() {
        mControlView =
            findViewById(R.id.ringtone_volume_control) as ImageView
        mTextLeft = findViewById(R.id.ringtone_txt_record_volume) as MarqueeTextView
        mTextRight = findViewById(R.id.ringtone_txt_ringtone_volume) as MarqueeTextView
        mDashView = findViewById(R.id.ringtone_edit_dash_line) as DashLineView
    }

    override fun onProgressChanged(progress: Float) {
        // Linear map from a 0 to 1 progress: 0 gives -1, 0.5 gives 0, 0.75 gives 0.5 and 1 gives
        // 1.
        RingtoneResManager.getInstance().setPan(progress * 2 - 1)// -1 ~ 1
    }
}
