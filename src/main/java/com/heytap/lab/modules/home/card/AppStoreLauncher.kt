/*
 * Opens an app's details page in a device app store. It picks the first enabled package of two
 * known store packages, in a fixed order, then sends a market details URI that only that package
 * may handle.
 */
package com.heytap.lab.modules.home.card

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.heytap.lab.utils.device.ApplicationUtil

object AppStoreLauncher {

    private fun findStorePackage(context: Context): String? = when {
        (ApplicationUtil.isPackageEnabled("com.oppo.market", context)) -> "com.oppo.market"
        (ApplicationUtil.isPackageEnabled("com.heytap.market", context)) -> "com.heytap.market"
        else -> null
    }

    fun openInStore(context: Context, packageName: String, oppOStoreToken: String) {
        // If neither store package is enabled, the method returns without launching anything.
        val pkg = findStorePackage(context) ?: return
        val uri = "market://details?id=$packageName&caller=${context.packageName}&token=$oppOStoreToken&atd=true&style=1"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            .setPackage(pkg))
    }

}
