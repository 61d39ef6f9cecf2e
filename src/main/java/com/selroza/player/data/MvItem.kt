package com.selroza.player.data

import org.json.JSONObject

data class MvItem(
    val id: String,
    val title: String,
    val artist: String = "",
    val brand: String = "",
    val cover: String = "",
    val duration: Int = 0
) {
    /**
     * The brand is not carried over; the MV's id becomes the track key, and source, label and
     * kind are fixed to "mv" / "MV" for every MV.
     */
    fun toTrack(): Track = Track(
        source = "mv",
        key = id,
        title = title,
        artist = artist,
        duration = duration,
        cover = cover,
        sourceLabel = "MV",
        kind = "mv"
    )

    companion object {
        // Missing fields become empty strings and duration 0, so parsing never fails on absent
        // keys.
        fun fromJson(obj: JSONObject): MvItem = MvItem(
            id = obj.optString("id").orEmpty(),
            title = obj.optString("title").orEmpty(),
            artist = obj.optString("artist").orEmpty(),
            brand = obj.optString("brand").orEmpty(),
            cover = Track.absoluteCover(obj.optString("cover").orEmpty()),
            duration = obj.optInt("duration", 0)
        )
    }
}
