package com.heytap.lab.utils.extensions

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.heytap.lab.BaseApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One slot shared by all callers, holding only the most recently shown toast.
 */
private var currentToast: Toast? = null

/**
 * Cancels the previously shown toast, if any, before showing the new one.
 */
fun Context.showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    // Cancels the previous toast so new messages replace it instead of queuing behind it. Both
    // branches then show the new toast.
    currentToast?.let {
        it.cancel()
        makeAndShowToast(content, duration)
    } ?: makeAndShowToast(content, duration)
}

private fun makeAndShowToast(content: String, duration: Int) {
    // Built on BaseApp.INSTANCE rather than the receiver, so the stored toast keeps no
    // reference to the caller's context.
    currentToast = Toast.makeText(BaseApp.INSTANCE, content, duration).also {
        it.show()
    }
}

fun Context.showToastResource(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    showToast(getString(resId), duration)
}

fun Any.showToastWithContext(context: Context = BaseApp.INSTANCE, content: String, duration: Int = Toast.LENGTH_SHORT) {
    context.showToast(content, duration)
}

fun Any.showToastResourceWithContext(context: Context = BaseApp.INSTANCE, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    context.showToastResource(resId, duration)
}

suspend fun Any.showToastResourceSuspend(context: Context = BaseApp.INSTANCE, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    // Toasts must be created and shown on the main thread. This lets callers on any dispatcher use
    // it.
    withContext(Dispatchers.Main) {
        context.showToastResource(resId, duration)
    }
}
