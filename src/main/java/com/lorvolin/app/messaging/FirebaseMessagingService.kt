/*
 * Turns incoming Firebase push messages into local notifications. onMessageReceived passes each
 * message to createNotification, which skips data-only messages and builds a silent, high-priority
 * notification that reopens MainActivity when tapped. When the message has an image, it is
 * downloaded for an expanded picture style.
 */
package com.lorvolin.app.messaging

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.lorvolin.app.MainActivity
import com.lorvolin.app.R
import com.lorvolin.app.debugPrint
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.net.URL
import java.util.UUID

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        debugPrint("Processing notification")
        createNotification(message)
    }
    private fun createNotification(message: RemoteMessage) {
        // Data-only messages carry no notification payload, so nothing is shown for them.
        val notification = message.notification ?: return
        val title = notification.title
        val body = notification.body
        val imageUrl = notification.imageUrl?.toString()
        debugPrint("Notification received: $title and $body")
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 and an equal intent yield the same PendingIntent for every notification,
        // and FLAG_IMMUTABLE is required from Android 12 on.
        val mainIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(mainIntent)
            .setSilent(true)
            .setAutoCancel(true)
        if (imageUrl != null) {
            try {
                // The image is fetched synchronously, so posting waits until the download finishes
                // or fails.
                val connection = URL(imageUrl).openConnection()
                val input = connection.getInputStream()
                // use closes the stream whether or not decoding succeeds.
                val bitmap = input.use { BitmapFactory.decodeStream(it) }
                builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            } catch (e: IOException) {
                // Shown without the picture
            }
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(getNotificationId(), builder.build())
    }
    // Random id so every message shows as its own notification
    private fun getNotificationId(): Int {
        return UUID.randomUUID().hashCode()
    }
}
