/*
 * Checks the server for a newer app build and, when one is flagged and newer than 5.2.0, shows a
 * dialog that downloads the APK and opens the system installer. checkUpgrade fetches the version
 * info, compareVersion filters it, and showUpgradeAlert builds an UpgradeAlert. Confirming in that
 * dialog streams the file through a one-off Retrofit instance whose callbacks run on a private
 * single-thread executor. Progress, error and install steps are posted back through the shared
 * handler, and installApp passes the written file to the package installer through an ACTION_VIEW
 * intent.
 */
package com.zenrario.renrenmusic.modules.upgrade

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.prinotec.cnframework.HBActivity
import com.prinotec.cnframework.HBAlertDialog
import com.zenrario.renrenmusic.R
import com.zenrario.renrenmusic.request.BaseCallback
import com.zenrario.renrenmusic.request.ResultData
import com.zenrario.renrenmusic.request.UserRequestHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

object UpgradeManager {

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this
     * object, so UpgradeManager must first be touched on the UI thread for the posted view updates
     * to be legal.
     */
    private val handler = Handler()

    fun checkUpgrade (activity: HBActivity) {
        UserRequestHelper.getNewVersionInfo(object : BaseCallback() {
            override fun onResponseSucceed(data: ResultData) {
                val jsonObj = data.data as JSONObject
                // The version check guards against stale server data. A missing version becomes
                // "", which compares as 0 against 5, so no dialog appears. A payload that is not a
                // JSONObject throws at the cast above.
                if (jsonObj.optInt("isNeedUpgrade", 0) == 1 &&
                    compareVersion(jsonObj.optString("version"), "5.2.0") > 0) {
                    val description = jsonObj.optString("description")
                    val version = jsonObj.optString("version")
                    val apkUrl = jsonObj.optString("apkUrl")
                    showUpgradeAlert(activity, description, version, apkUrl)
                }
            }
        })
    }

    /** Compares dotted versions part by part as numbers, so 5.10.0 is newer than 5.2.0. */
    private fun compareVersion(version: String, other: String): Int {
        // Missing or non-numeric parts count as 0, so "5.2" equals "5.2.0". Only the sign of the
        // result matters. For example, "5.10" against "5.2.0" gives 5-5=0, then 10-2=8, and
        // returns 8.
        val parts = version.split(".")
        val otherParts = other.split(".")
        for (i in 0 until maxOf(parts.size, otherParts.size)) {
            val diff = (parts.getOrNull(i)?.toIntOrNull() ?: 0) - (otherParts.getOrNull(i)?.toIntOrNull() ?: 0)
            if (diff != 0) {
                return diff
            }
        }
        return 0
    }

    private fun showUpgradeAlert(
        activity: HBActivity,
        upgradeDesc: String,
        newVersion: String,
        apkUrl: String
    ) {
        // An empty description or URL silently suppresses the dialog.
        if (upgradeDesc.isEmpty() || apkUrl.isEmpty()) {
            return
        }
        val dialog: AlertDialog = UpgradeAlert(activity, upgradeDesc, newVersion, apkUrl)
        dialog.setOwnerActivity(activity)
        activity.showDialog(dialog)
    }

    interface DownloadApk {
        @Streaming
        @GET
        fun downloadApk(@Url url: String): Call<ResponseBody>
    }

