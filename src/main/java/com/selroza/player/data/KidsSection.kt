/*
 * Turns one JSON object into a KidsSection, reading each text field with optString. It gathers
 * tracks from the "tracks" array and drops any entry that is not an object or that Track.fromJson
 * turns into null.
 */
package com.selroza.player.data

import org.json.JSONArray
import org.json.JSONObject

data class KidsSection(
    val id: String,
    val age: String,
    val ageLabel: String,
    val title: String,
    val desc: String,
    val count: Int,
    val tracks: List<Track>
) {
    companion object {
        fun fromJson(obj: JSONObject): KidsSection {
            // A missing or non-array "tracks" value gives an empty list, so the section still
            // parses.
            val tracksArray = obj.optJSONArray("tracks") ?: JSONArray()
            val tracks = buildList {
                for (i in 0 until tracksArray.length()) {
                    tracksArray.optJSONObject(i)?.let { Track.fromJson(it)?.let(::add) }
                }
            }
            // When "count" is absent or not numeric, it falls back to the number of tracks kept.
            // For example, three valid tracks give 3.
            return KidsSection(
                id = obj.optString("id").orEmpty(),
                age = obj.optString("age").orEmpty(),
                ageLabel = obj.optString("ageLabel").orEmpty(),
                title = obj.optString("title").orEmpty(),
                desc = obj.optString("desc").orEmpty(),
                count = obj.optInt("count", tracks.size),
                tracks = tracks
            )
        }
    }
}
