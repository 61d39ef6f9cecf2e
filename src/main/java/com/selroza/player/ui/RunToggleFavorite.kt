/*
 * Toggles a track's favourite state and toasts which way it went, then refreshes the favourite
 * display.
 */
package com.selroza.player.ui

import com.selroza.player.data.ApiException
import com.selroza.player.data.Favorites
import com.selroza.player.data.Track

internal suspend fun MainActivity.runToggleFavorite(track: Track) {
    try {
        val liked = Favorites.toggle(track)
        toast(if (liked) "已收藏" else "已取消收藏")
        refreshFavoriteState()
    } catch (e: ApiException) {
        toast(e.message)
    }
}
