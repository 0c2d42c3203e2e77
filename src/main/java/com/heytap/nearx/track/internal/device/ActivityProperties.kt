/*
 * Extension properties that read screen details from an Activity implementing ScreenInfoProvider,
 * otherwise falling back to null or the class name.
 */
package com.heytap.nearx.track.internal.device

import android.app.Activity
import com.heytap.nearx.visulization_assist.ScreenInfoProvider
import com.heytap.nearx.visulization_assist.ScreenProperties

val Activity.screenProperties: ScreenProperties?
    get() = if (this is ScreenInfoProvider) this.screenProperties else null

val Activity.name: String
    get() = if (this is ScreenInfoProvider) this.screenName else this.javaClass.name
