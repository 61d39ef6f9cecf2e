package com.selroza.player.data

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import org.json.JSONObject

/** 一首歌（或一个 MV）。source 是原平台，resolved* 是换源后实际播放的来源。 */
data class Track(
    val source: String,
    val key: String,
    val title: String,
    val artist: String,
    val album: String = "",
    val duration: Int = 0,
    val cover: String = "",
    val sourceLabel: String = "",
    val kind: String = "song",     // "song" | "mv"
    val audioUrl: String? = null,
    val favoriteId: Long? = null,
    // 换源信息（未换源时为空串）
    val resolvedSource: String = "",
    val resolvedKey: String = "",
    val resolvedQuality: String = "",
    val resolvedStrategy: String = ""
) {
    /**
     * Media id: MVs are keyed by key alone, so the same MV matches whatever its source; for
     * example, source "kuwo" and key "123" give "kuwo:123", while an MV with key "9" gives "mv:9".
     */
    val uid: String get() = if (kind == "mv") "mv:$key" else "$source:$key"

    /**
     * An explicit sourceLabel wins; otherwise the SOURCE_LABELS entry is used, and an unknown
     * source falls back to its raw code.
     */
    val label: String get() = sourceLabel.ifBlank { SOURCE_LABELS[source] ?: source }

    /**
     * Either marker counts, so a track with source "mv" is treated as an MV even when kind says
     * "song".
     */
    val isMv: Boolean get() = kind == "mv" || source == "mv"

    /** 构造播放用 MediaItem，播放参数拼进 jt:// URI 的 query。 */
    fun toMediaItem(): MediaItem {
        val b = Uri.Builder()
            .scheme("jt").authority(source).appendPath(key)
            .appendQueryParameter("title", title)
            .appendQueryParameter("artist", artist)
            .appendQueryParameter("duration", duration.toString())
        // The preferred-source pair is added only when a switched source exists, and resolvedKey
        // is appended even if it is blank.
        if (resolvedSource.isNotBlank()) {
            b.appendQueryParameter("preferSource", resolvedSource)
            b.appendQueryParameter("preferKey", resolvedKey)
        }
        if (favoriteId != null) b.appendQueryParameter("favoriteId", favoriteId.toString())
        val uri = b.build()

        val md = MediaMetadata.Builder()
            .setTitle(title).setArtist(artist).setAlbumTitle(album)
            .setIsPlayable(true)
        if (cover.isNotBlank()) md.setArtworkUri(Uri.parse(cover))
        // Duration is held in seconds and media metadata wants milliseconds, so 215 becomes
        // 215000; zero or negative leaves the duration unset.
        if (duration > 0) md.setDurationMs(duration.toLong() * 1000L)

        return MediaItem.Builder()
            .setMediaId(uid)
            .setUri(uri)
            .setMediaMetadata(md.build())
            .setTag(toBundle())
            .build()
    }

    fun toBundle(): Bundle = Bundle().apply {
        putString("source", source); putString("key", key)
        putString("title", title); putString("artist", artist)
        putString("album", album); putString("cover", cover)
        // This writes the computed label, not the raw sourceLabel, so a reader of the bundle gets
        // the fallback text too.
        putString("sourceLabel", label); putString("kind", kind)
        putString("audioUrl", audioUrl); putInt("duration", duration)
        // A Bundle long cannot hold null, so an absent favoriteId is stored as 0, matching the
        // positive-only rule in fromJson.
        putLong("favoriteId", favoriteId ?: 0L)
        putString("resolvedSource", resolvedSource); putString("resolvedKey", resolvedKey)
        putString("resolvedQuality", resolvedQuality)
        putString("resolvedStrategy", resolvedStrategy)
    }

    /**
     * The output carries neither sourceLabel nor favoriteId, so a toJson/fromJson round trip drops
     * both.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("source", source); put("key", key); put("title", title)
        put("artist", artist); put("album", album); put("duration", duration)
        put("cover", cover); put("kind", kind)
        if (audioUrl != null && audioUrl.isNotBlank()) put("audioUrl", audioUrl)
        if (resolvedSource.isNotBlank()) {
            put("resolved", JSONObject().apply {
                put("source", resolvedSource); put("key", resolvedKey)
                put("quality", resolvedQuality); put("strategy", resolvedStrategy)
            })
        }
    }

    companion object {
        val SOURCE_LABELS = mapOf(
            "kuwo" to "酷我", "netease" to "网易云", "joox" to "JOOX",
            "kugou" to "酷狗", "qq" to "QQ 音乐", "mv" to "MV"
        )

        fun fromJson(o: JSONObject): Track {
            // Relative cover paths are made absolute on the way in.
            val cover = absoluteCover(o.optString("cover").orEmpty())
            val kind = o.optString("kind")
            val src = o.optString("source").orEmpty()
            // toJson nests the switched source under "resolved"; flat keys are read as well.
            val res = o.optJSONObject("resolved") ?: JSONObject()
            return Track(
                source = src,
                key = o.optString("key").orEmpty(),
                title = o.optString("title").orEmpty(),
                artist = o.optString("artist").orEmpty().ifBlank { "未知歌手" },
                album = o.optString("album").orEmpty(),
                duration = o.optInt("duration", 0),
                cover = cover,
                sourceLabel = o.optString("sourceLabel").orEmpty(),
                kind = kind.ifBlank { if (src == "mv") "mv" else "song" },
                audioUrl = o.optString("audioUrl").orEmpty().ifBlank { null },
                favoriteId = o.optLong("id", 0).takeIf { it > 0 },
                resolvedSource = o.optString("resolvedSource").orEmpty().ifBlank { res.optString("source") },
                resolvedKey = o.optString("resolvedKey").orEmpty().ifBlank { res.optString("key") },
                resolvedQuality = o.optString("resolvedQuality").orEmpty().ifBlank { res.optString("quality") },
                resolvedStrategy = o.optString("resolvedStrategy").orEmpty().ifBlank { res.optString("strategy") }
            )
        }

        /** 以 / 开头的相对封面路径补上服务器地址。 */
        fun absoluteCover(raw: String): String = when {
            raw.isBlank() -> ""
            raw.startsWith("http://") || raw.startsWith("https://") -> raw
            // A root-relative path such as "/img/a.jpg" is prefixed with Prefs.serverUrl; any
            // other string is returned unchanged.
            raw.startsWith("/") -> Prefs.serverUrl + raw
            else -> raw
        }
    }
}
