/*
 * Handles keys on the record panel's dialog. Volume keys step the music stream volume, and a back
 * release goes through the activity's record action. That action pauses the fragment and opens an
 * exit dialog whose two choices finish or delete the recording.
 */
package com.heytap.lab.ringtone.ui

import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.view.KeyEvent
import com.heytap.lab.utils.OLabLogger

internal class KeyVolumeListener(
    private val fragment: RingtoneRecordFragment,
    private val activity: RingtoneEditActivity
) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        OLabLogger.warn("RingtoneEditActivity", "setDialogOnKeyListener keyCode=$keyCode keyEvent=$event")
        val mContext = fragment.context
        val mPhoneWindowManager = mContext?.applicationContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starts at +1 and flips to -1 only for volume-down; the when below uses it only for the
        // two volume keys.
        var changeVolume = 1
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            changeVolume = -1
        }
        when (keyCode) {
                // Each ACTION_DOWN, including key repeats, moves the volume one step with the
                // system volume UI shown; up events are ignored.
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> if (event.action == KeyEvent.ACTION_DOWN) mPhoneWindowManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, changeVolume, AudioManager.FLAG_SHOW_UI)
            // Back acts only on its up event with repeatCount 0.
            KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_UP &&
                event.repeatCount == 0
            ) {
                OLabLogger.warn("RingtoneEditActivity", "setDialogOnKeyListener enter")
                activity.triggerRecordAction(
                    {
                        fragment.doPause()
                        activity.triggerExitDialog(
                            fragment.context,
                            {
                                fragment.doFinish()
                            },
                            {
                                fragment.doDelete()
                            })
                    }
                )
            }
        }
        // Returns true for every key, so the dialog treats all keys as handled, including ones not
        // listed above.
        return true
    }

}
