/*
 * Supplies the identity, channel and region values that the tracking SDK reads at setup. Each
 * value is computed from the client-id and system-property helpers on every access rather than
 * being cached.
 */
package com.heytap.lab.utils.track

import com.heytap.baselib.identity.ClientIdUtils
import com.heytap.lab.BaseApp
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.utils.account.AccountHelper
import com.heytap.lab.utils.device.SystemPropertiesProxy
import com.heytap.nearx.track.AreaCode
import com.heytap.nearx.track.BuildInfo
import com.heytap.nearx.track.OpenId
import com.oplus.stdid.sdk.StdId

class LabApkBuildInfo : BuildInfo {

  companion object {
    private const val TAG = "LabApkBuildInfo"
  }

  /**
   * This runs on construction, so creating this object also initialises AccountHelper.
   */
  init {
    AccountHelper.init()
  }

  /**
   * Set after the init block, because Kotlin runs property initialisers and init blocks in
   * declaration order.
   */
  private val stdIdEnabled = StdId.isStdIdValid

  override val appId: String
    get() {
      // A missing client id is reported as an empty string.
      return ClientIdUtils.getClientId(BaseApp.INSTANCE) ?: ""
    }
  override val appName: String?
    get() = null
  override val channel: String
    get() {
      return SystemPropertiesProxy.instance.channel
    }
  override val deviceInfo: AreaCode
    get() {
      // mark地区
      val regionMark = SystemPropertiesProxy.instance.regionMark
      OLabLogger.warn(TAG, "getAreaCode: $regionMark")

      // An empty mark maps to CN, "IN" to SA and "EUEX" to EU; any other non-empty value falls
      // back to SEA.
      return if (regionMark.isEmpty()) {
        AreaCode.CN
      } else if (regionMark == "IN") {
        AreaCode.SA
      } else if (regionMark == "EUEX") {
        AreaCode.EU
      } else {
        // 默认原兜底
        AreaCode.SEA
      }
    }

  override val token: String?
    get() = null

  override val processorConfig: OpenId
    get() = OpenId(null, null, null)

}
