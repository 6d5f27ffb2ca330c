/*
 * Bridges JavaScript calls from a web page to Firebase Analytics. updateConsent turns a consent
 * JSON object into four Firebase consent settings. setUserProperty passes a single property
 * through. logEvent converts an ecommerce payload into a parameter Bundle with a nested array of
 * item Bundles. Each method that uses Firebase fetches the instance first, so the bridge methods
 * can be called in any order. initBridge has an empty body.
 */
package app.nortadex.com.services.FireBaseEventHandler

import android.os.Bundle
import android.webkit.JavascriptInterface
import app.nortadex.com.services.FireBaseEventHandler.models.Consent
import app.nortadex.com.services.FireBaseEventHandler.models.EventMessage
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import java.util.EnumMap

class FireBaseEventHandlerService {
    /**
     * Reassigned from Firebase.analytics at the start of every method that reads it, so no method
     * relies on another having set it first.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    @JavascriptInterface
    fun initBridge(consentMode:String) { }

    @JavascriptInterface
    fun updateConsent(consentMode:String) {
        firebaseAnalytics = Firebase.analytics
        val gson = Gson()
        val consentObject = gson.fromJson(consentMode, Consent::class.java)

        val consentSettings: MutableMap<ConsentType, ConsentStatus> = EnumMap(
            ConsentType::class.java)
        // Only a case-insensitive "granted" gives GRANTED. For example, "Granted" maps to GRANTED,
        // while "denied" or any other text maps to DENIED.
        consentSettings[ConsentType.ANALYTICS_STORAGE] =
            if(consentObject.analytics_storage.lowercase() == "granted") ConsentStatus.GRANTED else ConsentStatus.DENIED
        consentSettings[ConsentType.AD_STORAGE] =
            if(consentObject.ad_storage.lowercase() == "granted") ConsentStatus.GRANTED else ConsentStatus.DENIED
        consentSettings[ConsentType.AD_USER_DATA] =
            if(consentObject.ad_user_data.lowercase() == "granted") ConsentStatus.GRANTED else ConsentStatus.DENIED
        consentSettings[ConsentType.AD_PERSONALIZATION] =
            if(consentObject.ad_personalization.lowercase() == "granted") ConsentStatus.GRANTED else ConsentStatus.DENIED

        // All four consent types are set together on every call.
        firebaseAnalytics.setConsent(consentSettings)
    }

    @JavascriptInterface
    fun setUserProperty(name:String, value:String?) {
        firebaseAnalytics = Firebase.analytics
        // In Firebase, a null value removes the user property rather than setting it.
        firebaseAnalytics.setUserProperty(name, value)
    }

    @JavascriptInterface
    fun logEvent(name:String, jsonParams:String) {
        firebaseAnalytics = Firebase.analytics

        val gson = Gson()
        val eventObject = gson.fromJson(jsonParams, EventMessage.Event::class.java)
        // Events without an ecommerce block, such as a page view or login, are logged by name alone.
        if (eventObject.ecommerce == null) { firebaseAnalytics.logEvent(eventObject.event, null); return }

        // The array starts with empty Bundles, and the loop replaces each slot by index, so its
        // length always equals the item count.
        val bundleItems: Array<Bundle> = Array(eventObject.ecommerce.items.size) { Bundle() }

        for (x in eventObject.ecommerce.items.indices) {
            val item = eventObject.ecommerce.items[x]
            val bundleItem = Bundle()

            // Name, id and price are written for every item, while the fields below are added only
            // when present.
            bundleItem.putString("item_name", item.item_name)
            bundleItem.putString("item_id", item.item_id)
            bundleItem.putDouble("price", item.price)

            // Optional string fields are added only when they are neither null nor empty, so blank
            // values never reach Firebase as parameters.
            if (item.item_brand != "" && item.item_brand != null) { bundleItem.putString("item_brand", item.item_brand) }
            if (item.item_list_name != "" && item.item_list_name != null) { bundleItem.putString("item_list_name", item.item_list_name) }
            if (item.item_list_id != "" && item.item_list_id != null) { bundleItem.putString("item_list_id", item.item_list_id) }
            // Index is sent as a string, for example 2 becomes "2", while quantity stays an Int.
            if (item.index != null) { bundleItem.putString("index", item.index.toString()) }
            if (item.quantity != null) { bundleItem.putInt("quantity", item.quantity) }
            if (item.item_category != "" && item.item_category != null) { bundleItem.putString("item_category", item.item_category) }
            if (item.item_category2 != "" && item.item_category2 != null) { bundleItem.putString("item_category2", item.item_category2) }
            if (item.item_category3 != "" && item.item_category3 != null) { bundleItem.putString("item_category3", item.item_category3) }
            if (item.item_category4 != "" && item.item_category4 != null) { bundleItem.putString("item_category4", item.item_category4) }
            if (item.item_category5 != "" && item.item_category5 != null) { bundleItem.putString("item_category5", item.item_category5) }

            bundleItems[x] = bundleItem }

        // Currency is put straight into the builder's underlying Bundle, and value goes through
        // param, whose overload follows the value's type.
        val param = ParametersBuilder()
        param.bundle.putString("currency", eventObject.ecommerce.currency)
        param.param("value", eventObject.ecommerce.value)

        // The same rule as the items applies here: empty or null transaction fields are left out.
        if (eventObject.ecommerce.transaction_id != "" && eventObject.ecommerce.transaction_id != null) {
            param.param("transaction_id", eventObject.ecommerce.transaction_id) }
        if (eventObject.ecommerce.coupon != "" && eventObject.ecommerce.coupon != null) {
            param.param("coupon", eventObject.ecommerce.coupon) }
        if (eventObject.ecommerce.payment_type != "" && eventObject.ecommerce.payment_type != null) {
            param.param("payment_type", eventObject.ecommerce.payment_type) }
        if (eventObject.ecommerce.shipping_tier != "" && eventObject.ecommerce.shipping_tier != null) {
            param.param("shipping_tier", eventObject.ecommerce.shipping_tier) }

        // Items go in as an array of Bundles, one Bundle per item, under the items key.
        param.param("items", bundleItems)

        // The Firebase event name is the payload's event field, for example "purchase" for a
        // completed order.
        firebaseAnalytics.logEvent(eventObject.event, param.bundle)
    }
}
