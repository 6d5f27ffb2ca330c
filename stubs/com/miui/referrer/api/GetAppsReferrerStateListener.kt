// Stand-in, for the tests' class path only, for the listener interface of Xiaomi's GetApps
// referrer library, which no registry serves. AppsFlyer's classes implement it, and the JVM loads
// none of them without it. It holds just the two members that AppsFlyer implements.
package com.miui.referrer.api

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)

    fun onGetAppsServiceDisconnected()
}
