/*
 * Initializes Prefs, then ApiClient, with the application context when the process starts.
 */
package com.selroza.player

import android.app.Application
import android.content.Context
import com.selroza.player.data.ApiClient
import com.selroza.player.data.Prefs

class JtApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        ApiClient.init(this)
    }
}
