/*
 * Defines the nested event payload types: an Event has a name and an optional Ecommerce block,
 * which holds a currency, a value, optional order details and an array of Item records. The whole
 * tree compares by value, because Ecommerce overrides equals and hashCode to look at its items by
 * content.
 */
package app.nortadex.com.services.FireBaseEventHandler.models

class EventMessage{

  data class Event(
    val event: String,
    val ecommerce: Ecommerce?,
  )

  data class Ecommerce(
    val currency: String,
    val value: Double,
    val transaction_id: String?,
    val coupon: String?,
    val payment_type: String?,
    val shipping_tier: String?,
    val items: Array<Item>,
  ) {
    // Items are compared and hashed by content, not by array identity
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as Ecommerce

      if (currency != other.currency) return false
      if (value != other.value) return false
      if (transaction_id != other.transaction_id) return false
      if (coupon != other.coupon) return false
      if (payment_type != other.payment_type) return false
      if (shipping_tier != other.shipping_tier) return false
      // Both arrays must have the same length and order, and each pair is matched with Item's
      // generated value equality.
      if (!items.contentEquals(other.items)) return false

      return true
    }

    override fun hashCode(): Int {
      var result = currency.hashCode()
      result = 31 * result + value.hashCode()
      // Each null optional field adds 0 before the next multiply by 31.
      result = 31 * result + (transaction_id?.hashCode() ?: 0)
      result = 31 * result + (coupon?.hashCode() ?: 0)
      result = 31 * result + (payment_type?.hashCode() ?: 0)
      result = 31 * result + (shipping_tier?.hashCode() ?: 0)
      // Uses each Item's hash, which matches the content comparison in equals.
      result = 31 * result + items.contentHashCode()
      return result
    }
  }

  data class Item(
    val item_name: String,
    val item_id: String,
    val price: Double,
    val currency: String,
    val item_brand: String?,
    val item_list_name: String?,
    val item_list_id: String?,
    val index: Int?,
    val quantity: Int?,
    val item_category: String?,
    val item_category2: String?,
    val item_category3: String?,
    val item_category4: String?,
    val item_category5: String?
  )
}
