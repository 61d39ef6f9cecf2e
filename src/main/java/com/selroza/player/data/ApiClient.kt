/*
 * A singleton that talks to the backend's JSON endpoints. It joins Prefs.serverUrl with each path,
 * sends the request through one OkHttpClient whose cookie jar keeps the session, and passes every
 * call through execute, which turns any failure into ApiException. Each public suspend method
 * switches to the IO dispatcher, calls get, post or method, and maps the response fields into
 * models. init must run before the first request, because the lazy client reads the cookie jar
 * when it is first built. Playback resolution retries with a growing attempt index for as long as
 * the server sets hasMore.
 */
package com.selroza.player.data

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 与后端 PHP 接口通信。
 * - 服务器地址来自 Prefs。
 * - 使用持久 cookie 会话。
 * - 所有网络方法为 suspend，内部切到 IO 线程。
 */
object ApiClient {

    /**
     * Assigned only by init. If it is read before init, the lazy client fails to build, and
     * execute reports that as a -1 connection error.
     */
    private lateinit var cookies: PersistentCookieJar
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

    /**
     * Stores the application context so the jar does not hold an Activity. Calling init again
     * after the client exists replaces this field, but the client keeps the jar it was built with.
     */
    fun init(context: Context) {
        cookies = PersistentCookieJar(context.applicationContext)
    }

