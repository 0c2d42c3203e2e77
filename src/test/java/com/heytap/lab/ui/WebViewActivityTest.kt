/*
 * Follows an h5 route through LabRouter into WebViewActivity and checks that the embedded URL is
 * loaded. It then feeds the activity's WebViewClient errors by hand to show that only a failed
 * main-frame load swaps the web view for the empty view.
 */
package com.heytap.lab.ui

import android.app.Application
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.heytap.lab.base.R
import com.heytap.lab.utils.router.LabRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A card's h5 route opens the web page; a page that fails to load shows the empty view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a request where only the URL and the main-frame flag vary; everything else is fixed
     * to a plain GET with no headers and no redirect or gesture.
     */
    private fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun anH5RouteOpensItsPageAndAFailedPageShowsTheEmptyView() {
        var opened = false
        LabRouter.getInstance(app).navigate("labrouter://h5/https://lab.example/wheel", null) { opened = it }
        assertTrue(opened)
        // The router started the page from the application context, so the intent is taken from
        // the application's shadow and replayed into buildActivity.
        val page = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals("https://lab.example/wheel", shadowOf(webView).lastLoadedUrl)

        // The client the activity installed; calling it directly plays the part of the WebView's
        // own callbacks.
        val client = shadowOf(webView).webViewClient
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host not found"
        }
        // An error on a sub-resource (here an image, with mainFrame false) followed by the page
        // finishing leaves the web view visible.
        client.onReceivedError(webView, request("https://lab.example/logo.png", false), error)
        client.onPageFinished(webView, "https://lab.example/wheel")
        assertEquals(View.VISIBLE, webView.visibility)
        // The same error on the main-frame request, followed by onPageFinished, hides the web view
        // and shows empty_view.
        client.onReceivedError(webView, request("https://lab.example/wheel", true), error)
        client.onPageFinished(webView, "https://lab.example/wheel")
        assertEquals(View.GONE, webView.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_view).visibility)
    }
}
