/*
 * Opens PlayerActivity from the mini player's intent while a search result plays. It checks the
 * title, artist, source label, duration and pause icon. It then drives pause, next and star, and
 * confirms each one reaches the player and Favorites.
 */
package com.selroza.player

import com.selroza.player.data.Favorites
import com.selroza.player.playback.Playback
import com.selroza.player.ui.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val stub = StubServer()

    @Test
    fun nowPlayingShowsTheTrackAndControlsThePlayer() {
        val main = stub.startMain()
        // Result index 2 for this query is the song that the assertions below expect.
        main.playSearchResult("周杰伦", 2)
        main.click(R.id.miniPlayer)
        val next = shadowOf(main).nextStartedActivity
        val player = Robolectric.buildActivity(PlayerActivity::class.java, next).setup().get()
        assertEquals("稻香", player.text(R.id.title))
        assertEquals("周杰伦", player.text(R.id.artist))
        assertEquals("酷狗", player.text(R.id.sourceLabel))
        assertEquals("3:43", player.text(R.id.duration))
        assertEquals(R.drawable.ic_pause, player.window.decorView.image(R.id.playBtn))

        player.click(R.id.playBtn)
        idleUntil { player.window.decorView.image(R.id.playBtn) == R.drawable.ic_play }
        player.click(R.id.nextBtn)
        idleUntil { player.text(R.id.title) == "夜曲" }
        // The star now applies to the track reached by next, so the check reads
        // Playback.currentTrack rather than the first song.
        player.click(R.id.starBtn)
        idleUntil { player.window.decorView.image(R.id.starBtn) == R.drawable.ic_star_filled }
        assertTrue(Favorites.isFavorite(Playback.currentTrack()))
    }
}
