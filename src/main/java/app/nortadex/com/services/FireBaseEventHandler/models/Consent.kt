/*
 * Holds seven consent categories, each as a String, in an immutable data class compared by value.
 */
package app.nortadex.com.services.FireBaseEventHandler.models

data class Consent (
  val ad_storage: String,
  val analytics_storage: String,
  val personalization_storage : String,
  val functionality_storage: String,
  val ad_personalization: String,
  val ad_user_data: String,
  val security_storage: String
)
