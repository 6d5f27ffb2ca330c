package app.nortadex.com

/**
 * Identifier for the OneSignal push service, kept as a top-level constant.
 */
const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
