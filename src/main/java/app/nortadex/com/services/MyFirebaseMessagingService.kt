/*
 * Shows Firebase Cloud Messaging data messages as notifications that open MainActivity. On every
 * message it checks a flag in the "AppDB" SharedPreferences, and creates notification channel "1"
 * when the flag is not set. It shows a notification only when the data carries a "console" key.
 * Each new registration token triggers a subscription to the "android" topic.
 */
package app.nortadex.com.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.nortadex.com.MainActivity
import app.nortadex.com.R
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val data = message.data

        // The flag is stored before the channel is created, so channel creation runs once per
        // install. Below Android O only the flag is written.
        if (!channelCreateCheck()) {
            createNotificationChannel()
        }

        if (isSourceConsole(data)) {
            showNotification(data)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token itself is not stored. Subscribing on every refresh keeps this install on the
        // topic.
        FirebaseMessaging.getInstance().subscribeToTopic("android")
    }

    private fun showNotification(data: MutableMap<String, String>) {
        // Missing "title" or "description" keys leave the title or text null.
        val title = data["title"]
        val body = data["description"]

        val intent = Intent(this, MainActivity::class.java)

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // MainActivity. Android 12 and later require the mutability flag.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Channel id "1" must match the channel created in createNotificationChannel. On Android O
        // and later, a notification posted to a channel that does not exist is not shown.
        val builder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))

        val notificationManager = NotificationManagerCompat.from(this)
        // The fixed id 101 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(101, builder.build())
    }

    // Only messages carrying a "console" key are shown as notifications
    private fun isSourceConsole(data: MutableMap<String, String>): Boolean{
        return data["console"] != null
    }

    private fun channelCreateCheck(): Boolean {
        val sharedPreferences = getSharedPreferences("AppDB", MODE_PRIVATE)
        return sharedPreferences.getInt("NOTIFICATION_CHANNEL", 0) == 1
    }

    private fun createNotificationChannel() {
        // The flag is written through apply, which persists asynchronously, before the channel
        // itself is registered.
        saveDataCreateNotificationChannel()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.notification)
            val descriptionText = getString(R.string.notification_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("1", name, importance)

            channel.description = descriptionText

            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun saveDataCreateNotificationChannel() {
        val sharedPreferences =
            getSharedPreferences("AppDB", MODE_PRIVATE)
        val sharedPreferencesEditor = sharedPreferences.edit()

        sharedPreferencesEditor.putInt("NOTIFICATION_CHANNEL", 1)
            .apply()
    }
}
