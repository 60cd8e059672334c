package com.lorvolin.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import com.lorvolin.app.interfaces.WebAppInterface
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val folder = Files.createTempDirectory("firestore").toFile()

    @After
    fun tearDown() {
        System.clearProperty("firestore.dir")
        folder.deleteRecursively()
    }

    private fun start(configJson: String?): MainActivity {
        System.setProperty("firestore.dir", folder.path)
        if (configJson != null) File(folder, "lorvolin").apply { mkdirs() }.resolve("config.json").writeText(configJson)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun webView(activity: MainActivity) = activity.findViewById<WebView>(R.id.webView)

    /** The README's start command. */
    @Test
    fun startsWithShippedConfig() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("https://example.com/", shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun loadsConfiguredPageWithBridge() {
        val web = webView(start("""{"url":"https://example.org/app","user_agent":"LorvolinTest","cacheMode":2,"update_config":{"url":"https://example.org/u"}}"""))
        assertEquals("https://example.org/app", shadowOf(web).lastLoadedUrl)
        assertEquals("LorvolinTest", web.settings.userAgentString)
        assertEquals(2, web.settings.cacheMode)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(shadowOf(web).wasClearCacheCalled())
        assertTrue(shadowOf(web).getJavascriptInterface("Android") is WebAppInterface)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun noConfigDocumentLoadsNoPage() {
        assertNull(shadowOf(webView(start(null))).lastLoadedUrl)
    }

    @Test
    fun bridgeAnswersThePage() {
        val activity = start("""{"url":"https://example.org/"}""")
        val bridge = shadowOf(webView(activity)).getJavascriptInterface("Android") as WebAppInterface
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val config = JSONObject(bridge.getConfig())
        assertEquals("com.lorvolin.app", config.getString("package_name"))
        assertEquals("11.0.1", config.getString("buildVersion"))
        assertEquals(Build.VERSION.SDK_INT, config.getInt("androidVersion"))
        assertEquals("0123456789abcdef", config.getString("deviceId"))
        assertEquals(LorvolinApp.getInstance().FCMToken, bridge.getFcmToken())

        bridge.shareContent("Title", "Some text", "https://example.org/", null)
        var share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Some text", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text/plain", share.type)

        bridge.shareContent("Title", "Some text", "https://example.org/", "content://files/photo.png")
        share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Uri.parse("content://files/photo.png"), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals("*/*", share.type)
    }

    @Test
    fun pageLoadAndNetworkChangesReachTheActivity() {
        val activity = start("""{"url":"https://example.org/"}""")
        val progress = activity.findViewById<View>(R.id.progress)
        shadowOf(webView(activity)).webViewClient.onPageStarted(webView(activity), "https://example.org/", null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(webView(activity)).webViewClient.onPageFinished(webView(activity), "https://example.org/")
        assertEquals(View.GONE, progress.visibility)
        val callback = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        callback.onLost(ShadowNetwork.newInstance(1))
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        callback.onAvailable(ShadowNetwork.newInstance(1))
        assertEquals(1, shadowOf(webView(activity)).reloadInvocations)
    }
}
