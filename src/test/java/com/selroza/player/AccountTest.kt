/*
 * Drives the login and main screens through Robolectric against a StubServer rule and checks the
 * account flow end to end. It covers form checks, a rejected password, a saved session skipping
 * the form, a lost session keeping it, confirmed logout and the chain of back presses. Each test
 * builds its activities with setup() and acts through views. It waits with idleUntil wherever the
 * outcome depends on a server reply. It then asserts on Prefs, the latest toast and the next
 * started activity.
 */
package com.selroza.player

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selroza.player.data.ApiClient
import com.selroza.player.data.Prefs
import com.selroza.player.playback.Playback
import com.selroza.player.ui.LoginActivity
import com.selroza.player.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val stub = StubServer()

    /**
     * Runs before every test in this class, so the service binding is in place before any activity
     * is built.
     */
    @Before fun service() { stub.bindMusicService() }

    /**
     * Fills both fields and presses login in one step. Field checks answer synchronously, so their
     * toasts can be read at once. A reply from the server needs idleUntil.
     */
    private fun submit(activity: LoginActivity, username: String, password: String) {
        activity.findViewById<android.widget.EditText>(R.id.usernameInput)!!.setText(username)
        activity.findViewById<android.widget.EditText>(R.id.passwordInput)!!.setText(password)
        activity.click(R.id.loginBtn)
    }

    @Test
    fun loginReachesMainWithUsername() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        submit(login, "demo", "demo123")
        // LoginActivity finishes only after the server accepts the login, so the next started
        // activity is read once isFinishing turns true.
        idleUntil { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The intent that LoginActivity started is replayed into a fresh MainActivity. The test
        // waits for Prefs.userId to read 1 before checking the username label.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idleUntil { Prefs.userId == 1L }
        assertEquals("demo", main.text(R.id.userLabel))
        assertTrue(Prefs.loggedIn)
    }

    @Test
    fun loginChecksFieldsAndShowsServerMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A blank username fails locally, with no request and no idling before the toast is read.
        submit(login, " ", "demo123")
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast())
        // A five-character password fails the six-character minimum, also without reaching the
        // server.
        submit(login, "demo", "12345")
        assertEquals("密码至少 6 位", ShadowToast.getTextOfLatestToast())
        // Only this attempt reaches the server: its error text arrives as a toast later, while the
        // activity stays open and loggedIn stays false.
        submit(login, "demo", "wrong-pass")
        idleUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(login.isFinishing)
        assertFalse(Prefs.loggedIn)
    }

    @Test
    fun savedLoginGoesStraightToMain() {
        // With a stored session the form needs no input and forwards to MainActivity by itself.
        stub.login()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun goneSessionStaysOnForm() {
        stub.login()
        // Ending the session on the server while Prefs still claims loggedIn gives a stale
        // session. The activity must clear the flag, stay open and leave the login button usable.
        runBlocking { ApiClient.logout() }
        Prefs.loggedIn = true
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { !Prefs.loggedIn }
        assertFalse(login.isFinishing)
        assertTrue(login.findViewById<View>(R.id.loginBtn)!!.isEnabled)
    }

    @Test
    fun logoutConfirmsThenReturnsToLogin() {
        stub.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for the controller first means the assertNull after logout shows that logout
        // released it.
        idleUntil { Playback.controller != null }
        main.click(R.id.logoutBtn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(Prefs.loggedIn)
        assertNull(Playback.controller)
        // me() returning null shows the server side of the session ended as well.
        assertNull(runBlocking { ApiClient.me() })
    }

    @Test
    fun backLeavesChannelsThenTabThenExitsOnSecondPress() {
        stub.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Search tab then the random button stacks two layers. Each back press pops one: channels
        // to results to the playlist view.
        main.click(R.id.tabSearch)
        main.click(R.id.randomBtn)
        assertTrue(main.shown(R.id.channelsView))
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.shown(R.id.resultsView))
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.shown(R.id.playlistView))
        // Robolectric's clock starts near zero; a device has been up longer than 2 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        // On the root view the first press only warns with a toast, and the second, sent straight
        // after, finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
