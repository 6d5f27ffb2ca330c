/*
 * Application subclass whose startup runs only the base Application setup.
 */
package app.nortadex.com.core

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
