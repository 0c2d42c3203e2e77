/*
 * Gathers device, OS, brand and app-package facts for tracking from Build fields, system
 * properties, the package manager, telephony and user services, and GlobalConfig.apkBuildInfo.
 * Plain properties are computed once, in declaration order, when the object is first touched.
 * Values that need the package manager or storage are lazy and computed on first read. The
 * hardware value feeds hardwareKind, and the three brand checks feed displayBrand. Caught failures
 * are logged and replaced by defaults such as "", "0", 0 or false.
 */
package com.heytap.nearx.track.internal.device

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.heytap.nearx.cloudconfig.util.SystemPropertyReader
import com.heytap.nearx.track.internal.base.Constants
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.storage.SharePreHelper
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.stackMsg
import java.util.UUID
import java.util.regex.Pattern

internal object DeviceInfo {

    private const val TAG = "PhoneMsgUtil"

    private val application: Application = GlobalConfig.application
    /**
     * Both anchors apply under find, so the whole string must be two characters, each M or T,
     * followed by at most ten letters or digits. For example, "MT1234" matches but "MTK-X" does
     * not.
     */
    private val modelPattern: Pattern = Pattern.compile("^[MT]{2}[a-zA-Z0-9]{0,10}\$")

    val model: String = if (!TextUtils.isEmpty(Build.MODEL)) {
        Build.MODEL.toUpperCase()
    } else {
        TrackLogger.logWarn(trackLogger, TAG, "No MODEL.")
        "0"
    }
    /**
     * Unlike model and hardware, a missing board falls back to "" rather than "0".
     */
    private val board: String = if (!TextUtils.isEmpty(Build.BOARD)) {
        Build.BOARD.toUpperCase()
    } else {
        TrackLogger.logWarn(trackLogger, TAG, "No BOARD.")
        ""
    }
    private val hardware: String = if (!TextUtils.isEmpty(Build.HARDWARE)) {
        Build.HARDWARE.toUpperCase()
    } else {
        TrackLogger.logWarn(trackLogger, TAG, "No HARDWARE INFO.")
        "0"
    }


    /**
     * 硬件类型
     * 0: other
     * 1: MTK(联发科)
     * 2: QCOM(高通)
     */
    val hardwareKind: Int = when {
        "QCOM" == hardware -> 2
        // This check runs only after the exact "QCOM" test. A missing hardware value is "0", which
        // matches neither test and yields 0.
        modelPattern.matcher(hardware).find() -> 1
        else -> 0
    }

    private val sdkVersion = Build.VERSION.SDK_INT

