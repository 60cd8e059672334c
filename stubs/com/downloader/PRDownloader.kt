// Stand-in for PRDownloader, which no registry here serves: only the members the app calls. It downloads over
// HTTP into dirPath/fileName on its own thread and reports progress, completion or the error on the main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

class Progress(val currentBytes: Long, val totalBytes: Long)

class Error(val serverErrorMessage: String?)

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

object PRDownloader {
    private val ids = AtomicInteger()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, File(dirPath, fileName))

    class DownloadRequest(private val url: String, private val file: File) {
        private var progressListener: OnProgressListener? = null
        private val main = Handler(Looper.getMainLooper())

        fun build() = this

        fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

        fun start(listener: OnDownloadListener): Int {
            Thread {
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    if (connection.responseCode >= 400) {
                        val message = connection.errorStream?.bufferedReader()?.readText() ?: connection.responseMessage
                        main.post { listener.onError(Error(message)) }
                        return@Thread
                    }
                    val total = connection.contentLengthLong
                    var current = 0L
                    val buffer = ByteArray(8192)
                    connection.inputStream.use { input ->
                        file.outputStream().use { output ->
                            var read = input.read(buffer)
                            while (read >= 0) {
                                output.write(buffer, 0, read)
                                current += read
                                val progress = Progress(current, total)
                                main.post { progressListener?.onProgress(progress) }
                                read = input.read(buffer)
                            }
                        }
                    }
                    main.post { listener.onDownloadComplete() }
                } catch (e: Exception) {
                    main.post { listener.onError(Error(e.message)) }
                }
            }.start()
            return ids.incrementAndGet()
        }
    }
}
