package com.lorvolin.app

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorvolin.app.interfaces.Callback

class AppWebViewClient(private val callback: Callback) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        callback.onLoadStart(url)
    }

    override fun onPageFinished(view: WebView?, url: String) {
        callback.onLoadFinish(url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        callback.onReceivedError(view, request, error)
    }
}
