package com.selroza.player

import android.content.Context
import com.selroza.player.data.ApiClient
import com.selroza.player.data.ApiException
import com.selroza.player.data.PersistentCookieJar
import com.selroza.player.data.Prefs
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun prefsNormaliseUrlsAndCleanUpOnFirstRunOnly() {
        assertEquals("https://music.example.org", Prefs.normalizeUrl("  music.example.org/ ", "fb"))
        assertEquals("http://h:1", Prefs.normalizeUrl("http://h:1//", "fb"))
        assertEquals("fb", Prefs.normalizeUrl("  / ", "fb"))

        val sp = app.getSharedPreferences("selroza_prefs", Context.MODE_PRIVATE)
        sp.edit().clear().putString("server_url", "http://192.168.1.5:8787")
            .putString("update_url", "http://other.example/u").putBoolean("logged_in", true).commit()
        Prefs.init(app)
        assertEquals(Prefs.DEFAULT_SERVER, Prefs.serverUrl)
        assertEquals("https://apk.player.example/index.php/api/update/check?app_key=selroza", Prefs.updateUrl)
        assertTrue(Prefs.loggedIn)
        // Once migrated, a local server typed later is kept.
        Prefs.serverUrl = "http://127.0.0.1:8787"
        Prefs.init(app)
        assertEquals("http://127.0.0.1:8787", Prefs.serverUrl)
    }

    @Test
    fun cookieJarKeepsLiveCookiesPerHostAndDropsExpiredOnes() {
        val jar = PersistentCookieJar(app)
        val url = "http://a.com/".toHttpUrl()
        val now = System.currentTimeMillis()
        fun cookie(name: String, expires: Long) =
            Cookie.Builder().domain("a.com").path("/").name(name).value("v-$name").expiresAt(expires).httpOnly().build()
        jar.saveFromResponse(url, listOf(cookie("sid", now + 60_000), cookie("old", now + 60_000)))
        assertEquals(setOf("sid", "old"), jar.loadForRequest(url).map { it.name }.toSet())
        assertEquals("v-sid", jar.loadForRequest(url).first { it.name == "sid" }.value)
        assertTrue(jar.loadForRequest("http://a.com.cn/".toHttpUrl()).isEmpty())
        // A server-side deletion (already expired) removes the stored cookie.
        jar.saveFromResponse(url, listOf(cookie("old", now - 1)))
        assertEquals(listOf("sid"), jar.loadForRequest(url).map { it.name })
        // A stored cookie that expires later is skipped when loading.
        app.getSharedPreferences("selroza_cookies", Context.MODE_PRIVATE).edit()
            .putString("a.com|stale", listOf("x", "${now - 5}", "/", "false", "false").joinToString("\u0001")).commit()
        assertEquals(listOf("sid"), jar.loadForRequest(url).map { it.name })
        jar.clear()
        assertTrue(jar.loadForRequest(url).isEmpty())
    }

    @Test
    fun apiErrorsCarryServerMessageOrStatusText() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500).setBody("{\"message\":\"服务器忙\"}"))
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setResponseCode(404).setBody("not json"))
        server.start()
        Prefs.serverUrl = server.url("/").toString()
        fun error() = runCatching { runBlocking { ApiClient.hotList() } }.exceptionOrNull() as ApiException
        error().let { assertEquals(500, it.code); assertEquals("服务器忙", it.message) }
        error().let { assertEquals(401, it.code); assertEquals("登录已失效，请重新登录", it.message) }
        error().let { assertEquals(404, it.code); assertEquals("请求失败（HTTP 404）", it.message) }
        server.shutdown()
        error().let { assertEquals(-1, it.code); assertTrue(it.message!!.startsWith("无法连接服务器")) }
    }
}
