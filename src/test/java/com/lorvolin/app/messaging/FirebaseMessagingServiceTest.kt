package com.lorvolin.app.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.lorvolin.app.MainActivity
import com.lorvolin.app.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)

    private fun receive(vararg data: Pair<String, String>) {
        val bundle = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        Robolectric.setupService(FirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
    }

    @Test
    fun appStartCreatesTheChannel() {
        assertNotNull(manager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)))
    }

    @Test
    fun messageBecomesNotificationOpeningMainActivity() {
        receive("gcm.n.e" to "1", "gcm.n.title" to "Sale", "gcm.n.body" to "Half price today")
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.channelId)
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT))
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
    }

    @Test
    fun messageWithImageGetsBigPicture() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val png = File("src/main/res/mipmap-mdpi/ic_launcher_round.png").readBytes()
        server.createContext("/image.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/image.png"
            receive("gcm.n.e" to "1", "gcm.n.title" to "New", "gcm.n.body" to "Look", "gcm.n.image" to url)
        } finally {
            server.stop(0)
        }
        val notification = shadowOf(manager).allNotifications.single()
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun unreachableImageStillNotifies() {
        receive("gcm.n.e" to "1", "gcm.n.image" to "http://127.0.0.1:1/image.png")
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        receive("order" to "42")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
