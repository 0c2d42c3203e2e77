/*
 * Shows one web page whose address comes from the intent's "url" extra, under a toolbar titled
 * from the "tittle" extra. initView runs its steps in order: toolbar, empty-state text,
 * WebViewClient, then settings and loading, so the client is attached before the first load
 * starts. The pageLoaded flag is shared between loadPage and the client. A main-frame error clears
 * it, and onPageFinished then shows the EmptyView instead of the WebView. Back presses step
 * through the WebView history first, and onDestroy detaches and tears down the WebView before the
 * activity itself is destroyed.
 */
package com.heytap.lab.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.heytap.lab.base.R
import com.heytap.lab.base.ui.BaseActivity
import com.heytap.lab.utils.OLabLogger
import com.heytap.lab.widgets.EmptyView

class WebViewActivity : BaseActivity() {
    /**
     * loadPage resets this to true before each load, and only a main-frame error sets it to false.
     * onPageFinished reads it to choose which of the two views to show.
     */
    var pageLoaded = true
    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun initView() {
        requestInternetPermission()
        setupToolbar()
        initEmptyView()
        // Attached before loadPage so that onReceivedError and onPageFinished also fire for the
        // first load.
        setupWebViewClient()
        loadPage()
    }

    private fun initEmptyView() {
        val emptyView = findViewById<EmptyView>(R.id.empty_view)
        emptyView?.let {
            // The EmptyView stays hidden until showEmptyView runs, so only its texts are set here.
            // Any of its parts may be null, hence the safe calls.
            it.title?.text = "非常抱歉"
            it.description?.visibility = View.VISIBLE
            it.description?.text = "该页无法显示"
        }
    }


    private fun requestInternetPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // The result only reaches onRequestPermissionsResult, which logs it. Loading goes
            // ahead at once without waiting for the answer.
            requestPermissions(
                arrayOf(Manifest.permission.INTERNET), 100)
        }
    }

    private fun loadPage() {
        // Settings are applied before loadUrl so they govern this load. With no "url" extra
        // nothing is loaded, the client never fires, and both views keep their layout visibility.
        configureWebSettings()
        pageLoaded = true
        intent.getStringExtra("url")?.let { url ->
            findViewById<WebView>(R.id.webview)?.loadUrl(url)
        }
    }

    private fun configureWebSettings() {
        findViewById<WebView>(R.id.webview)?.settings?.apply {
            // 设置使用够利用window.open()打开新窗口
            javaScriptCanOpenWindowsAutomatically = true
            // 不使用缓存，仅从网络获取数据
            cacheMode = WebSettings.LOAD_NO_CACHE
            // 启用数据库
            databaseEnabled = true
            //开启 Application Caches 功能
            setAppCacheEnabled(true)
            //  缩放操作，设置内置的缩放控件
            displayZoomControls = false
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            // 拦截密码框
            savePassword = false
            //禁用file协议
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            domStorageEnabled = false
            allowContentAccess = false
            //禁用js
            javaScriptEnabled = false
        }
    }

    private fun setupWebViewClient() {
        findViewById<WebView>(R.id.webview)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                OLabLogger.warn("WebViewActivity", "onPageFinished $pageLoaded $url")
                // If a main-frame error cleared pageLoaded earlier in this load, the empty view is
                // shown instead of the page.
                if (pageLoaded) {
                    super.onPageFinished(view, url)
                    showWebView()
                } else {
                    showEmptyView()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Errors on subresources such as images are ignored, so one broken asset does not
                // replace an otherwise loaded page with the empty view.
                if (request?.isForMainFrame == true) {
                    pageLoaded = false
                    showEmptyView()
                }
                OLabLogger.warn("WebViewActivity", "onReceivedError $pageLoaded")
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail
            ): Boolean {

                // didCrash is false when the system reclaimed the renderer for memory. Returning
                // true tells WebView the app handled it, which requires that this WebView is never
                // used again, hence it is removed and destroyed. Returning false for a real crash
                // lets the system end the app process.
                if (detail.didCrash().not()) {
                    // 渲染进程被系统回收时，移除并销毁WebView
                    OLabLogger.error("WebViewActivity",
                        "System killed the WebView rendering process " + "to reclaim memory. Recreating...")
                    val webView = findViewById<WebView?>(R.id.webview)
                    if (webView != null) {
                        // After removal, findViewById returns null for the WebView, and the safe
                        // calls in the other methods then do nothing.
                        val webviewContainer = findViewById<View>(R.id.webview_container) as ViewGroup
                        webviewContainer.removeView(webView)
                        webView.destroy()
                    }
                    return true
                } else {
                    OLabLogger.error("WebViewActivity", "The WebView rendering process crashed!")
                    return false
                }

            }

        }
    }

    private fun showWebView() {
        findViewById<WebView>(R.id.webview)?.visibility = View.VISIBLE
        findViewById<EmptyView>(R.id.empty_view)?.visibility = View.GONE
    }

    private fun showEmptyView() {
        findViewById<WebView>(R.id.webview)?.visibility = View.GONE
        findViewById<EmptyView>(R.id.empty_view)?.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back first steps through the WebView's own history. Only when that history is empty does
        // the activity handle it and close.
        if (findViewById<WebView>(R.id.webview)?.canGoBack() == true) {
            findViewById<WebView>(R.id.webview)?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        OLabLogger.warn("WebViewActivity",
            "onRequestPermissionsResult $requestCode $permissions $grantResults")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the activity, and the event is still passed on to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        // 设置WebView控件的背景色为透明
        findViewById<WebView>(R.id.webview).setBackgroundColor(
            resources.getColor(R.color.transparent, null)
        )

        val toolbar = findViewById<COUIToolbar>(R.id.toolbar_webview)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        // If the toolbar's first child is an ImageView, it is tinted couiWhite to match the white
        // title text. Any other first child is left alone.
        val childCount = toolbar.childCount
        if (childCount != 0) {
            val child = toolbar.getChildAt(0)
            if (child is ImageView) {
                child.setColorFilter(getColor(R.color.couiWhite))
            }
        }
        // Without the extra keyed "tittle", the action bar keeps its default title.
        intent.getStringExtra("tittle")?.let {
            supportActionBar?.setTitle(it)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        // Skipped when the WebView was already removed after a reclaimed render process. Otherwise
        // it is detached from its parent first, then blanked with empty HTML. It is given a plain
        // WebViewClient so the anonymous client above no longer toggles this activity's views.
        // destroy comes last, after every other call on it.
        findViewById<WebView?>(R.id.webview)?.let { webView ->
            (webView.parent as ViewGroup).removeView(webView)
            // 清除数据
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.webViewClient = WebViewClient()
            // 停止加载
            webView.stopLoading()
            // 清除历史记录
            webView.clearHistory()
            // 清除页面内容
            webView.clearView()
            // 移除子View
            webView.removeAllViewsInLayout()
            // 移除所有子View
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object
}
