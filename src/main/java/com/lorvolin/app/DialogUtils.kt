/*
 * Shows an app update prompt in a bottom sheet built from an UpdateConfig. The continue button
 * either opens the url through Utils.launchUrl or downloads it with PRDownloader into the app
 * cache. While downloading, it shows progress in the sheet, then hands the finished APK to
 * Utils.installApk. A forced update stops the sheet from being dismissed by back press or outside
 * touch.
 */
package com.lorvolin.app

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.lorvolin.app.databinding.DialogUpdateAppBinding
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File

class DialogUtils(private val context: Activity) {

    fun showAppUpdateDialog(updateConfig: UpdateConfig?) {
        // No dialog is shown for a missing config or a blank url, since both button branches
        // depend on the url.
        if (updateConfig == null) return
        if (updateConfig.url.isBlank()) return

        val binding = DialogUpdateAppBinding.inflate(LayoutInflater.from(context))
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(binding.root)
        dialog.setCancelable(!updateConfig.forced)
        dialog.setCanceledOnTouchOutside(!updateConfig.forced)

        binding.title.text = updateConfig.title
        binding.description.text = Html.fromHtml(updateConfig.description, Html.FROM_HTML_MODE_LEGACY)
        binding.btnContinue.setOnClickListener {
            // When in_app is false, the url goes to Utils.launchUrl and nothing is downloaded, so
            // the progress views stay hidden.
            if (!updateConfig.in_app) {
                Utils.launchUrl(context, updateConfig.url)
                return@setOnClickListener
            }
            val cacheDir = context.cacheDir
            val downloadId = PRDownloader.download(updateConfig.url, cacheDir.path, APP_FILE_NAME)
                .build()
                .setOnProgressListener { progress ->
                    val percent = (progress.currentBytes.toDouble() / progress.totalBytes) * 100
                    // Example: 512 of 2048 bytes gives 25.0, shown as 25 on the bar and 25% in the
                    // label.
                    binding.progressBar.progress = percent.toInt()
                    binding.progressText.text = "${percent.toInt()}%"
                    val receivedBytes = Utils.formatFileSize(progress.currentBytes)
                    val totalBytes = Utils.formatFileSize(progress.totalBytes)
                    binding.fileSize.text = "$receivedBytes / $totalBytes"
                }.start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        Toast.makeText(context, "Installing the update...", Toast.LENGTH_SHORT).show()
                        // Rebuilds the path from the same cache directory and APP_FILE_NAME given
                        // to download, so it points at the finished file.
                        val file = File(cacheDir, APP_FILE_NAME)
                        Utils.installApk(context, file)
                    }

                    override fun onError(error: Error?) {
                        Toast.makeText(
                            context,
                            "${error?.serverErrorMessage}",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                })

            // The progress section becomes visible only when start returned a positive id.
            if (downloadId > 0) binding.progressContainer.visibility = View.VISIBLE
        }
        dialog.show()

    }
}