    /**
     * Built once, on first use. callTimeout caps the whole call, including reading the body, on
     * top of the separate connect, read and write limits.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(cookies)
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(35, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    private fun url(path: String): HttpUrl {
        val serverUrl = Prefs.serverUrl
        return "$serverUrl$path".toHttpUrlOrNull()
            ?: throw ApiException(-2, "服务器地址格式不正确：$serverUrl")
    }

    /** 发请求并解析 JSON；非 2xx 抛 ApiException（带后端的 message） */
    private fun execute(req: Request): JSONObject {
        try {
            client.newCall(req).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                // An empty or non-JSON body becomes an empty object. An error still gets a
                // fallback message, and a successful call returns {}, which callers then read as
                // missing fields.
                val json = runCatching { JSONObject(raw) }.getOrElse { JSONObject() }
                if (!resp.isSuccessful) {
                    // Uses the backend's message if it has one. Otherwise it uses a dedicated text
                    // for 401 or a generic text that includes the HTTP code.
                    val msg = json.optString("message").ifBlank {
                        when (resp.code) {
                            401 -> "登录已失效，请重新登录"
                            else -> "请求失败（HTTP ${resp.code}）"
                        }
                    }
                    // hasMore is passed along so that resolve's retry loop can decide whether to
                    // try again.
                    throw ApiException(resp.code, msg, json.optBoolean("hasMore", false))
                }
                return json
            }
        } catch (e: ApiException) {
            // Rethrown as is, so that HTTP errors raised above keep their code and are not turned
            // into the generic -1.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as an I/O error, a timeout or a client that could not be
            // built, becomes code -1 with the server address in the message.
            throw ApiException(-1, "无法连接服务器 ${Prefs.serverUrl}（${e.message ?: "网络异常"}）")
        }
    }

    private fun get(path: String, vararg q: Pair<String, String>): JSONObject {
        // addQueryParameter encodes each value, so search text with spaces or CJK characters is
        // sent safely.
        val u = url(path).newBuilder().apply { q.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        return execute(Request.Builder().url(u).build())
    }

    private fun post(path: String, body: JSONObject): JSONObject =
        execute(
            Request.Builder().url(url(path))
                .post(body.toString().toRequestBody(JSON_MEDIA))
                .header("Accept", "application/json")
                .build()
        )

    private fun method(method: String, path: String, body: JSONObject): JSONObject {
        // GET and DELETE go without a body, and the body argument is ignored for them, because
        // OkHttp rejects a request body on GET.
        val reqBody = if (method == "GET" || method == "DELETE") null else body.toString().toRequestBody(JSON_MEDIA)
        return execute(Request.Builder().url(url(path)).method(method, reqBody).build())
    }

    /**
     * A user with a missing or non-positive id counts as no user. status defaults to 1 when it is
     * absent.
     */
    private fun parseUser(obj: JSONObject?): User? {
        if (obj == null) return null
        val id = obj.optLong("id", 0L)
        if (id <= 0) return null
        return User(
            id = id,
            username = obj.optString("username"),
            status = obj.optInt("status", 1),
        )
    }

    // ---------- 鉴权 ----------

    suspend fun login(username: String, password: String): User = withContext(Dispatchers.IO) {
        val res = post("/api/auth/login.php", JSONObject().put("username", username).put("password", password))
        // A successful HTTP response without a valid user object is still treated as a failure,
        // with code -3.
        parseUser(res.optJSONObject("user")) ?: throw ApiException(-3, "登录响应异常")
    }

    suspend fun me(): User? = withContext(Dispatchers.IO) {
        // Returns null only when a 2xx response has no usable user. A 401 or another error status
        // throws through execute.
        parseUser(get("/api/auth/me.php").optJSONObject("user"))
    }

    suspend fun logout(): Unit = withContext(Dispatchers.IO) {
        // Any failure of the server-side logout is ignored. The local cookies are cleared either
        // way, so the session ends on this device.
        runCatching { post("/api/auth/logout.php", JSONObject()) }
        cookies.clear()
    }

    // ---------- 歌单 ----------

    suspend fun search(query: String): List<Track> = withContext(Dispatchers.IO) {
        val res = get("/api/search.php", "q" to query)
        // A missing tracks array gives an empty list, not an error.
        parseTracks(res.optJSONArray("tracks") ?: JSONArray())
    }

    suspend fun hotList(): List<Track> = withContext(Dispatchers.IO) {
        val res = get("/api/hotlist.php")
        parseTracks(res.optJSONArray("tracks") ?: JSONArray())
    }

    suspend fun kidsSections(): List<KidsSection> = withContext(Dispatchers.IO) {
        val arr = get("/api/kids.php").optJSONArray("sections") ?: JSONArray()
        buildList {
            for (i in 0 until arr.length()) {
                // Each section is parsed on its own and null entries are skipped. After that,
                // sections whose track list is empty are removed.
                arr.optJSONObject(i)?.let { KidsSection.fromJson(it) }?.let { add(it) }
            }
        }.filter { it.tracks.isNotEmpty() }
    }

    suspend fun mvList(): List<MvItem> = withContext(Dispatchers.IO) {
        parseMv(get("/api/mv.php").optJSONArray("items") ?: JSONArray())
    }

    suspend fun mvSearch(query: String): List<MvItem> = withContext(Dispatchers.IO) {
        parseMv(get("/api/mv.php", "action" to "search", "q" to query).optJSONArray("items") ?: JSONArray())
    }

    /** 返回 (播放地址, 清晰度, 时长) */
    suspend fun mvUrl(id: String): Triple<String, String, Int> = withContext(Dispatchers.IO) {
        get("/api/mv.php", "action" to "url", "id" to id).let { r ->
            val url = r.optString("url")
            // Only checks that the URL starts with "http". resolveBlocking's check is stricter.
            if (!url.startsWith("http")) throw ApiException(-4, "这个 MV 暂时放不了，换一个试试")
            Triple(url, r.optString("quality"), r.optInt("duration", 0))
        }
    }

    // ---------- 个人库 ----------

    suspend fun favorites(): List<Track> = withContext(Dispatchers.IO) {
        val res = get("/api/favorites.php")
        parseTracks(res.optJSONArray("favorites") ?: JSONArray())
    }

    suspend fun addFavorite(track: Track, audioUrl: String, resolved: SourceInfo?): Track =
        withContext(Dispatchers.IO) {
            // An MV favorite is stored with source "mv", kind "mv" and an empty audioUrl, whatever
            // the track's own source is.
            val t = JSONObject()
                .put("title", track.title)
                .put("artist", track.artist)
                .put("source", if (track.isMv) "mv" else track.source)
                .put("key", track.key)
                .put("audioUrl", if (track.isMv) "" else audioUrl)
                .put("cover", track.cover)
                .put("duration", track.duration)
                .put("kind", if (track.isMv) "mv" else "song")
            resolved?.let { t.put("resolved", it.toJson()) }
            val res = post("/api/favorites.php", JSONObject().put("track", t))
            val fav = res.optJSONObject("favorite")?.let { Track.fromJson(it) }
            // The server's stored copy is returned, with its own id. If it is missing, the call
            // fails with -3.
            fav ?: throw ApiException(-3, "收藏响应异常")
        }

    suspend fun patchFavoriteResolved(id: Long, resolved: SourceInfo): Unit = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("id", id)
            .put("resolved", resolved.toJson())
        // A failure is swallowed, so the caller gets no sign that the patch did not happen.
        runCatching {
            method(
                "PATCH",
                "/api/favorites.php",
                body
            )
        }
    }

    suspend fun removeFavorite(id: Long): Unit = withContext(Dispatchers.IO) {
        // The id goes in the query string with a bodiless DELETE. Unlike the playback writes,
        // errors here reach the caller.
        execute(Request.Builder().url(url("/api/favorites.php").newBuilder().addQueryParameter("id", id.toString()).build()).delete().build())
    }

    // ---------- 播放状态 ----------

    suspend fun playback(): PlaybackSnapshot? = withContext(Dispatchers.IO) {
        get("/api/playback.php").optJSONObject("playback")?.let { PlaybackSnapshot.fromJson(it) }
    }

    suspend fun savePlayback(snapshot: PlaybackSnapshot): Unit = withContext(Dispatchers.IO) {
        // Saving is best-effort. HTTP and network errors are discarded.
        runCatching { method("PUT", "/api/playback.php", snapshot.toJson()) }
    }

    suspend fun clearPlayback(): Unit = withContext(Dispatchers.IO) {
        // The empty JSON object is never sent, because method drops the body for DELETE.
        runCatching { method("DELETE", "/api/playback.php", JSONObject()) }
    }

    // ---------- 播放解析（带重试） ----------

    data class Resolved(
        val url: String,
        val source: String,
        val sourceLabel: String,
        val quality: String,
        val strategy: String,
        val key: String,
    )

    /** 最多尝试 9 次；仅当服务端标记 hasMore 时继续下一次尝试 */
    suspend fun resolve(
        source: String,
        key: String,
        title: String,
        artist: String,
        duration: Int,
        preferSource: String = "",
        preferKey: String = "",
    ): Resolved = withContext(Dispatchers.IO) {
        var last: ApiException? = null
        /**
         * Attempts 0 to 8 give nine tries, and each index is sent as "try". For example, if try 0
         * fails with hasMore true, try 1 runs. If try 1 then fails with hasMore false, the loop
         * stops and that error is thrown. Exceptions that are not ApiException leave the loop at
         * once.
         */
        for (attempt in 0..8) {
            try {
                return@withContext resolveBlocking(
                    source, key, title, artist, duration, attempt, preferSource, preferKey,
                )
            } catch (e: ApiException) {
                last = e
                if (!e.hasMore) break
            }
        }
        throw last ?: ApiException(-4, "无法解析播放地址")
    }

    /**
     * Runs the HTTP call on the calling thread. The suspend resolve wraps it in IO.
     */
    @Throws(ApiException::class)
    fun resolveBlocking(
        source: String,
        key: String,
        title: String,
        artist: String,
        duration: Int,
        attempt: Int,
        preferSource: String = "",
        preferKey: String = "",
    ): Resolved {
        val q = buildList {
            add("source" to source)
            add("key" to key)
            add("title" to title)
            add("artist" to artist)
            add("duration" to duration.toString())
            add("try" to attempt.toString())
            // preferKey is sent only together with a non-blank preferSource.
            if (preferSource.isNotBlank()) {
                add("preferSource" to preferSource)
                if (preferKey.isNotBlank()) add("preferKey" to preferKey)
            }
        }.toTypedArray()
        val r = get("/api/resolve.php", *q)
        val playUrl = r.optString("url")
        if (!playUrl.startsWith("http://") && !playUrl.startsWith("https://")) {
            throw ApiException(-4, "服务端未返回可用播放地址")
        }
        // The resolved* fields win over the plain ones. The key falls back to the requested key
        // when the server returns no resolvedKey.
        return Resolved(
            url = playUrl,
            source = r.optString("resolvedSource").ifBlank { r.optString("source") },
            sourceLabel = r.optString("sourceLabel"),
            quality = r.optString("resolvedQuality").ifBlank { r.optString("quality") },
            strategy = r.optString("resolvedStrategy").ifBlank { r.optString("strategy") },
            key = r.optString("resolvedKey").ifBlank { key },
        )
    }

    // ---------- 解析为模型 ----------

    private fun parseTracks(arr: JSONArray): List<Track> = buildList {
        for (i in 0 until arr.length()) {
            // Drops entries that lack a source, a key or a title, since those cannot be played or
            // resolved.
            arr.optJSONObject(i)?.let { Track.fromJson(it) }?.let { if (it.source.isNotBlank() && it.key.isNotBlank() && it.title.isNotBlank()) add(it) }
        }
    }

    private fun parseMv(arr: JSONArray): List<MvItem> = buildList {
        for (i in 0 until arr.length()) {
            // Keeps only MV items that have both an id and a title.
            arr.optJSONObject(i)?.let { MvItem.fromJson(it) }?.let { if (it.id.isNotBlank() && it.title.isNotBlank()) add(it) }
        }
    }
}
