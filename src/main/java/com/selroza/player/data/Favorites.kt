/*
 * Caches favorites in process as a map from track uid to entry, plus a pending-delete map for
 * deferred removals. markPendingDelete and undoPendingDelete move entries between the two maps
 * locally, and flushPendingDeletes later sends the DELETE calls. toggle calls ApiClient first and
 * updates the cache only after the call returns.
 */
package com.selroza.player.data

/** 进程内收藏缓存 */
object Favorites {
    data class Entry(
        val id: Long,
        val kind: String,
        val resolvedSource: String = "",
        val resolvedKey: String = "",
        val resolvedQuality: String = "",
        val resolvedStrategy: String = "",
    )

    private val entries = HashMap<String, Entry>() // track.uid -> entry

    /** 已标记待删的收藏：flushPendingDeletes 时才真正 DELETE */
    val pendingDeletes = LinkedHashMap<String, Entry>()

    fun isFavorite(track: Track?): Boolean =
        track != null && entries.containsKey(track.uid)

    fun idOf(track: Track?): Long? = track?.let { entries[it.uid]?.id }

    fun entryOf(track: Track?): Entry? = track?.let { entries[it.uid] }

    /**
     * Tracks without a favoriteId are skipped, and pending deletes are dropped without being sent.
     */
    fun replaceAll(list: List<Track>) {
        entries.clear()
        pendingDeletes.clear()
        list.forEach { t ->
            t.favoriteId?.let {
                entries[t.uid] = Entry(
                    it, t.kind, t.resolvedSource, t.resolvedKey,
                    t.resolvedQuality, t.resolvedStrategy,
                )
            }
        }
    }

    /** 仅本地标记待删，返回是否确有收藏被标记 */
    fun markPendingDelete(track: Track): Boolean {
        // A track that is not in entries, including one already pending, returns false and changes
        // nothing.
        val e = entries.remove(track.uid) ?: return false
        pendingDeletes[track.uid] = e
        return true
    }

    /** 撤销待删：从待删区放回收藏 */
    fun undoPendingDelete(track: Track) {
        val e = pendingDeletes.remove(track.uid) ?: return
        entries[track.uid] = e
    }

    /** 真正向后端 DELETE 待删 id：逐个调用，失败忽略 */
    suspend fun flushPendingDeletes() {
        // The map is snapshotted and cleared before the suspending calls, and failures are
        // swallowed, so a failed delete is not retried.
        val toDelete = pendingDeletes.values.toList()
        pendingDeletes.clear()
        toDelete.forEach { e -> runCatching { ApiClient.removeFavorite(e.id) } }
    }

    /** 有则删、无则加；删除立即向后端 DELETE，并清掉待删区中的同一项 */
    suspend fun toggle(track: Track): Boolean {
        val existing = entries[track.uid]
        if (existing != null) {
            pendingDeletes.remove(track.uid)
            // If this call throws, entries keeps the favorite, but the pending copy is already
            // removed.
            ApiClient.removeFavorite(existing.id)
            entries.remove(track.uid)
            return false
        }
        pendingDeletes.remove(track.uid)
        val fav = add(track)
        // A response without a favoriteId is stored with id -1.
        entries[track.uid] = Entry(
            fav.favoriteId ?: -1L,
            fav.kind,
            fav.resolvedSource,
            fav.resolvedKey,
            fav.resolvedQuality,
            fav.resolvedStrategy,
        )
        return true
    }

    private suspend fun add(track: Track): Track = when {
        // MV tracks skip resolving and are saved with an empty URL and no SourceInfo.
        track.isMv -> ApiClient.addFavorite(track, "", null)
        else -> {
            // Any previously resolved source and key are passed along, and the result's URL and
            // source details are saved with the favorite.
            val r = ApiClient.resolve(
                track.source, track.key, track.title, track.artist, track.duration,
                track.resolvedSource, track.resolvedKey,
            )
            val si = SourceInfo(r.source, r.sourceLabel, r.quality, r.strategy)
            ApiClient.addFavorite(track, r.url, si)
        }
    }
}
