/*
 * An error listener for MediaPlayerAider that does nothing with any message.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.utils.MediaPlayerAider

class EmptyErrorListener : MediaPlayerAider.ErrorListener {
    override fun onError(msg: String) {
        // Errors are ignored
    }
}
