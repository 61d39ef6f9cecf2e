/*
 * Turns a virtual track uri into a playable direct link by calling ApiClient, retrying with
 * successive source indexes while the server reports more are available. Each success is stored in
 * a two-minute request cache, and its source metadata is stored under "host:uid" in infoCache,
 * which infoOf reads. When a favourite id is present and the landed source or key differs from the
 * requested pair, the favourite is patched on a single background thread.
 */
package com.selroza.player.playback

import android.net.Uri
import com.selroza.player.data.ApiClient
import com.selroza.player.data.ApiException
import com.selroza.player.data.Favorites
import com.selroza.player.data.SourceInfo
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking

/**
 * 播放时的取链。
 * uri 形如：{scheme}://{host}/{uid}?title=..&artist=..&duration=..&preferSource=..&preferKey=..&favoriteId=..
 * 取到真实直链后：
 *  - 若带了收藏 id，且实际落地的源/key 与 uri 里的不同，把它写回收藏行；
 *  - 把 源元数据 记进 infoCache（SourceInfo 标签用，零网络）。
 */
object ResolveHelper {

    // 单项解析缓存（2 分钟）
    private val cache = ConcurrentHashMap<String, Entry>()

    // 解析缓存有效期
    private const val CACHE_TTL_MS = 2 * 60 * 1000L

    // 取链成功就把"源元数据"记下，供 SourceInfo 标签用（零网络推算）
    private val infoCache = ConcurrentHashMap<String, SourceInfo>()

    // 把解析到"实际落地的源/key"写回收藏
    private val patchExecutor = Executors.newSingleThreadExecutor()

    fun infoOf(uid: String): SourceInfo? = infoCache[uid]

    /**
     * 解析虚拟 uri。*阻塞*调用，不要在主线程调。失败抛 IOException。
     *
     * 优先用 uri 里的 preferSource+preferKey。解析到的源/key 只在带了收藏 id、
     * 且与 uri 里给的 preferSource/preferKey 不一致时才回写收藏。
     */
    @Throws(IOException::class)
    fun resolve(uri: Uri): Result {
        val host = uri.host ?: throw IOException("曲目来源缺失")
        val uid = uri.pathSegments.firstOrNull() ?: throw IOException("曲目标识缺失")
        val title = uri.getQueryParameter("title").orEmpty()
        val artist = uri.getQueryParameter("artist").orEmpty()
        val duration = uri.getQueryParameter("duration")?.toIntOrNull() ?: 0
        val preferSource = uri.getQueryParameter("preferSource").orEmpty()
        val preferKey = uri.getQueryParameter("preferKey").orEmpty()
        val favId = uri.getQueryParameter("favoriteId")?.toLongOrNull() ?: 0L

        // The prefer pair is part of the key, so the same track asked for with no preference and
        // with preferSource set gets two separate entries.
        val cacheKey = "$host:$uid:$preferSource:$preferKey"
        // Expired entries are skipped but not removed; the next successful resolve overwrites
        // them.
        cache[cacheKey]
            ?.takeIf { System.currentTimeMillis() - it.at < CACHE_TTL_MS }
            ?.let {
                return it.result
            }

        var ex: ApiException? = null
        // i runs from 0 to 8, so there are at most nine server calls.
        var i = 0
        // 最多尝试 9 次，i 作为换源序号传给服务端
        while (i < 9) {
            try {
                val r = ApiClient.resolveBlocking(host, uid, title, artist, duration, i, preferSource, preferKey)
                val out = Result(r.url, r.source, r.sourceLabel, r.quality, r.strategy, r.key)
                cache[cacheKey] = Entry(out, System.currentTimeMillis())
                infoCache["$host:$uid"] = out.toSourceInfo()
                // 没有收藏 id，或解析到的源/key 与 uri 里给的一致时，无需回写收藏
                if (favId <= 0 || (out.source == preferSource && out.key == preferKey)) {
                    return out
                }
                val info = out.toSourceInfo()
                // The patch is queued so resolve returns without waiting; the single thread runs
                // patches in submission order, and runCatching drops any failure.
                patchExecutor.execute {
                    runCatching {
                        runBlocking { ApiClient.patchFavoriteResolved(favId, info) }
                    }
                }
                return out
            } catch (e: ApiException) {
                ex = e
            }
            // Only reached after an ApiException, since every success returns; the loop stops once
            // the server reports no further sources.
            if (ex?.hasMore != true) break
            i++
        }
        // The last server error message is rethrown as an IOException, with a generic message when
        // none is available.
        throw IOException(ex?.message ?: "该歌曲暂时无法播放")
    }

    /** 把某歌的源元数据记进 infoCache。 */
    fun remember(uid: String, info: SourceInfo) { infoCache[uid] = info }

    data class Result(val url: String, val source: String, val sourceLabel: String, val quality: String, val strategy: String, val key: String) {
        /**
         * key is not carried into SourceInfo; only source, label, quality and strategy are.
         */
        fun toSourceInfo() = SourceInfo(source, sourceLabel, quality, strategy)
    }

    /**
     * at is wall-clock milliseconds, compared against CACHE_TTL_MS.
     */
    private data class Entry(val result: Result, val at: Long)

    /** 从 infoCache 移除某歌的源元数据。 */
    fun forget(uid: String) { infoCache.remove(uid) }

    /** 清空收藏的待删除列表。 */
    fun clearFavoritePending() = Favorites.pendingDeletes.clear()
}
