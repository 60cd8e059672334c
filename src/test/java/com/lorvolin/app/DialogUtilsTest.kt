package com.lorvolin.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DialogUtilsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val apk = ByteArray(300_000) { it.toByte() }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/app.apk"
            val body = if (found) apk else "Update not found".toByteArray()
            exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun show(json: String): BottomSheetDialog? {
        DialogUtils(activity).showAppUpdateDialog(Gson().fromJson(json, UpdateConfig::class.java))
        return ShadowDialog.getLatestDialog() as BottomSheetDialog?
    }

    private fun BottomSheetDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun BottomSheetDialog.clickContinue() = findViewById<View>(R.id.btn_continue)!!.performClick()

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun showsTitleAndDescriptionAndForcedCannotBeCancelled() {
        val dialog = show("""{"url":"${url("/app.apk")}","title":"New version","description":"<b>Faster</b> pages","forced":true}""")!!
        assertEquals("New version", dialog.text(R.id.title))
        assertEquals("Faster pages", dialog.text(R.id.description))
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
    }

    @Test
    fun continueOpensTheUrlOutsideTheApp() {
        val dialog = show("""{"url":"https://example.org/update","title":"Update"}""")!!
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.clickContinue()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.org/update"), intent.data)
    }

    @Test
    fun inAppUpdateDownloadsWithProgressAndInstalls() {
        val dialog = show("""{"url":"${url("/app.apk")}","in_app":true}""")!!
        dialog.clickContinue()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.progress_container)!!.visibility)
        var install: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { install = it } != null }
        assertEquals("100%", dialog.text(R.id.progress_text))
        assertEquals("293.0 KB / 293.0 KB", dialog.text(R.id.file_size))
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.lorvolin.app.provider", install!!.data!!.authority)
        assertArrayEquals(apk, File(activity.cacheDir, APP_FILE_NAME).readBytes())
    }

    @Test
    fun downloadErrorShowsServerMessage() {
        val dialog = show("""{"url":"${url("/missing.apk")}","in_app":true}""")!!
        dialog.clickContinue()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Update not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nullOrBlankUrlShowsNoDialog() {
        DialogUtils(activity).showAppUpdateDialog(null)
        assertNull(show("""{"url":" ","title":"Update"}"""))
    }
}
