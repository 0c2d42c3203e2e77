/*
 * Builds CloudConfigInstance objects in the TEST environment against LabServer. Before each build,
 * CloudConfigRoutes holds versioned config rows for one product. The instance checks for updates
 * on its own, and the tests poll the version it reports, then inspect the SQLite file it installs
 * or query it through annotated DAO interfaces built by create. The last test holds three configs
 * at once, with one marked Wi-Fi only and one with a corrupted container, and checks that only the
 * unrestricted config with a valid signature is installed.
 */
package com.heytap.nearx.cloudconfig

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.heytap.lab.stub.CloudConfigRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.nearx.cloudconfig.annotation.ApiConfigAnnotation
import com.heytap.nearx.cloudconfig.annotation.FieldOption
import com.heytap.nearx.cloudconfig.annotation.HeaderParam
import com.heytap.nearx.cloudconfig.annotation.ParamMarker
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Base64
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudConfigInstanceTest {

    /**
     * Filled from config rows: the priority 1 field takes column data1 and the priority 2 field
     * takes data2. In the query test, data1 "upload.lab" becomes host and data2 "600" becomes
     * interval 600.
     */
    class Setting {
        @FieldOption(priority = 1)
        var host: String = ""

        @FieldOption(priority = 2)
        var interval: Int = 0
    }

    @ApiConfigAnnotation(name = "LabSetting", type = 1)
    interface SettingDao {
        /**
         * Takes a default Setting and returns a Setting carrying the server's values.
         */
        fun fetch(@ParamMarker default: Setting): Setting
    }

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Registers SettingDao (config LabSetting) for the given product; building is enough to start
     * the update check.
     */
    private fun build(productId: String) = CloudConfigInstance.Builder()
        .setEnv(ApiEnv.TEST)
        .setProductId(productId)
        .registerServices(null, SettingDao::class.java)
        .build(context)

    /**
     * Polls every 50 ms for up to 60 s until the instance reports the wanted config version; the
     * final assert reports any mismatch.
     */
    private fun awaitVersion(instance: CloudConfigInstance, version: Int) {
        val end = System.currentTimeMillis() + 60_000
        while (instance.getProductIdAndVersion().second != version && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(version, instance.getProductIdAndVersion().second)
    }

    @Test
    fun checkUpdateDownloadsVerifiesAndInstallsTheServersConfig() {
        LabServer.start()
        // Arguments are product, config name, version and rows; here LabSetting version 3 holds
        // one row.
        CloudConfigRoutes.holdDatabase("lab_install", "LabSetting", 3, listOf(mapOf("data1" to "upload.test", "data2" to "300")))

        val instance = build("lab_install")
        awaitVersion(instance, 3)

        // The latest checkUpdate request the server received. Its body travels in the body= query
        // parameter, which ends at the next '&'.
        val request = LabServer.received.last { it.path.startsWith("/v2/checkUpdate") }
        val body = request.path.substringAfter("body=").substringBefore('&')
        // The body is URL-safe Base64 of gzip-compressed bytes, decoded here with the request
        // type's ADAPTER.
        val sent = CheckUpdateConfigRequest.ADAPTER.decode(GZIPInputStream(Base64.getUrlDecoder().decode(body).inputStream()).readBytes())
        assertEquals("lab_install", sent.productId)
        assertEquals(context.packageName, sent.systemCondition?.packageName)
        // The installed file is named CloudConfig_, then product, config name and version joined
        // by '#', then #1.
        val database = context.getDatabasePath("CloudConfig_lab_install#LabSetting#3#1")
        assertTrue(database.exists())
        SQLiteDatabase.openDatabase(database.path, null, SQLiteDatabase.OPEN_READONLY).use {
            // Rows are stored in the CoreEntity table, with both columns kept as text.
            it.rawQuery("SELECT data1, data2 FROM CoreEntity", null).use { cursor ->
                assertTrue(cursor.moveToFirst())
                assertEquals("upload.test", cursor.getString(0))
                assertEquals("300", cursor.getString(1))
            }
        }
    }

    @Test
    fun serviceProxyQueryGetsTheServersConfig() {
        LabServer.start()
        CloudConfigRoutes.holdDatabase("lab_query", "LabSetting", 5, listOf(mapOf("data1" to "upload.lab", "data2" to "600")))
        val instance = build("lab_query")
        val dao = instance.create(SettingDao::class.java)
        // Two toString calls on the proxy return the same value.
        assertEquals(dao.toString(), dao.toString())
        awaitVersion(instance, 5)

        // The Setting passed in is only the default; the one returned holds the installed row.
        val setting = dao.fetch(Setting())
        assertEquals("upload.lab", setting.host)
        assertEquals(600, setting.interval)
    }

    @ApiConfigAnnotation(name = "LabHosts", type = 1)
    interface HostDao {
        fun hostOf(@HeaderParam("2") interval: String, @ParamMarker default: String): String
    }

    @Test
    fun aFieldQueryOnATextConfigGetsTheMatchingRow() {
        LabServer.start()
        CloudConfigRoutes.holdDatabase("lab_text", "LabHosts", 2, listOf(mapOf("data1" to "a.test", "data2" to "300"), mapOf("data1" to "b.test", "data2" to "600")))
        val instance = CloudConfigInstance.Builder().setEnv(ApiEnv.TEST).setProductId("lab_text")
            .registerServices(null, HostDao::class.java)
            .build(context)
        val dao = instance.create(HostDao::class.java)
        awaitVersion(instance, 2)

        assertEquals("b.test", dao.hostOf("600", "none"))
    }

    @ApiConfigAnnotation(name = "WifiOnly", type = 1)
    interface WifiOnlyDao {
        fun fetch(@ParamMarker default: Setting): Setting
    }

    @ApiConfigAnnotation(name = "AnyNetwork", type = 1)
    interface AnyNetworkDao {
        fun fetch(@ParamMarker default: Setting): Setting
    }

    @Test
    fun onlyWifiOnlyConfigsWaitForWifiAndBadSignaturesAreRefused() {
        LabServer.start()
        // The same one-column row is held for all three configs under version 2.
        val rows = listOf(mapOf("data1" to "x"))
        CloudConfigRoutes.holdDatabase("lab_rules", "WifiOnly", 2, rows)
        CloudConfigRoutes.holdDatabase("lab_rules", "AnyNetwork", 2, rows)
        CloudConfigRoutes.holdDatabase("lab_rules", "LabSetting", 2, rows)
        // WifiOnly gets networkType 1 and AnyNetwork gets 0.
        CloudConfigRoutes.configs["lab_rules"]!!["WifiOnly"]!!.networkType = 1
        CloudConfigRoutes.configs["lab_rules"]!!["AnyNetwork"]!!.networkType = 0
        // The payload no longer matches its signature.
        CloudConfigRoutes.configs["lab_rules"]!!["LabSetting"]!!.container.let { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }

        // The instance registers all three DAOs, so all three configs are part of its update.
        val instance = CloudConfigInstance.Builder().setEnv(ApiEnv.TEST).setProductId("lab_rules")
            .registerServices(null, SettingDao::class.java, WifiOnlyDao::class.java, AnyNetworkDao::class.java)
            .build(context)

        val anyNetwork = context.getDatabasePath("CloudConfig_lab_rules#AnyNetwork#2#1")
        val end = System.currentTimeMillis() + 60_000
        // Waits until AnyNetwork's file exists and LabSetting's trace has reached step -101, or
        // until 60 s have passed.
        while (!(anyNetwork.exists() && instance.getDataSourceTrace("LabSetting").currStep == -101) && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(anyNetwork.exists())
        // WifiOnly's trace stays at step -12, and no database file is written for it.
        assertEquals(-12, instance.getDataSourceTrace("WifiOnly").currStep)
        assertTrue(!context.getDatabasePath("CloudConfig_lab_rules#WifiOnly#2#1").exists())
        // LabSetting's altered container ends at step -101, and no file is installed for it.
        assertEquals(-101, instance.getDataSourceTrace("LabSetting").currStep)
        assertTrue(!context.getDatabasePath("CloudConfig_lab_rules#LabSetting#2#1").exists())
        // The product's reported version stays at -1 after this round.
        assertEquals(-1, instance.getProductIdAndVersion().second)
    }
}
