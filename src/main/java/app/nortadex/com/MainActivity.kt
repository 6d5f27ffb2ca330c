package app.nortadex.com

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.nortadex.com.services.EventProvider
import com.appsflyer.AppsFlyerLib

/**
 * Identifier for the OneSignal push service, kept as a top-level constant.
 */
const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

/**
 * Shows the website in a WebView under a splash image until the first page has loaded, and hands
 * the page its two bridges.
 */
class MainActivity : Activity() {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // AppsFlyer drops every event until it has the dev key.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_app_id), null, applicationContext)
        AppsFlyerLib.getInstance().start(this)

        val splash = findViewById<View>(R.id.splash)
        val webView = findViewById<WebView>(R.id.webView)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)

        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(AndroidWebViewBridge(this), "AndroidWebViewBridge")
        webView.addJavascriptInterface(EventProvider(this), "EventProvider")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                splash.visibility = View.GONE
                swipeRefreshLayout.isRefreshing = false
            }
        }
        swipeRefreshLayout.setOnRefreshListener { webView.reload() }
        webView.loadUrl(getString(R.string.website_url))
    }

    // The page calls this on the bridge's thread; views may only change on the UI thread.
    fun toggleReloadSwipe(enabled: Boolean) {
        runOnUiThread { swipeRefreshLayout.isEnabled = enabled }
    }
}
