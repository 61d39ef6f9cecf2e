/*
 * Runs real playback through MainActivity, MvPlayerActivity and the MusicService session against
 * the StubServer. It checks the mini player, the marked queue rows, saved progress, the resume
 * card and outside MediaControllers. idleUntil waits on UI and server state, and playUntil is used
 * where media must advance. awaitSaveWindow comes before each pause whose progress is then read
 * back through ApiClient.playback. Playback's shared controller and queue carry across activities
 * within a test, and restartService separates the three starts of the resume test.
 */
package com.selroza.player

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.selroza.player.data.ApiClient
import com.selroza.player.data.MvItem
import com.selroza.player.playback.MusicService
import com.selroza.player.playback.Playback
import com.selroza.player.playback.ResolveHelper
import com.selroza.player.ui.MainActivity
import com.selroza.player.ui.MvPlayerActivity
import com.selroza.player.ui.formatDuration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule val stub = StubServer()

    /**
     * A missing controller counts as not playing.
     */
    private fun playing() = Playback.controller?.isPlaying == true

    @Test
    fun tappedResultPlaysWithMiniPlayerAndMarkedQueueRow() {
        val main = stub.startMain()
        main.playSearchResult("晴天")
        // The kuwo song has no audio: resolve moved on to the netease copy.
        assertEquals("网易云", ResolveHelper.infoOf("kuwo:kw1001")!!.sourceLabel)
        idleUntil { main.text(R.id.miniTitle) == "晴天" }
        assertEquals("周杰伦", main.text(R.id.miniArtist))
        idleUntil { main.window.decorView.image(R.id.miniPlay) == R.drawable.ic_pause }
        // The badge marks the playing row, and after next it moves to row 1.
        assertTrue(main.row(R.id.playlistList, 0).findViewById<android.view.View>(R.id.badge)!!.isShown)
        // Tapping the current row pauses.
        main.row(R.id.playlistList, 0).performClick()
        idleUntil { !playing() && main.window.decorView.image(R.id.miniPlay) == R.drawable.ic_play }
        assertEquals(0, Playback.currentIndex())

        main.click(R.id.miniNext)
        idleUntil { Playback.currentIndex() == 1 }
        idleUntil { main.row(R.id.playlistList, 1).findViewById<android.view.View>(R.id.badge)!!.isShown }
    }

    @Test
    fun mvPlayerPlaysWrapsStarsAndSavesProgress() {
        stub.login()
        val items = runBlocking { ApiClient.mvList() }
        val intent = Intent(RuntimeEnvironment.getApplication(), MvPlayerActivity::class.java)
            .putExtra(MvPlayerActivity.EXTRA_QUEUE, MvPlayerActivity.encode(items)).putExtra(MvPlayerActivity.EXTRA_INDEX, 0)
        val mv = Robolectric.buildActivity(MvPlayerActivity::class.java, intent).setup().get()
        // An MV that ends moves on to the next one (wrapping), so the first is seen playing in time.
        playUntil { mv.window.decorView.image(R.id.mvPlay) == R.drawable.ic_pause && mv.text(R.id.mvTitle) == "小星星 MV" }

        mv.click(R.id.mvStar)
        idleUntil { mv.window.decorView.image(R.id.mvStar) == R.drawable.ic_star_filled }
        // The star adds only mv01 to the server's favourites.
        assertEquals(listOf("mv01"), runBlocking { ApiClient.favorites() }.map { it.key })

        awaitSaveWindow()
        mv.click(R.id.mvPlay)
        // Pausing saves progress, stored with kind "mv".
        idleUntil { runBlocking { ApiClient.playback() }?.track?.key == "mv01" }
        assertEquals("mv", runBlocking { ApiClient.playback() }!!.kind)

        // Prev from the first MV wraps to the last, and next returns to the first, each updating
        // the title at once.
        mv.click(R.id.mvPrev)
        assertEquals("拔萝卜 MV", mv.text(R.id.mvTitle))
        mv.click(R.id.mvNext)
        assertEquals("小星星 MV", mv.text(R.id.mvTitle))
    }

    @Test
    fun pausedSongIsOfferedOnNextStartAndContinuesOrIsCleared() {
        var main = stub.startMain()
        main.playSearchResult("稻香")
        awaitSaveWindow()
        main.click(R.id.miniPlay)
        idleUntil { runBlocking { ApiClient.playback() }?.track?.key == "kg3001" }
        val position = runBlocking { ApiClient.playback() }!!.position
        // The saved position matches the controller's, converted from milliseconds to seconds
        // within half a second.
        assertEquals(Playback.controller!!.currentPosition / 1000.0, position, 0.5)

        stub.restartService()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // onCreate loads the memory twice, before and after the session check: both are done.
        main.settle()
        assertTrue(main.shown(R.id.resumeCard))
        assertEquals("稻香", main.text(R.id.resumeTitle))
        // The meta line shows artist, queue label, then saved position against the 3:43 duration.
        assertEquals("周杰伦 · 搜索结果 · ${formatDuration(position.toInt())} / 3:43", main.text(R.id.resumeMeta))
        main.click(R.id.resumeBtn)
        idleUntil { Playback.currentTrack()?.key == "kg3001" }
        // Resuming starts at or after the saved position and restores the "results" queue mode.
        assertTrue(Playback.controller!!.currentPosition >= (position * 1000).toLong())
        assertEquals("results", Playback.queueMode)

        stub.restartService()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // onCreate loads the memory twice, before and after the session check: both are done.
        main.settle()
        assertTrue(main.shown(R.id.resumeCard))
        main.click(R.id.resumeClose)
        // Closing the card clears the server's memory and hides the card.
        idleUntil { runBlocking { ApiClient.playback() } == null }
        assertFalse(main.shown(R.id.resumeCard))
    }

    @Test
    fun mediaSessionControllersReachThePlayerUntilTheTaskIsRemoved() {
        val main = stub.startMain()
        main.playSearchResult("夜曲")
        val app = RuntimeEnvironment.getApplication()
        // An outside controller joins the service's session and sees the same current item as the
        // app.
        val future = MediaController.Builder(app, SessionToken(app, ComponentName(app, MusicService::class.java))).buildAsync()
        idleUntil { future.isDone }
        val other = future.get()
        assertEquals("kuwo:kw1002", other.currentMediaItem!!.mediaId)
        other.pause()
        idleUntil { !playing() }

        thawPlayers()
        // Removing the task disconnects outside controllers and leaves Playback.controller null.
        stub.service!!.get().onTaskRemoved(null)
        idleUntil { !other.isConnected }
        assertNull(Playback.controller)
        main.finish()
    }
}
