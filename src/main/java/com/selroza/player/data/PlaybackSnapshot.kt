/*
 * Describes one playback state and converts it to and from org.json objects. toJson writes a
 * window of at most 100 queue tracks that contains the current index. For example, index 150 in a
 * 300-track queue writes entries 51 to 150 and stores index as 99. fromJson rejects data with no
 * usable track, drops unusable queue entries and fills absent fields with defaults.
 */
package com.selroza.player.data

import org.json.JSONArray
import org.json.JSONObject

data class PlaybackSnapshot(
    val kind: String,
    val queueMode: String,
    val track: Track,
    val queue: List<Track>,
    val index: Int,
    val position: Double,
    val duration: Double,
    val kidsSectionId: String = "",
    val kidsSectionLabel: String = "",
    val source: SourceInfo? = null
) {
    /**
     * At most 100 queue entries are written, the last of them at index when it lies further on, and
     * index is written within them; fromJson clamps it to the queue it reads back.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("kind", kind)
        .put("queueMode", queueMode)
        .put("track", track.toJson())
        .put("queue", JSONArray().also { array ->
            queue.drop((index - 99).coerceAtLeast(0)).take(100).forEach { array.put(it.toJson()) }
        })
        .put("index", index.coerceAtMost(99))
        .put("position", position)
        .put("duration", duration)
        .put("kidsSectionId", kidsSectionId)
        .put("kidsSectionLabel", kidsSectionLabel)
        .apply { source?.let { put("source", it.toJson()) } }

    companion object {
        /**
         * Returns null only when track is missing or has a blank key or title.
         */
        fun fromJson(obj: JSONObject): PlaybackSnapshot? {
            val trackObj = obj.optJSONObject("track") ?: return null
            val track = Track.fromJson(trackObj)
            if (track.key.isBlank() || track.title.isBlank()) return null
            val queueArray = obj.optJSONArray("queue") ?: JSONArray()
            val queue = buildList {
                for (i in 0 until queueArray.length()) {
                    // Entries that are not objects, or that have a blank key or title, are
                    // skipped.
                    queueArray.optJSONObject(i)?.let(Track::fromJson)?.takeIf { it.key.isNotBlank() && it.title.isNotBlank() }?.let(::add)
                }
            }
            // Falling back to a one-track queue keeps lastIndex at 0 or more, so the coerceIn
            // below always gets a valid range.
            val finalQueue = queue.ifEmpty { listOf(track) }
            // optString gives an empty string for a missing key, so ifBlank covers both absent and
            // blank values.
            val kind = obj.optString("kind").ifBlank { if (track.isMv) "mv" else "song" }
            val queueMode = obj.optString("queueMode").ifBlank { "list" }
            // Example: a stored index of 7 with a 5-entry queue becomes 4. A missing duration
            // falls back to the track's own duration.
            return PlaybackSnapshot(
                kind = kind,
                queueMode = queueMode,
                track = track,
                queue = finalQueue,
                index = obj.optInt("index", 0).coerceIn(0, finalQueue.lastIndex),
                position = obj.optDouble("position", 0.0),
                duration = obj.optDouble("duration", track.duration.toDouble()),
                kidsSectionId = obj.optString("kidsSectionId").orEmpty(),
                kidsSectionLabel = obj.optString("kidsSectionLabel").orEmpty(),
                source = SourceInfo.fromJson(obj.optJSONObject("source"))
            )
        }
    }
}
