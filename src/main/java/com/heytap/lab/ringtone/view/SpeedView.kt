/*
 * Speed control bar built on EditBarView: it names its own layout, binds the knob, the slow and
 * fast labels and the dash line from that layout into the base class's fields, and forwards each
 * progress change to the shared RingtoneResManager instance as the speed.
 */
package com.heytap.lab.ringtone.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.edit.RingtoneResManager

class SpeedView : EditBarView {

    companion object {


    }

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {

    }

    override fun getLayout(): Int {
        return R.layout.view_ringtone_speed
    }

    override fun initChildViews() {
        // Each cast throws if the id is missing from view_ringtone_speed or belongs to another
        // view type.
        mControlView =
            findViewById(R.id.ringtone_speed_control) as ImageView
        mTextLeft = findViewById(R.id.ringtone_txt_speed_slow) as MarqueeTextView
        mTextRight = findViewById(R.id.ringtone_txt_speed_fast) as MarqueeTextView
        mDashView = findViewById(R.id.ringtone_edit_dash_line) as DashLineView
    }

    override fun onProgressChanged(progress: Float) {
        RingtoneResManager.getInstance().setSpeed(progress)
    }

}
