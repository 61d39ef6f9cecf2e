/*
 * Describes where a track's stream came from and converts it to and from JSON. fromJson gives null
 * for a missing object, or for one with neither source nor quality, so empty records are dropped.
 */
package com.selroza.player.data

import org.json.JSONObject

data class SourceInfo(
    val source: String = "",
    val sourceLabel: String = "",
    val quality: String = "",
    val strategy: String = "",
) {
    fun toJson(): JSONObject = JSONObject()
        .put("source", source)
        .put("sourceLabel", sourceLabel)
        .put("quality", quality)
        .put("strategy", strategy)

    companion object {
        // Absent keys read as empty strings through optString.
        fun fromJson(obj: JSONObject?): SourceInfo? {
            if (obj == null) return null
            return SourceInfo(
                source = obj.optString("source"),
                sourceLabel = obj.optString("sourceLabel"),
                quality = obj.optString("quality"),
                strategy = obj.optString("strategy"),
            ).takeIf { it.source.isNotBlank() || it.quality.isNotBlank() }
        }
    }
}
