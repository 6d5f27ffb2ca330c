/*
 * Robolectric tests of MainActivity's WebView screen: the site URL loads with JavaScript on and
 * two named bridges, a splash is hidden once the page finishes, pull-to-reload reloads and stops
 * its spinner, and a page bridge turns pulling on and off. Robolectric loads no page, so each test
 * calls the WebViewClient's onPageFinished itself through finishPage to stand for the page
 * finishing.
 */
package app.nortadex.com

import android.view.View
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.nortadex.com.services.EventProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly set-up activity
     * and views.
     */
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val webView = activity.findViewById<WebView>(R.id.webView)
    private val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    // What the WebView calls once the page has loaded.
    private fun finishPage() = shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)

    @Test
    fun startLoadsTheSiteWithBothBridgesUnderTheSplash() {
        assertEquals(activity.getString(R.string.website_url), shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidWebViewBridge") is AndroidWebViewBridge)
        assertTrue(shadowOf(webView).getJavascriptInterface("EventProvider") is EventProvider)
        val splash = activity.findViewById<View>(R.id.splash)
        assertEquals(View.VISIBLE, splash.visibility)
        finishPage()
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun pullToReloadReloadsAndStopsTheSpinnerWhenThePageFinishes() {
        // Turned on first, so the later assertFalse shows that finishing the page switched the
        // spinner off.
        swipe.isRefreshing = true
        // What SwipeRefreshLayout calls when the user's pull has gone far enough.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // Exactly one reload from one pull.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        finishPage()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun pageTogglesPullToReloadThroughItsBridge() {
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidWebViewBridge") as AndroidWebViewBridge
        // Each check first idles the main looper, so anything the bridge posted to the main thread
        // has run.
        bridge.toggleReloadSwipe(0)
        ShadowLooper.idleMainLooper()
        assertFalse(swipe.isEnabled)
        bridge.toggleReloadSwipe(2)
        ShadowLooper.idleMainLooper()
        assertTrue(swipe.isEnabled)
    }
}
