/*
 * Holds app settings and login state as typed properties over one private SharedPreferences file.
 * init must run before any property is touched, because sp is lateinit and reading it earlier
 * throws. Both URL properties pass through normalizeUrl on read and on write, so callers get a
 * trimmed address with a scheme, or the default.
 */
package com.selroza.player.data

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private const val FILE = "selroza_prefs"
    const val DEFAULT_SERVER = "https://music.player.example"
    const val DEFAULT_UPDATE_URL = "https://apk.player.example/index.php/api/update/check?app_key=selroza"
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // One-time cleanup of local-debug server and foreign update addresses; login state is left untouched.
        if (!sp.getBoolean("migrated_2_0", false)) {
            val oldServer = sp.getString("server_url", "").orEmpty()
            if (isLocalAddress(oldServer)) sp.edit().remove("server_url").apply()
            val oldUpdate = sp.getString("update_url", "").orEmpty()
            // Blank values are skipped, since the getter already falls back to the default for
            // them.
            if (oldUpdate.isNotBlank() && !oldUpdate.contains("apk.player.example")) {
                sp.edit().remove("update_url").apply()
            }
            // The flag is set even when nothing was removed, so this cleanup runs only once for
            // stored data.
            sp.edit().putBoolean("migrated_2_0", true).apply()
        }
    }

    private fun isLocalAddress(raw: String): Boolean {
        val value = raw.lowercase()
        return value.contains("192.168.") || value.contains("127.0.0.1") || value.contains("localhost") ||
            value.startsWith("http://10.") || value.contains(":8787")
    }

    var serverUrl: String
        get() = normalizeUrl(sp.getString("server_url", "").orEmpty(), DEFAULT_SERVER)
        set(value) = sp.edit().putString("server_url", normalizeUrl(value, DEFAULT_SERVER)).apply()

    var updateUrl: String
        get() = normalizeUrl(sp.getString("update_url", "").orEmpty(), DEFAULT_UPDATE_URL)
        set(value) = sp.edit().putString("update_url", normalizeUrl(value, DEFAULT_UPDATE_URL)).apply()

    var username: String
        get() = sp.getString("username", "").orEmpty()
        set(value) = sp.edit().putString("username", value).apply()

    var userId: Long
        get() = sp.getLong("user_id", 0)
        set(value) = sp.edit().putLong("user_id", value).apply()

    var loggedIn: Boolean
        get() = sp.getBoolean("logged_in", false)
        set(value) = sp.edit().putBoolean("logged_in", value).apply()

    fun normalizeUrl(raw: String, fallback: String): String {
        val value = raw.trim().trimEnd('/')
        if (value.isEmpty()) return fallback
        return if (value.startsWith("http://") || value.startsWith("https://")) value else "https://$value"
    }
}
