package com.selroza.player

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.selroza.player.data.AppVersion
import com.selroza.player.data.CheckResult
import com.selroza.player.data.Prefs
import com.selroza.player.data.UpdateChecker
import com.selroza.player.ui.SettingsActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val stub = StubServer()

    /**
     * Stores nothing itself; the click makes SettingsActivity read the field, save the URL and
     * start the check.
     */
    private fun SettingsActivity.check(url: String) {
        findViewById<EditText>(R.id.updateUrlInput)!!.setText(url)
        click(R.id.checkBtn)
    }

    @Test
    fun manualCheckFindsNewerVersionDownloadsAndInstalls() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("v1.2.0（versionCode 5）", settings.text(R.id.versionValue))
        // The stray spaces around the URL must be trimmed before it is saved to Prefs and written
        // back into the field.
        settings.check("  ${stub.url}/update?app_key=selroza ")
        assertEquals("${stub.url}/update?app_key=selroza", Prefs.updateUrl)
        assertEquals(Prefs.updateUrl, settings.text(R.id.updateUrlInput))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("发现新版本 v1.3.0", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        // Installs from unknown sources are not allowed yet: the setting opens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Peeking only waits; the next line takes the intent off the queue, so the wait at 277 can
        // only be met by the install intent.
        idleUntil { shadowOf(settings).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(settings).nextStartedActivity.action)

        shadowOf(settings.packageManager).setCanRequestPackageInstalls(true)
        settings.check(Prefs.updateUrl)
        // The first dialog may still count as showing, so the wait holds only for a different
        // dialog instance.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it !== dialog && it.isShowing } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(settings).peekNextStartedActivity() != null }
        val install = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The file name comes from versionCode 6 and is shared through the app's FileProvider, not
        // as a file path.
        assertEquals("content://com.selroza.player.fileprovider/updates/selroza-6.apk", install.data.toString())
        assertTrue(File(settings.cacheDir, "updates/selroza-6.apk").exists())
    }

    @Test
    fun checkReportsUpToDateAndFailure() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.check("${stub.url}/update?app_key=selroza-current")
        idleUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本 v1.2.0" }
        settings.check("${stub.url}/update?app_key=other")
        idleUntil { ShadowToast.getTextOfLatestToast() == "检查更新失败：HTTP 404" }
    }

    @Test
    fun versionRulesAndChecksum() {
        val newer = UpdateChecker.fetch("${stub.url}/update?app_key=selroza", 5) as CheckResult.Update
        assertEquals(6, newer.version.versionCode)
        // An installed versionCode equal to the offered one counts as up to date.
        assertEquals(CheckResult.UpToDate, UpdateChecker.fetch("${stub.url}/update?app_key=selroza", 6))
        val app = RuntimeEnvironment.getApplication()
        val progress = mutableListOf<Int>()
        val apk = UpdateChecker.download(app, newer.version) { progress += it }
        // Progress is reported in percent, and the last value must be 100.
        assertEquals(100, progress.last())
        assertTrue(apk.length() > 0)

        // The copy gets a different file name (selroza-7.apk) and a digest the test expects the
        // download to reject; the failed file must not stay behind.
        val forged = newer.version.copy(versionCode = 7, sha256 = "0".repeat(64))
        val error = runCatching { UpdateChecker.download(app, forged) {} }.exceptionOrNull()
        assertEquals("安装包校验失败", error!!.message)
        assertFalse(File(app.cacheDir, "updates/selroza-7.apk").exists())
        // This path answers with something other than an update description, and fetch must fail
        // on it.
        assertTrue(runCatching { UpdateChecker.fetch("${stub.url}/api/auth/me.php", 5) }.isFailure)
    }
}
