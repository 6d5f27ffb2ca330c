/*
 * Exposes the analytics calls to the web page, creating a fresh Firebase or AppsFlyer handler for
 * each call.
 */
package app.nortadex.com.services

import android.webkit.JavascriptInterface
import app.nortadex.com.MainActivity
import app.nortadex.com.services.AppsFlyerEventHandler.AppsFlyerEventHandlerService
import app.nortadex.com.services.FireBaseEventHandler.FireBaseEventHandlerService

class EventProvider(var mainActivity: MainActivity) {
    @JavascriptInterface
    fun initBridge() {}

    @JavascriptInterface
    fun setUserProperty(name:String, value:String?) {
        FireBaseEventHandlerService().setUserProperty(
            name,
            value
        )
    }
    @JavascriptInterface
    fun updateConsent(consentMode:String) {
        FireBaseEventHandlerService().updateConsent(
            consentMode
        )
    }

    /**
     * The same name and JSON go first to Firebase and then to AppsFlyer, so one page event is
     * logged in both. An exception from the Firebase call stops the AppsFlyer call.
     */
    @JavascriptInterface
    fun logEvent(name:String, jsonParams:String) {
        FireBaseEventHandlerService().logEvent(
            name,
            jsonParams
        )

        AppsFlyerEventHandlerService().logEvent(
            name,
            jsonParams
        )
    }
}
