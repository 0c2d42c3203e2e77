/*
 * Reads the status bar height and sets the status bar's colour and icon tone on an activity's
 * window.
 */
package com.heytap.lab.utils.device

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View

object StatusBarUtil {

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimen by its name; id 0 means it was not found, and the height is
        // then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** A see-through status bar with dark icons, light ones in night mode. */
    fun applyStatusBarFromResource(activity: Activity) {
        // Night mode holds only when the masked uiMode bits equal UI_MODE_NIGHT_YES, so an unset
        // night mode counts as day.
        val night = activity.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val decor = activity.window.decorView
        activity.window.statusBarColor = Color.TRANSPARENT
        // Only the light-status-bar flag is cleared or set. The other visibility flags survive
        // because the and/or is applied to the current value.
        decor.systemUiVisibility = if (night) {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
