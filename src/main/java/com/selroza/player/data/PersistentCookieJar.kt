/*
 * Stores OkHttp cookies in a private SharedPreferences file, keyed by request host and cookie
 * name. saveFromResponse writes or removes entries. loadForRequest rebuilds cookies only for keys
 * whose host exactly matches the request host and skips expired ones. clear wipes every stored
 * cookie.
 */
package com.selroza.player.data

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(context: Context) : CookieJar {
    private val sp: SharedPreferences = context.applicationContext.getSharedPreferences("selroza_cookies", Context.MODE_PRIVATE)

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val editor = sp.edit()
        for (cookie in cookies) {
            val key = key(url.host, cookie.name)
            // An already-expired cookie deletes the stored entry, so a server can remove a cookie
            // by sending a past expiry.
            if (cookie.expiresAt <= System.currentTimeMillis()) {
                editor.remove(key)
            } else {
                // Stored as value, expiresAt, path, secure, httpOnly joined by \u0001
                editor.putString(key, listOf(
                    cookie.value,
                    cookie.expiresAt.toString(),
                    cookie.path,
                    cookie.secure.toString(),
                    cookie.httpOnly.toString()
                ).joinToString("\u0001"))
            }
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a later
        // loadForRequest sees the change.
        editor.apply()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val result = mutableListOf<Cookie>()
        val prefix = url.host + "|"
        for ((key, rawAny) in sp.all) {
            if (key == null || rawAny !is String || !key.startsWith(prefix)) continue
            val parts = rawAny.split("\u0001")
            if (parts.size < 5) continue
            val expiresAt = parts[1].toLongOrNull() ?: 0L
            if (expiresAt <= System.currentTimeMillis()) continue
            // The domain is the request host and the name is the key minus its "host|" prefix. For
            // example, key "a.b|sid" gives cookie "sid" for host a.b.
            val builder = Cookie.Builder()
                .domain(url.host)
                .path(parts[2])
                .name(key.substring(prefix.length))
                .value(parts[0])
                .expiresAt(expiresAt)
            if (parts[3].toBoolean()) builder.secure()
            if (parts[4].toBoolean()) builder.httpOnly()
            result.add(builder.build())
        }
        return result
    }

    fun clear() {
        sp.edit().clear().apply()
    }

    private fun key(host: String, name: String) = "$host|$name"
}
