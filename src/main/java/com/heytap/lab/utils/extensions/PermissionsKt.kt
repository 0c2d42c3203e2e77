package com.heytap.lab.utils.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.heytap.lab.BaseApp

/**
 * Checks through BaseApp.INSTANCE rather than this activity, since permission grants apply to
 * the whole app.
 */
fun AppCompatActivity.checkSelfPermissionCompat(permission: String): Int {
    return ActivityCompat.checkSelfPermission(BaseApp.INSTANCE, permission)
}

fun AppCompatActivity.shouldShowRequestPermissionRationaleCompat(permission: String): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
}

fun AppCompatActivity.requestPermissionsCompat(permissionsArray: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissionsArray, requestCode)
}
