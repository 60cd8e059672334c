/*
 * Exposes native calls to JavaScript running in a WebView, so the page can read the push token,
 * open the system share sheet and fetch a JSON description of the app and device. Each method
 * carries @JavascriptInterface so the bridge can reach it, and the held Activity supplies the
 * context for intents, toasts and settings lookups.
 */
package com.lorvolin.app.interfaces

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.lorvolin.app.LorvolinApp
import org.json.JSONObject

class WebAppInterface(private val activity: Activity) {
    @JavascriptInterface
    fun getFcmToken(): String? {
        return LorvolinApp.getInstance().FCMToken
    }
    @JavascriptInterface
    fun shareContent(title: String, text: String, url: String, fileUri: String?) {
        try {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TITLE, title)
                putExtra(Intent.EXTRA_TEXT, text)
                putExtra(Intent.EXTRA_SUBJECT, url)
                type = "text/plain"
            }

            // A file URI adds a stream extra and widens the type to any MIME type, because the
            // shared content is no longer plain text alone.
            if (fileUri != null) {
                shareIntent.apply {
                    putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri))
                    type = "*/*"
                }
            }
            val chooser = Intent.createChooser(shareIntent, "Share via")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(chooser)
        } catch (e: Exception) {
            // Any exception is shown to the user as a short toast instead of being thrown back to
            // the JavaScript caller.
            Toast.makeText(activity, "Error sharing content: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    @JavascriptInterface
    fun getConfig(): String {
        val config = JSONObject()
        config.put("package_name", "com.lorvolin.app")
        config.put("buildVersion", "11.0.1")
        config.put("androidVersion", Build.VERSION.SDK_INT)
        // ANDROID_ID is the platform's per-device, per-signing-key identifier, read from secure
        // settings.
        config.put("deviceId", Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID))
        return config.toString()
    }
}
