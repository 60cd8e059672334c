package com.lorvolin.app

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.lorvolin.app.interfaces.Callback
import com.lorvolin.app.interfaces.NetworkChangeCallback
import com.lorvolin.app.interfaces.WebAppInterface

class MainActivity : AppCompatActivity(), Callback, NetworkChangeCallback {
    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = runOnUiThread { onUpdateNetwork(true) }
        override fun onLost(network: Network) = runOnUiThread { onUpdateNetwork(false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webView)
        progress = findViewById(R.id.progress)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) = onLoadStart(url)
            override fun onPageFinished(view: WebView?, url: String) = onLoadFinish(url)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) =
                this@MainActivity.onReceivedError(view, request, error)
        }
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
        FirebaseFirestore.getInstance().collection(COLLECTION_LORVOLIN).document(DOCUMENT_CONFIG).get()
            .addOnSuccessListener { snapshot -> snapshot.toObject(Config::class.java)?.let { load(it) } }
    }

    private fun load(config: Config) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        if (config.user_agent.isNotBlank()) settings.userAgentString = config.user_agent
        config.cacheMode?.let { settings.cacheMode = it }
        if (config.clear_cache) webView.clearCache(true)
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(config.allow_cookies)
        config.default_cookies.split(";").filter { it.isNotBlank() }.forEach { cookies.setCookie(config.url, it.trim()) }
        webView.loadUrl(config.url)
        DialogUtils(this).showAppUpdateDialog(config.update_config)
    }

    override fun onLoadStart(url: String) = onRefresh(true)

    override fun onLoadFinish(url: String) = onRefresh(false)

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        onRefresh(false)
        if (request?.isForMainFrame != false) Toast.makeText(this, "${error?.description}", Toast.LENGTH_LONG).show()
    }

    override fun onRefresh(refreshing: Boolean) {
        progress.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    override fun onUpdateNetwork(isAvailable: Boolean) {
        if (!isAvailable) Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show()
        else if (webView.url != null) webView.reload()
    }

    override fun onDestroy() {
        getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }
}
