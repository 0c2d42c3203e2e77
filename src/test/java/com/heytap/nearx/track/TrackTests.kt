package com.heytap.nearx.track

import android.app.Application
import com.heytap.lab.stub.LabServer
import com.heytap.log.LogLevel
import com.heytap.nearx.track.internal.base.Environment2
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.EventData
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/**
 * Starts the tracker as the app does (StaticDcsManager.initSdk), after the stand-in server as the
 * start command does unless the test points the app at another one (the tracker's cloud config is
 * built once per process, against the server it finds then), and reads its store of the app's
 * module, 20242.
 */
object TrackTests {

    fun start(agreed: Boolean = true): Application {
        if (System.getProperty(LabServer.PROPERTY) == null) LabServer.start()
        val app = RuntimeEnvironment.getApplication()
        TrackManager.init(
            app,
            TrackManager.TrackConfig.Builder()
                .setEnv(Environment2.RELEASE)
                .setLogLevel(LogLevel.LEVEL_VERBOSE)
                .build(object : BuildInfo {
                    override val appId = "lab"
                    override val appName: String? = null
                    override val deviceInfo = AreaCode.CN
                    override val channel = ""
                    override val token: String? = null
                    override val processorConfig: OpenId? = null
                })
        )
        TrackManager.setDebug(agreed)
        return app
    }

    fun <T : EventData> rows(clazz: Class<T>, moduleId: Long = 20242): List<T> {
        val done = CountDownLatch(1)
        var rows: List<T>? = null
        TrackDbManager.instance.getConfigDbByKey(moduleId).queryBeansAsync(0, 1000, clazz) {
            rows = it
            done.countDown()
        }
        done.await(60, TimeUnit.SECONDS)
        return rows.orEmpty()
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out waiting until $what", System.currentTimeMillis() < end)
            Thread.sleep(100)
        }
    }
}
