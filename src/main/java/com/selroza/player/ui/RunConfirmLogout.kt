/*
 * Logs out through ApiClient, clears loggedIn, shuts down playback, then returns to login.
 */
package com.selroza.player.ui

import com.selroza.player.data.ApiClient
import com.selroza.player.data.Prefs
import com.selroza.player.playback.Playback

internal suspend fun MainActivity.runConfirmLogout() {
    ApiClient.logout()
    Prefs.loggedIn = false
    Playback.shutdown(this)
    goLogin()
}
