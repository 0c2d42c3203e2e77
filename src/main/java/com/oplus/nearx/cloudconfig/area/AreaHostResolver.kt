/*
 * Picks the cloud-config host for a country code and returns it only after checking that DNS
 * resolves it. resolveHost starts from the gn host for CN or OC and from the config host for any
 * other code. In debug mode it then swaps in the test-environment URL; otherwise it adds a
 * "-country" suffix to the host's first label. An unresolvable host falls back to the CN or SEA
 * default and sets isDynamicHost, which is volatile so other threads see the latest result.
 */
package com.oplus.nearx.cloudconfig.area

import android.net.Uri
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.api.AreaCode as RegionDefaults
import com.heytap.nearx.cloudconfig.env.AreaEnv as AreaEnv2
import com.oplus.nearx.cloudconfig.CloudConfig
import java.net.InetAddress

object AreaHostResolver {

    // true when the country specific host could not be resolved and a default host is used instead
    @Volatile
    var isDynamicHost = false
        private set
    val configHost: String

    private val gnHost = Uri.parse(AreaEnv2.gnUrl()).host ?: ""
    private val cnEntity = RegionDefaults.CN.name to RegionDefaults.CN.resolveUrl()
    private val seaEntity = "SEA" to RegionDefaults.SEA.resolveUrl()

    /**
     * Takes the host part of the config URL; an empty host makes resolveHost return an empty
     * string for codes other than CN and OC.
     */
    init {
        val configHostUri = Uri.parse(AreaEnv2.configUrl(""))
        configHost = configHostUri.host ?: ""
    }

    private fun withHttps(s: String) = if (!s.startsWith("http")) "https://$s" else s

    fun resolveHost(countryCode: String, cloudConfig: CloudConfig): String {
        var finalHost = when (countryCode) {
            cnEntity.first -> gnHost
            else -> {
                if (countryCode.uppercase() == "OC") gnHost else configHost
            }
        }

        if (finalHost.isNotEmpty() && countryCode.isNotEmpty()) {
            var exception: Exception? = null
            try {
                val hostPrefix = finalHost.split('.')[0]
                if (cloudConfig.isDebugEnabled) {
                    finalHost = TestEnv.cloudConfigUrl()
                } else {
                    val countryCOde = cnEntity.first.lowercase()
                    // A first label already holding the lowercase CN code is kept; otherwise, for
                    // example, "conf.example.com" with country "IN" becomes "conf-in.example.com".
                    if (!hostPrefix.contains(countryCOde)) {
                        finalHost = finalHost.replace(hostPrefix, hostPrefix + "-" + countryCode.lowercase())
                    }
                }
            } catch (e: Exception) {
                exception = e
                // An empty host makes the DNS step below be skipped, so the caller receives an
                // empty string.
                finalHost = ""
            }
            if (exception == null) {
                try {
                    cloudConfig.logger.warn("DynamicAreaHost", "根据国家，当前使用的域名是  $finalHost   ")
                    val hostResolvable = isHostResolvable(finalHost)
                    // Set on every call that reaches the DNS check, so it reflects only the most
                    // recent resolution.
                    isDynamicHost = !hostResolvable
                    finalHost = if (hostResolvable) {
                        withHttps(finalHost)
                    } else {
                        // CN and OC fall back to the CN default (or the test URL in debug mode);
                        // every other code falls back to SEA.
                        if (countryCode == cnEntity.first || countryCode.uppercase() == "OC") {
                            if (cloudConfig.isDebugEnabled) TestEnv.cloudConfigUrl() else cnEntity.second
                        } else {
                            seaEntity.second
                        }
                    }
                } catch (e: Exception) {
                    exception = e
                }
            }

            exception?.let {
                cloudConfig.logger.warn("DynamicAreaHost", "获取CDN域名出现错误  ${it.message}")
            }

            cloudConfig.logger.warn("DynamicAreaHost", "域名连通性判断完成，最终使用域名为  $finalHost")
            return finalHost

        }
        // Reached when either the starting host or the country code is empty.
        return ""
    }

    /**
     * Blocks for a DNS lookup; any lookup failure counts as unresolvable rather than being thrown.
     */
    private fun isHostResolvable(host: String): Boolean {
        AreaLogger.warn("DynamicAreaHost", " 当前正在检查的host is  $host ")
        val dnsList = try {
            InetAddress.getAllByName(host)
        } catch (e: Exception) {
            emptyArray<InetAddress>()
        }
        return dnsList.isNotEmpty()
    }
}
