/*
 * Consumes every touch outside the record panel. When the finger lifts, it asks the activity to
 * run the record action, which pauses recording and shows an exit dialog whose two choices finish
 * or delete the recording.
 */
package com.heytap.lab.ringtone.ui

import android.view.MotionEvent
import android.view.View
import com.heytap.lab.utils.OLabLogger

class OutsideTouchListener(private val recordFragment: RingtoneRecordFragment, private val activity: RingtoneEditActivity):
    View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        OLabLogger.warn("RingtoneEditActivity", "setOutSideViewOnTouchListener motionEvent.action=${event?.action}")
        if (event?.action == MotionEvent.ACTION_UP) {
            activity.triggerRecordAction {
                recordFragment.doPause()
                activity.triggerExitDialog(recordFragment.context, { recordFragment.doFinish() }) { recordFragment.doDelete()}
            }
        }
        // Returning true consumes every event, including down and move, so views underneath never
        // receive them.
        return true
    }
}