    /**
     * 系统版本
     */
    val osVersion: String? =
            SystemPropertyReader.instance.get(Constants.RomProps.instance.getRomPropD())?.let {
                // This block runs only when the property read is non-null. A null read leaves
                // osVersion null with no fallback to Build.VERSION.RELEASE. An empty value or "0"
                // in any case is replaced by the uppercased release; any other value is kept as
                // read.
                when {
                    TextUtils.isEmpty(it) || it.equals("0", true) -> {
                        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
                            Build.VERSION.RELEASE.toUpperCase()
                        } else {
                            TrackLogger.logWarn(trackLogger, TAG, "No OS VERSION.")
                            "0"
                        }
                    }
                    else -> {
                        it
                    }
                }
            }

    val romVersion: String = SystemPropertyReader.instance.get("ro.build.display.id", "")

    val androidVersion: String = Build.VERSION.RELEASE

    private val brand: String = Build.BRAND
    private val subBrand: String =
            SystemPropertyReader.instance.get("ro.product.brand.sub", "")

    /**
     * 品牌匹配
     */
    val isBrandMatch: Boolean = when {
        // The comparison ignores case, and an empty brand never matches.
        !TextUtils.isEmpty(brand) && brand.equals(Constants.RomProps.instance.getRomPropA(), true) -> true
        else -> false
    }

    /**
     * 子品牌匹配
     */
    val isSubBrandMatch: Boolean = when {
        // The sub-brand property is tried first, then the main brand against the same ROM
        // property. Either one matching sets the flag.
        !TextUtils.isEmpty(subBrand) && subBrand.equals(Constants.RomProps.instance.getRomPropC(), true)
        -> true
        !TextUtils.isEmpty(brand) && brand.equals(Constants.RomProps.instance.getRomPropC(), true)
        -> true
        else -> false
    }

    /**
     * feature 匹配
     */
    val isFeatureSupported: Boolean = if (TextUtils.isEmpty(brand) || !brand.equals(
                    Constants.RomProps.instance.getRomPropB(), true)) {
        // This branch is reached only when the brand does not match the second ROM property. The
        // system feature then decides, and only on API 24 (N) and above.
        try {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && application.packageManager
                    .hasSystemFeature(Constants.RomProps.instance.getRomPropE())
        } catch (ex: Throwable) {
            TrackLogger.logError(trackLogger, TAG,
                    "hasSystemFeature error = [${ex.stackMsg()}]")
            // Any throwable from the feature query is logged and counts as unsupported.
            false
        }
    } else true

    /**
     * The first true flag wins in this order, with the raw Build.BRAND as the fallback. This
     * property must stay below the three flags: object properties initialize in declaration order,
     * so reading them earlier would give false.
     */
    val displayBrand: String = when {
        isFeatureSupported -> Constants.RomProps.instance.getRomPropB()
        isSubBrandMatch -> Constants.RomProps.instance.getRomPropC()
        isBrandMatch -> Constants.RomProps.instance.getRomPropA()
        else -> brand
    }


    private val androidId: String? = Settings.System.getString(application.contentResolver,
            Settings.Secure.ANDROID_ID)

    /**
     * Only NameNotFoundException is caught and turned into 0. Any other exception propagates to
     * the caller that reads the property.
     */
    val versionCode: Int by lazy {
        try {
            val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            // On API 28 and above, the long version code is truncated to Int, which drops its
            // upper 32 bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            TrackLogger.logError(trackLogger, TAG, e.stackMsg())
            0
        }

    }


    val versionName: String by lazy {
        try {
            // A null versionName becomes "".
            application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            TrackLogger.logError(trackLogger, TAG, e.stackMsg())
            ""
        }
    }
    val appName: String by lazy {
        try {
            val packageManager = application.packageManager
            packageManager.getPackageInfo(application.packageName, 0)
                    .applicationInfo
                    .loadLabel(packageManager).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            TrackLogger.logError(trackLogger, TAG, e.stackMsg())
            ""
        }
    }

    val localId: String = GlobalConfig.apkBuildInfo.token ?: ""

    /**
     * A random UUID is created on the first read and stored under "app_uuid", so later processes
     * reuse the stored value. Within one process, the lazy delegate reads storage only once.
     */
    val appUuid: String by lazy {
        var appUuid =
                SharePreHelper.getSharePreIO().getString("app_uuid", null)
        if (null == appUuid) {
            appUuid = UUID.randomUUID().toString()
            SharePreHelper.getSharePreIO().putString("app_uuid", appUuid)
        }
        appUuid
    }

    val multiDeviceSn: String by lazy {
        var multiDeviceSn = ""
        try {
            val userManager = application.getSystemService(Context.USER_SERVICE) as? UserManager
            userManager?.let {
                // This is the serial number of the user profile the process runs in. It stays ""
                // if the user service is absent or the call throws.
                val userSerial = it.getSerialNumberForUser(Process.myUserHandle())
                multiDeviceSn = userSerial.toString()
            }
        } catch (e: Exception) {
            TrackLogger.logError(trackLogger, TAG, e.stackMsg())
        }
        multiDeviceSn
    }

    private val serialNumber: String = SystemPropertyReader.instance.get("ro.serialno") ?: ""

    fun getCountry(): String {
        return GlobalConfig.apkBuildInfo.deviceInfo.name
    }

    fun getChannel(): String {
        return GlobalConfig.apkBuildInfo.channel
    }

    fun getCarrierType(context: Context): Int {
        val operator = getOperator(context)
        // The operator display name is matched after lowercasing. For example, "China Mobile"
        // becomes "china mobile" and gives 0, while an empty name caused by a missing permission
        // gives 99.
        return when (operator.toLowerCase()) {
            "cmcc", "china mobile", "中国移动", "chinamobile" ->
                0 // 中国移动
            "chinaunicom", "china unicom", "中国联通" ->
                1 // 中国联通
            "chinanet", "china net", "中国电信" ->
                2 // 中国电信
            else ->
                99
        }
    }

    fun getAppId(): String {
        return GlobalConfig.apkBuildInfo.appId
    }

    fun getNetworkOperator(): String {
        var networkOperator = ""
        try {
            // Without READ_PHONE_STATE granted, the telephony service is never queried and "" is
            // returned. Otherwise the result is the numeric MCC+MNC string.
            if (PackageManager.PERMISSION_GRANTED == application.packageManager
                            .checkPermission("android.permission.READ_PHONE_STATE", application.packageName)) {
                val telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                networkOperator = telephonyManager?.networkOperator ?: ""
            }
        } catch (ex: Throwable) {
            TrackLogger.logError(trackLogger, TAG,
                    "operation obtain error=[${ex.stackMsg()}]")
        }
        return networkOperator
    }

    fun getGUID(): String? {
        // Returns null when apkBuildInfo has no processorConfig; the same applies to the two
        // getters below.
        return GlobalConfig.apkBuildInfo.processorConfig?.udid
    }

    fun getDUID(): String? {
        return GlobalConfig.apkBuildInfo.processorConfig?.vaid
    }

    fun getOUID(): String? {
        return GlobalConfig.apkBuildInfo.processorConfig?.oaid
    }

    /**
     * Uses the same permission gate as getNetworkOperator but returns the operator display name,
     * which getCarrierType maps to a code.
     */
    private fun getOperator(context: Context): String {
        var op = ""
        try {
            if (PackageManager.PERMISSION_GRANTED == context.packageManager
                            .checkPermission("android.permission.READ_PHONE_STATE", context.packageName)) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                op = tm?.networkOperatorName ?: ""
            }
        } catch (ex: Exception) {
            TrackLogger.logError(trackLogger, TAG, ex.stackMsg())
        }
        return op
    }
}
