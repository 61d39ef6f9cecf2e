/*
 * Checks that a fresh LoginActivity pre-fills the server field with the stub's URL and the
 * username field with the value saved in Prefs beforehand.
 */
package com.selroza.player

import com.selroza.player.data.Prefs
import com.selroza.player.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val stub = StubServer()

    @Test
    fun startsToLoginFormWithSavedServerAndUsername() {
        Prefs.username = "demo"
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(stub.url, activity.text(R.id.serverInput))
        assertEquals("demo", activity.text(R.id.usernameInput))
    }
}
