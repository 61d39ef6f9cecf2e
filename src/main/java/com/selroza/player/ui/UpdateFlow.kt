/*
 * Checks a remote source for a newer app version, offers it in a dialog, then downloads the
 * package and hands it to the system installer. autoCheck runs at most once per process on a
 * private main-thread scope and parks a found version in pending when the activity cannot show a
 * dialog, for flushPending to show later. manualCheck runs on the activity's lifecycleScope,
 * guarded by checking, and reports every outcome by dialog or toast. Accepting the dialog calls
 * downloadAndInstall, which shows progress and then passes the file to installApk.
 */
package com.selroza.player.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.selroza.player.BuildConfig
import com.selroza.player.data.AppVersion
import com.selroza.player.data.CheckResult
import com.selroza.player.data.Prefs
import com.selroza.player.data.UpdateChecker

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shared update-check UI: one automatic check per process plus on-demand manual checks. */
object UpdateFlow {

    /**
     * Not bound to any activity's lifecycle, and the SupervisorJob keeps one failed launch from
     * cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var autoChecked = false
    private var pending: AppVersion? = null
    private var checking = false

    fun autoCheck(activity: AppCompatActivity) {
        if (autoChecked) return
        // Set before the fetch, so a failed or empty check is not retried later in the same
        // process.
        autoChecked = true
        scope.launch {
            val version = withContext(Dispatchers.IO) {
                // Any exception, and any result that is not CheckResult.Update, becomes null and
                // ends the coroutine silently.
                runCatching {
                    (UpdateChecker.fetch(Prefs.updateUrl, BuildConfig.VERSION_CODE) as? CheckResult.Update)?.version
                }.getOrNull()
            } ?: return@launch
            if (!isNewer(version)) return@launch
            // pending holds one version, so a later result overwrites an earlier unshown one.
            if (canShow(activity)) showDialog(activity, version) else pending = version
        }
    }

    /** Displays an update that was found while the activity could not show a dialog. */
    fun flushPending(activity: AppCompatActivity) {
        val version = pending ?: return
        // Cleared first, so a version that still cannot be shown here is dropped rather than kept.
        pending = null
        if (canShow(activity) && isNewer(version)) showDialog(activity, version)
    }

    fun manualCheck(activity: AppCompatActivity) {
        if (checking) return
        checking = true
        activity.lifecycleScope.launch {
            // Reset the flag even if the scope is cancelled while the check is running
            val result = try {
                withContext(Dispatchers.IO) {
                    runCatching { UpdateChecker.fetch(Prefs.updateUrl, BuildConfig.VERSION_CODE) }
                }
            } finally {
                // Cleared before the result is handled, so another manual check can start at once.
                checking = false
            }
            // The fetch returns on the main thread, possibly after the activity has closed, so no
            // UI is shown then.
            if (activity.isFinishing || activity.isDestroyed) return@launch

            val check = result.getOrNull()
            when {
                // An Update whose code is not above the installed one falls to the else branch,
                // and with no exception it shows the generic failure text.
                check is CheckResult.Update && isNewer(check.version) -> {
                    showDialog(activity, check.version)
                }
                check is CheckResult.UpToDate -> {
                    toast(activity, "当前已是最新版本 v${BuildConfig.VERSION_NAME}")
                }
                else -> {
                    val reason = result.exceptionOrNull()?.message
                    toast(activity,
                        if (reason.isNullOrBlank()) "检查更新失败，请检查网络或更新地址"
                        else "检查更新失败：$reason")
                }
            }
        }
    }

    /**
     * For example, a remote versionCode of 42 against an installed 41 is newer, while 41 against
     * 41 is not.
     */
    private fun isNewer(version: AppVersion) =
        version.versionCode > BuildConfig.VERSION_CODE

    private fun canShow(activity: AppCompatActivity) =
        !activity.isFinishing && !activity.isDestroyed

    private fun showDialog(activity: AppCompatActivity, version: AppVersion) {
        if (!canShow(activity)) return
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle("发现新版本 v${version.versionName}")
            .setMessage(version.changelog.ifBlank { "包含若干优化与修复" })
            .setPositiveButton("立即更新") { _, _ -> downloadAndInstall(activity, version) }
        // For a forced update there is no dismiss button and no back-press cancel, leaving only
        // the update action.
        if (!version.force) builder.setNegativeButton("稍后", null)
        builder.setCancelable(!version.force)
        builder.show()
    }

    private fun downloadAndInstall(activity: AppCompatActivity, version: AppVersion) {
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            // Stays indeterminate until the first percentage arrives from the download callback.
            isIndeterminate = true
        }
        val pad = activity.dp(24)
        val container = FrameLayout(activity).apply {
            setPadding(pad, activity.dp(18), pad, activity.dp(6))
            addView(progress, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT))
        }
        val dialog = MaterialAlertDialogBuilder(activity)
            .setTitle("正在下载更新")
            .setView(container)
            .setCancelable(false)
            .create()
        dialog.show()

        activity.lifecycleScope.launch {
            runCatching {
                val apk = withContext(Dispatchers.IO) {
                    UpdateChecker.download(activity, version) { pct ->
                        activity.runOnUiThread {
                            progress.isIndeterminate = false
                            progress.progress = pct
                        }
                    }
                }
                dialog.dismiss()
                installApk(activity, apk)
            }.onFailure { error ->
                dialog.dismiss()
                toast(activity, "下载失败：${error.message ?: "未知错误"}")
            }
        }
    }

    private fun installApk(activity: AppCompatActivity, apk: File) {
        // Without install permission, the settings page for this package is opened and nothing is
        // installed; the downloaded file is not kept for a retry here.
        if (!activity.packageManager.canRequestPackageInstalls()) {
            toast(activity, "请先允许安装未知应用，再点一次更新")
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}")))
            return
        }
        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // apk's location.
        val uri = FileProvider.getUriForFile(
            activity, "${activity.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; the new-task flag starts it
            // as its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(intent)
    }

    /**
     * For example, 24 at density 2.75 gives 66 pixels, truncated toward zero.
     */
    private fun AppCompatActivity.dp(value: Int) =
        (value * resources.displayMetrics.density).toInt()

    private fun toast(activity: AppCompatActivity, message: String) {
        // Only isFinishing is checked, unlike canShow, which also checks isDestroyed.
        if (!activity.isFinishing) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
