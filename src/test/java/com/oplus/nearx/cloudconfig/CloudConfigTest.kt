/*
 * Runs the cloud config client in Robolectric against a local lab server and checks that
 * RingtoneService answers from the rows the server holds. start seeds the rows, builds the client
 * and waits for it to report the seeded number 4 before making the proxy; each test then queries
 * that proxy.
 */
package com.oplus.nearx.cloudconfig

import android.app.Application
import com.heytap.lab.stub.CloudConfigRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.nearx.cloudconfig.annotation.ApiConfigAnnotation
import com.heytap.nearx.cloudconfig.annotation.FieldOption
import com.heytap.nearx.cloudconfig.annotation.HeaderParam
import com.heytap.nearx.cloudconfig.annotation.ParamMarker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudConfigTest {

    class Ringtone {
        /**
         * The tests expect column data1 to fill the field of priority 1 and data2 the field of
         * priority 2, with duration read from the text "12" as the number 12.
         */
        @FieldOption(priority = 1)
        var name: String = ""

        @FieldOption(priority = 2)
        var duration: Int = 0
    }

    @ApiConfigAnnotation(name = "Ringtones", type = 1)
    interface RingtoneService {
        fun first(@ParamMarker default: Ringtone): Ringtone

        fun byName(@HeaderParam("name") name: String, @ParamMarker default: Ringtone): Ringtone
    }

    private val rows = listOf(mapOf("data1" to "bell", "data2" to "12"), mapOf("data1" to "chime", "data2" to "30"))

    private fun start(productId: String): RingtoneService {
        LabServer.start()
        CloudConfigRoutes.holdDatabase(productId, "Ringtones", 4, rows)
        val cloudConfig = CloudConfig.Builder().setProductId(productId)
            .setServiceClasses(RingtoneService::class.java)
            .build(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 60_000
        // Polls every 50 ms for up to 60 s until the client reports the 4 given to holdDatabase;
        // the assert below then fails the test if it never does.
        while (cloudConfig.getIdentity().second != 4 && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(4, cloudConfig.getIdentity().second)
        return cloudConfig.createServiceProxy(RingtoneService::class.java)
    }

    @Test
    fun clientChecksForUpdateAndAnswersFromTheServersConfig() {
        val ringtone = start("oplus_query").first(Ringtone())
        assertEquals("bell", ringtone.name)
        assertEquals(12, ringtone.duration)
    }

    @Test
    fun aFieldQueryMatchesItsColumnAndFallsBackToTheDefault() {
        val service = start("oplus_field")
        assertEquals(30, service.byName("chime", Ringtone()).duration)
        val none = Ringtone().apply { name = "none" }
        // No row has "gong" in its name column, so the answer is the default passed in, shown by
        // its name "none".
        assertEquals("none", service.byName("gong", none).name)
    }
}
