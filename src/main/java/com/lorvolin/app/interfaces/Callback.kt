/*
 * Interface that a WebView host uses to report when a page starts and finishes loading, load
 * errors and changes in refresh state.
 */
package com.lorvolin.app.interfaces

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

interface Callback {
    fun onLoadStart(url: String)
    fun onLoadFinish(url: String)
    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    fun onRefresh(refreshing: Boolean)
}
