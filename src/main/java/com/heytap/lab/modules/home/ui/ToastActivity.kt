/*
 * Shows the optional key_toast_tips extra as a toast, then starts HomeActivity and finishes
 * itself.
 */
package com.heytap.lab.modules.home.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.extensions.showToast

class ToastActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failure to show the toast is only logged, so the jump to HomeActivity still happens.
        try {
            intent.getStringExtra(KEY_JUMP_TIPS)?.let { showToast(it) }
        } catch (e: Exception) {
            OLabLogger.error(TAG, "onCreate toast $e")
        }
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    companion object {
        private const val TAG = "ToastActivity"
        private const val KEY_JUMP_TIPS = "key_toast_tips"
    }
}
