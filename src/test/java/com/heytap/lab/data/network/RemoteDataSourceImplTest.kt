/*
 * Sends card requests through a CardRemoteDataSource built on CardApi at LabConfig.baseUrl, which
 * LabServer answers, and checks the Result2 that comes back. setUp starts the server and Koin,
 * then empties CardRoutes.cards, CardRoutes.offline and LabServer.received, which keep their
 * contents between tests. Each test sets prefs.ctaStatus first: false lets requests go out, true
 * makes the source refuse before sending. Requests run through await(), which keeps the main
 * looper moving so work the source posts there, such as toasts, happens before the assertions.
 */
package com.heytap.lab.data.network

import android.app.Application
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.gson.JsonObject
import com.heytap.lab.BaseApp
import com.heytap.lab.LabConfig
import com.heytap.lab.base.R
import com.heytap.lab.data.api.CardApi
import com.heytap.lab.data.api.EmptyClientConfig
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.decision.CardRemoteDataSource
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.di.BaseKoinModule
import com.heytap.lab.modules.home.bean.CardRequestBean
import com.heytap.lab.modules.home.bean.CardsList
import com.heytap.lab.stub.CardRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.lab.utils.track.StaticDcsManager
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Requests through the app's network client (Retrofit, OkHttp and its header interceptor) to the
 * stand-in card server, answered into Result2.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteDataSourceImplTest {

    private lateinit var prefs: UserPrefs
    private lateinit var source: CardRemoteDataSource

    @Before
    fun setUp() {
        LabServer.start()
        val app = RuntimeEnvironment.getApplication()
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(BaseKoinModule().collectModules())
        }
        prefs = GlobalContext.get().koin.get()
        source = CardRemoteDataSource(EmptyClientConfig.createService(CardApi::class.java, LabConfig.baseUrl))
        CardRoutes.cards.clear()
        CardRoutes.offline.clear()
        LabServer.received.clear()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Runs a request off the main thread, as the app's view models do, while the main looper runs. */
    private fun <T> await(request: suspend () -> T): T {
        // Dispatchers.IO keeps the request off the test thread, which is the one idling the looper
        // below.
        val result = GlobalScope.async(Dispatchers.IO) { request() }
        val deadline = System.currentTimeMillis() + 60_000
        while (!result.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // getCompleted throws IllegalStateException when the 60 s deadline passed first, so a hung
        // request fails the test instead of blocking it.
        return result.getCompleted()
    }

    private fun card(id: String) = JsonObject().apply {
        addProperty("cardId", id)
        addProperty("title", "Card $id")
    }

    @Test
    fun cardsComeFromTheServerWithTheAppsHeaders() {
        prefs.ctaStatus = false
        CardRoutes.cards.add(card("KP01"))
        // An offline entry for KP09 comes back in offlineCardInfos with its message, beside the
        // cards served from CardRoutes.cards.
        CardRoutes.offline["KP09"] = "This lab has ended"
        var received: CardsList? = null

        val result = await { source.requestCards(CardRequestBean(cardIds = listOf("KP09"))) { received = it } }

        // The base URL points at the loopback address, so the recorded request below is the one
        // this call sent.
        assertTrue(LabConfig.baseUrl.startsWith("http://127.0.0.1:"))
        val data = (result as Result2.Success).data!!
        assertEquals("KP01", data.cardList.single().cardId)
        assertEquals("This lab has ended", data.offlineCardInfos.single().info)
        // The callback gets the same CardsList that the Success result carries.
        assertEquals(data, received)
        val request = LabServer.received.single()
        assertEquals("/v21/card", request.path)
        assertEquals(BaseApp.INSTANCE.packageName, request.headers["appPackage"])
        // Matches the serialized body as text, with no spaces around the JSON separators.
        assertTrue(request.text().contains("\"cardIds\":[\"KP09\"]"))
    }

    @Test
    fun requestIsRefusedWhileTheStatementIsNotAgreed() {
        prefs.ctaStatus = true

        val result = await { source.requestCards(CardRequestBean(cardIds = emptyList())) { } }

        val failure = result as Result2.Failure
        // The failure's message is the no_network_cta string, and the empty received list shows no
        // request left the device.
        assertEquals(BaseApp.INSTANCE.getString(R.string.no_network_cta), failure.exception.message)
        assertTrue(LabServer.received.isEmpty())
    }

    @Test
    fun withoutANetworkTheToastTellsWhetherMobileDataIsOff() {
        prefs.ctaStatus = false
        val app = RuntimeEnvironment.getApplication()
        // The app's start reports to the tracking SDK from here on (AppInitializer), as the toasts do.
        StaticDcsManager.init(app)
        // No active network with a ready SIM; the mobile_data setting then chooses the toast: 0
        // gives the mobile-data-off text, 1 the plain no-connection text.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)

        Settings.Global.putInt(app.contentResolver, "mobile_data", 0)
        await { source.requestCards(CardRequestBean(cardIds = emptyList())) { } }
        assertEquals("No network: mobile data is off", ShadowToast.getTextOfLatestToast())

        Settings.Global.putInt(app.contentResolver, "mobile_data", 1)
        await { source.requestCards(CardRequestBean(cardIds = emptyList())) { } }
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun likeReachesTheServerBeforeItIsKept() {
        prefs.ctaStatus = false
        var liked = false

        val result = await { source.requestCardAction("KP01", 80) { liked = true } }

        assertTrue(result is Result2.Success)
        assertTrue(liked)
        // A Success came back, the callback ran, and CardRoutes.scores holds 80 for KP01 as the
        // server received it.
        assertEquals(80, CardRoutes.scores["KP01"])
    }
}
