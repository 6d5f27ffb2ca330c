package app.nortadex.com

import org.robolectric.shadows.ShadowLooper

/** Waits, up to twenty seconds, for what the SDKs' own threads do: [find] gives it once it is there. */
fun <T : Any> await(what: String, find: () -> T?): T {
    repeat(200) {
        ShadowLooper.idleMainLooper()
        find()?.let { return it }
        Thread.sleep(100)
    }
    throw AssertionError("never came: $what")
}