    class UpgradeAlert(context: Context,
                       private val upgradeDesc: String,
                       private val newVersion: String,
                       private val apkUrl: String,
    ) : HBAlertDialog(context) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.alert_upgrade)
            // The description arrives with literal backslash-n pairs, which become real line
            // breaks here.
            findViewById<TextView>(R.id.content).text =
                upgradeDesc.replace("\\n", "\n")
            findViewById<TextView>(R.id.versionTextView).text = "v$newVersion"
            findViewById<TextView>(R.id.cancelButton).setOnClickListener {
                dismiss()
            }
            // Hiding both buttons stops a second concurrent download. They come back only on the
            // failure paths below, where the confirm button then acts as a retry.
            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.confirmButton).visibility = View.GONE
                findViewById<TextView>(R.id.cancelButton).visibility = View.GONE
                Toast.makeText(context, "下载安装包中", Toast.LENGTH_LONG).show()
                downloadApk()
            }
        }


        /**
         * Each call builds its own Retrofit and executor. onResponse therefore runs off the main
         * thread, so the blocking file writes below do not freeze the UI.
         */
        private fun downloadApk() {

            val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()

            // The download uses a full URL, so the base URL is only a placeholder for Retrofit
            retrofitBuilder.baseUrl("http://download.example/")

            val executor = Executors.newSingleThreadExecutor()
            retrofitBuilder.callbackExecutor(executor)

            val retrofit = retrofitBuilder.build()

            val downloadApk = retrofit.create(DownloadApk::class.java)
            val call = downloadApk.downloadApk(apkUrl)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Shutting down lets the executor thread finish this callback and then exit,
                    // because it serves only this one call.
                    executor.shutdown()
                    // If the dialog was dismissed meanwhile, the body is closed to release the
                    // connection and nothing is written.
                    if (!isShowing) {
                        response.body()?.close()
                        return
                    }
                    if (response.isSuccessful) {
                        try {
                            // The file goes to the external cache when one is available, otherwise
                            // to the internal cache. The fixed name means each download replaces
                            // the previous one.
                            val file: File = if (context.externalCacheDir == null) {
                                File(context.cacheDir.path + "/Download/guessmusic_download.apk")
                            } else {
                                File(
                                    context.externalCacheDir
                                        ?.path + "/Download/" + "guessmusic_download.apk"
                                )
                            }
                            if (file.exists()) {
                                file.delete()
                            } else if (file.parentFile != null && !file.parentFile!!.exists()) {
                                // mkdir creates only one level, which is enough here because the
                                // cache directory itself already exists.
                                file.parentFile!!.mkdir()
                            }
                            file.createNewFile()
                            val body = response.body() ?: return
                            // use closes both the output stream and the body even when a read
                            // throws. The exception then reaches the catch, which falls through to
                            // the error UI.
                            FileOutputStream(file).use { outputStream -> body.use {
                                val byteStream = body.byteStream()
                                if (byteStream != null) {
                                    val buffer = ByteArray(8192)
                                    // As an example, a contentLength of 4,000,000 with 1,000,000
                                    // bytes read shows 25 percent.
                                    val contentLength = body.contentLength()
                                    var fileSizeDownloaded = 0
                                    var read: Int
                                    while (byteStream.read(buffer).also { read = it } != -1) {
                                        outputStream.write(buffer, 0, read)
                                        fileSizeDownloaded += read
                                        // One update is posted per chunk of up to 8192 bytes.
                                        // Because the lambda captures the var by reference, it
                                        // shows the byte count at the moment it runs, not the
                                        // count at the moment it was posted.
                                        handler.post {
                                            findViewById<ProgressBar>(R.id.progressBar).progress =
                                                (fileSizeDownloaded.toFloat() / contentLength * 100).toInt()
                                        }
                                    }
                                }
                            } }
                            // The install and dismiss are posted only after the streams are
                            // closed, so the installer sees the complete file. The return skips
                            // the error UI.
                            handler.post {
                                installApp(file)
                                dismiss()
                            }
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // This runs for non-2xx responses and for any exception while writing. It
                    // restores the buttons and relabels confirm, and pressing confirm again starts
                    // a fresh downloadApk.
                    handler.post {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        findViewById<TextView>(R.id.confirmButton).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cancelButton).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.content)
                            .text = context.getString(R.string.net_work_upgrade_error_string)
                        findViewById<TextView>(R.id.confirmButton)
                            .text = context.getString(R.string.net_work_error_button_string)
                    }
                }

                // Transport failures such as a lost connection or a bad host end up here and get
                // the same UI reset as a failed response.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    executor.shutdown()
                    handler.post {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        findViewById<TextView>(R.id.confirmButton).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cancelButton).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.content).text =
                            context.getString(R.string.net_work_upgrade_error_string)
                        findViewById<TextView>(R.id.confirmButton).text =
                            context.getString(R.string.net_work_error_button_string)
                    }
                }
            })
        }

        fun installApp(file: File) {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= 24) {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".WalkerFileProvider",
                    file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(
                    uri,
                    "application/vnd.android.package-archive"
                )
            } else {
                // NEW_TASK lets startActivity work even when the dialog's context is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive"
                )
            }
            context.startActivity(intent)
        }

    }
}
