/*
 * Forwards ecommerce analytics events from a web page's JavaScript bridge to AppsFlyer. logEvent
 * parses the JSON payload, routes on its event field to one of five mappers, and each mapper
 * builds an AppsFlyer value map and logs it under an AppsFlyer event name. Every mapper except the
 * list view reads only the first item of the ecommerce block. The context passed to AppsFlyer
 * comes from the Facebook SDK's application context. Events with no ecommerce block, or with a
 * name outside the five mapped ones, produce no AppsFlyer call.
 */
package app.nortadex.com.services.AppsFlyerEventHandler

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.JavascriptInterface
import app.nortadex.com.services.FireBaseEventHandler.models.EventMessage
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.google.gson.Gson

class AppsFlyerEventHandlerService {
    @SuppressLint("LongLogTag")
    @JavascriptInterface
    fun logEvent(name:String, jsonParams:String) {
        val gson = Gson()
        // Gson fills EventMessage.Event from the JSON by field name, and routing uses the
        // payload's own event field.
        val eventObject = gson.fromJson(jsonParams, EventMessage.Event::class.java)

        // A payload without an ecommerce block, such as a page view, is dropped here with nothing
        // logged.
        if (eventObject.ecommerce != null) {
            // The try wraps every mapper, so an empty items list makes items[0] throw
            // IndexOutOfBoundsException, which is logged here instead of escaping the bridge call.
            try {
                when (eventObject.event){
                    "view_item_list" -> viewItemListEvent(eventObject.ecommerce)
                    "view_item" -> viewItemEvent(eventObject.ecommerce)
                    "add_to_wishlist" -> addToWishlist(eventObject.ecommerce)
                    "add_to_cart" -> addToCart(eventObject.ecommerce)
                    "begin_checkout" -> beginCheckout(eventObject.ecommerce)
                    else -> Log.e("[PW] AppsFlyerEventHandler Cant Map Event",eventObject.event )
                }
            } catch (e: Exception) {
                Log.e(
                    "[FirebaseEventHandler] Post event from webview message failed.",
                    e.toString()
                )
            }
        }
    }

    private fun viewItemEvent(ecommerce: EventMessage.Ecommerce){

        val eventValues: MutableMap<String, Any> = HashMap()
        // Only the first item is reported, so a multi-item payload loses every item after index 0.
        eventValues["af_price"] = ecommerce.items[0].price
        eventValues["af_content_id"] = ecommerce.items[0].item_id
        // The string template turns the category into text, so a null category is sent as the text
        // null.
        eventValues["af_content_type"] = "${ecommerce.items[0].item_category}"
        eventValues["af_currency"] = ecommerce.items[0].currency

        AppsFlyerLib.getInstance().logEvent(
            FacebookSdk.getApplicationContext(),
            "af_content_view",
            eventValues
        )
    }

    private fun viewItemListEvent(ecommerce: EventMessage.Ecommerce){

        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_content_type"] = "${ecommerce.items[0].item_list_name}"
        // The ids are joined by List.toString, so items with ids A1 and B2 give "[A1, B2]".
        eventValues["af_content_list"] = ecommerce.items.map { item -> item.item_id}.toString()

        AppsFlyerLib.getInstance().logEvent(
            FacebookSdk.getApplicationContext(),
            "af_list_view",
            eventValues
        )
    }

    private fun addToWishlist(ecommerce: EventMessage.Ecommerce){

        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_price"] = ecommerce.items[0].price
        eventValues["af_content_id"] = ecommerce.items[0].item_id
        eventValues["af_content_type"] = "${ecommerce.items[0].item_category}"
        eventValues["af_currency"] = ecommerce.items[0].currency

        AppsFlyerLib.getInstance().logEvent(
            FacebookSdk.getApplicationContext(),
            "af_add_to_wishlist",
            eventValues
        )
    }

    private fun addToCart(ecommerce: EventMessage.Ecommerce){

        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_price"] = ecommerce.items[0].price
        eventValues["af_content_id"] = ecommerce.items[0].item_id
        eventValues["af_content_type"] = "${ecommerce.items[0].item_category}"
        eventValues["af_currency"] = ecommerce.items[0].currency
        // Quantity is sent as text, for example 3 becomes "3", while price keeps its own type.
        eventValues["af_quantity"] = "${ecommerce.items[0].quantity}"

        AppsFlyerLib.getInstance().logEvent(
            FacebookSdk.getApplicationContext(),
            "af_add_to_cart",
            eventValues
        )
    }

    private fun beginCheckout(ecommerce: EventMessage.Ecommerce){

        // Builds the same five values as addToCart, sent under the checkout event name instead.
        val eventValues: MutableMap<String, Any> = HashMap()
        eventValues["af_price"] = ecommerce.items[0].price
        eventValues["af_content_id"] = ecommerce.items[0].item_id
        eventValues["af_content_type"] = "${ecommerce.items[0].item_category}"
        eventValues["af_currency"] = ecommerce.items[0].currency
        eventValues["af_quantity"] = "${ecommerce.items[0].quantity}"

        AppsFlyerLib.getInstance().logEvent(
            FacebookSdk.getApplicationContext(),
            "af_initiated_checkout",
            eventValues
        )
    }
}
