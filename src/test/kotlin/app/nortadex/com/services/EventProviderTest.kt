/*
 * Drives the EventProvider that MainActivity registers on its WebView with the JSON a page would
 * send, and checks that the real Firebase Analytics and AppsFlyer SDKs act on it. Firebase's
 * effects are read from its verbose "FA" log lines and AppsFlyer's from the last event name it
 * stores in its preferences. Both are polled through await because the SDKs work on their own
 * threads. Setup order matters: permissions, the bound measurement service and the two init
 * providers come before the activity, so the SDKs are started when MainActivity hands the provider
 * to the WebView.
 */
package app.nortadex.com.services

import android.content.ComponentName
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import app.nortadex.com.MainActivity
import app.nortadex.com.R
import app.nortadex.com.await
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.google.android.gms.measurement.AppMeasurementService
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The page's analytics calls, through the EventProvider that MainActivity registered, reaching the real SDKs. */
@RunWith(RobolectricTestRunner::class)
class EventProviderTest {
    private lateinit var events: EventProvider
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        // Lets the "FA" tag log at verbose level, so the lines these tests match are written and
        // captured by ShadowLog.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        // The host's part, which a device does before the app runs: manifest permissions granted,
        // manifest providers run, and the measurement service bound in-process.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK")
        val measurement = Robolectric.setupService(AppMeasurementService::class.java)
        val bind = Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService::class.java)
        // A bindService to this component then gets the service's own binder, in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppMeasurementService::class.java), measurement.onBind(bind))
        // Both authorities carry the app's package, as the merged manifest gives them.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "app.nortadex.com.firebaseinitprovider")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "app.nortadex.com.FacebookInitProvider")
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // The same instance that the page's JavaScript would call.
        events = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("EventProvider") as EventProvider
    }

    /**
     * Takes the newest matching "FA" message and returns it whole, so callers can check more of
     * it.
     */
    private fun awaitFirebaseLog(text: String) =
        await(text) { ShadowLog.getLogsForTag("FA").lastOrNull { it.msg.contains(text) }?.msg }

    // AppsFlyer keeps the last event it took in the preferences of the context that the handler gave it.
    private fun awaitAppsFlyerEvent(name: String) {
        val appsFlyer = FacebookSdk.getApplicationContext().getSharedPreferences("appsflyer-data", 0)
        // An older, different name counts as not yet arrived, so the wait goes on.
        await(name) { appsFlyer.getString("prev_event_name", null)?.takeIf { it == name } }
    }

    @Test
    fun logEventReachesFirebaseThenAppsFlyer() {
        // An empty coupon and item_brand, and a second item with fewer fields, show which fields
        // are carried over.
        events.logEvent("add_to_cart", """{"event":"add_to_cart","ecommerce":{"currency":"EUR","value":12.5,"coupon":"",
            "items":[{"item_name":"Tea","item_id":"t1","price":5.0,"currency":"EUR","item_brand":"","quantity":2,"item_category":"drinks"},
            {"item_name":"Mug","item_id":"m1","price":2.5,"currency":"EUR"}]}}""")

        val logged = awaitFirebaseLog("name=add_to_cart")
        // The log is the assertion message, so a mismatch shows what Firebase got; the item-level
        // currency appears in neither item bundle.
        assertTrue(logged, logged.contains("items=[Bundle[{item_name=Tea, quantity=2, price=5.0, item_category=drinks, item_id=t1}], Bundle[{item_name=Mug, price=2.5, item_id=m1}]], value=12.5, currency=EUR}]"))
        // Empty optional fields are left out.
        assertFalse(logged, logged.contains("coupon") || logged.contains("item_brand"))
        awaitAppsFlyerEvent("af_add_to_cart")
    }

    @Test
    fun eventsWithoutEcommerceOrCurrencyStillReachFirebase() {
        // No ecommerce object at all.
        events.logEvent("login", """{"event":"login"}""")
        awaitFirebaseLog("name=login")

        // An ecommerce object with neither currency nor value.
        events.logEvent("view_item_list", """{"event":"view_item_list","ecommerce":{"item_list_name":"Top","items":[{"item_name":"Tea","item_id":"t1","price":1.0}]}}""")
        awaitFirebaseLog("name=view_item_list")
        // view_item_list reaches AppsFlyer as af_list_view.
        awaitAppsFlyerEvent("af_list_view")
    }

    @Test
    fun updateConsentGrantsOnlyForGranted() {
        // Both "Granted" and "granted" grant, while "yes" ends up denied.
        events.updateConsent("""{"ad_storage":"Granted","analytics_storage":"granted","ad_user_data":"yes","ad_personalization":"denied"}""")

        awaitFirebaseLog("Setting storage consent for package: app.nortadex.com, source=API,ad_storage=granted,analytics_storage=granted")
        awaitFirebaseLog("Setting DMA consent for package: app.nortadex.com, source=API,ad_user_data=denied")
        // A denied ad_personalization turns non-personalized ads on.
        awaitFirebaseLog("Setting user property: non_personalized_ads(_npa), 1")
    }

    @Test
    fun setUserPropertyReachesFirebase() {
        events.setUserProperty("tier", "gold")

        awaitFirebaseLog("Setting user property: tier, gold")
    }

    @Test
    fun appsFlyerLogsUnmappedNamesAndDropsEmptyItemLists() {
        events.logEvent("purchase", """{"event":"purchase","ecommerce":{"currency":"EUR","value":1.0,"items":[{"item_name":"Tea","item_id":"t1","price":1.0,"currency":"EUR"}]}}""")
        // purchase has no AppsFlyer name, and single() means the handler logs it exactly once
        // under this tag.
        assertEquals("purchase", ShadowLog.getLogsForTag("[PW] AppsFlyerEventHandler Cant Map Event").single().msg)

        // An empty items list makes the Firebase handler fail with IndexOutOfBounds, which is
        // logged under its tag rather than thrown out of logEvent.
        events.logEvent("view_item", """{"event":"view_item","ecommerce":{"currency":"EUR","value":0.0,"items":[]}}""")
        val failure = ShadowLog.getLogsForTag("[FirebaseEventHandler] Post event from webview message failed.").single()
        assertTrue(failure.msg, failure.msg.contains("IndexOutOfBounds"))
    }
}
