package app.nortadex.com.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.nortadex.com.MainActivity
import app.nortadex.com.R
import app.nortadex.com.await
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Push messages and tokens, handed to the service the way Firebase's receiver hands them on. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)
    private lateinit var service: MyFirebaseMessagingService

    @Before
    fun startService() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "app.nortadex.com.firebaseinitprovider")
        service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    }

    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        service.handleIntent(intent)
    }

    @Test
    fun consoleMessageBecomesANotificationOnChannelOne() {
        deliver("console" to "1", "title" to "Sale", "description" to "Half price today")

        val notification = notifications.allNotifications.single()
        assertEquals("1", notification.channelId)
        assertEquals("Sale", notification.extras.getString("android.title"))
        assertEquals("Half price today", notification.extras.getString("android.text"))
        assertEquals("Half price today", notification.extras.getString("android.bigText"))
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // Android 12 and later refuse a pending intent that is neither immutable nor mutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        assertEquals(app.getString(R.string.notification), manager.getNotificationChannel("1").name)
        assertEquals(1, app.getSharedPreferences("AppDB", Context.MODE_PRIVATE).getInt("NOTIFICATION_CHANNEL", 0))
    }

    @Test
    fun messageWithoutConsoleShowsNothing() {
        deliver("title" to "Sale", "description" to "Half price today")

        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun newTokenSubscribesToAndroid() {
        // Firebase Messaging queues the subscription in the preferences of the app it was started with.
        val context = FirebaseApp.getInstance().applicationContext
        // As on a device where the app has run before: the SDK's marker file is there, so its first-run
        // restore check does not clear those preferences while the subscription is being queued.
        File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"))

        val queue = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
        await("the android subscription") { queue.getString("topic_operation_queue", null)?.takeIf { it == "S!android," } }
    }
}
