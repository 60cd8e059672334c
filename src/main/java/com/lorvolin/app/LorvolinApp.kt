/*
 * Application class run at process startup. It stores itself for global access, initializes
 * Firebase and logs an app-open analytics event. It also creates a notification channel through
 * Utils, requests the messaging token and subscribes to two topics. The token arrives
 * asynchronously and is read through FCMToken.
 */
package com.lorvolin.app

import android.app.Application
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

class LorvolinApp : Application() {
    companion object {
        lateinit var appContext: LorvolinApp

        /**
         * Returns the instance stored in onCreate; calling it before then throws, because
         * appContext is lateinit.
         */
        @Synchronized
        fun getInstance(): LorvolinApp = appContext
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var firebaseToken: String = ""


    override fun onCreate() {
        super.onCreate()
        appContext = this
        FirebaseApp.initializeApp(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Must come after the analytics assignment above, since sendReport uses that lateinit
        // field.
        sendReport()
        Utils.createNotificationChannel(this)
        loadFCMToken()
        val messaging = FirebaseMessaging.getInstance()
        messaging.subscribeToTopic(TOPIC_LORVOLIN)
        messaging.subscribeToTopic("com.lorvolin.app")
    }

    private fun loadFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                debugPrint("Fetching FCM registration token failed", "FCM")
                return@addOnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            // Until this callback succeeds, FCMToken returns an empty string; a null result would
            // be stored as the text "null".
            firebaseToken = "$token"
        }
    }

    private fun sendReport() {
        val params = Bundle().apply {
            putString("VERSION_NAME", "11.0.1")
            putInt("VERSION_CODE", 11)
            putString("APPLICATION_ID", "com.lorvolin.app")
            putString("AppName", getString(R.string.app_name))
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params)
    }

    val FCMToken: String
        get() = firebaseToken
}
