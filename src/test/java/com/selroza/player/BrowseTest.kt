/*
 * Exercises MainActivity's browse screens, opened with startMain from the StubServer rule. It
 * covers search and its empty cases, the star in each list, the favourites tab, the hot list, the
 * kids cards and the kids MV list. Tests click views and list rows, then use idleUntil where the
 * result waits on a server reply or the player. They read Playback's shared state to see what
 * started and in which queue mode. Titles, counts and row positions asserted here follow from the
 * stub's fixed catalogue.
 */
package com.selroza.player

import android.graphics.Paint
import android.widget.EditText
import android.widget.TextView
import com.selroza.player.data.ApiClient
import com.selroza.player.data.Favorites
import com.selroza.player.playback.Playback
import com.selroza.player.ui.MainActivity
import com.selroza.player.ui.MvPlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val stub = StubServer()

    @Test
    fun searchShowsResultsAndItsEmptyCases() {
        val main = stub.startMain()
        // A whitespace-only query is refused with a toast before any search runs.
        main.search("  ")
        assertEquals("请输入歌名或歌手", ShadowToast.getTextOfLatestToast())
        main.search("稻香")
        // The subtitle joins artist, album and source label with middle dots.
        assertEquals("周杰伦 · 魔杰座 · 酷狗", main.row(R.id.resultsList, 0).text(R.id.subtitle))
        assertTrue(main.shown(R.id.resultsView))
        // A query with no hits shows both the empty-result view and a toast. Both need idling
        // because they follow the reply.
        main.search("没有这首")
        idleUntil { main.shown(R.id.resultsEmpty) }
        assertEquals(main.getString(R.string.empty_result), main.text(R.id.resultsEmpty))
        assertEquals("没有搜到可播放的歌曲，换个关键词试试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun starTogglesFavouriteFromResultsQueueAndMvLists() {
        val main = stub.startMain()
        main.search("晴天")
        // The toast marks the server write as done, so the icon is read only after it.
        main.row(R.id.resultsList, 0).click(R.id.star)
        idleUntil { ShadowToast.getTextOfLatestToast() == "已收藏" }
        assertEquals(R.drawable.ic_star_filled, main.row(R.id.resultsList, 0).image(R.id.star))
        // Added after resolving: the kuwo song is stored with the source that plays.
        assertEquals("netease", runBlocking { ApiClient.favorites() }.single().resolvedSource)

        // Clicking the row starts playback. Row 0 of the playlist is then the same song, and its
        // star now removes the favourite.
        main.row(R.id.resultsList, 0).performClick()
        main.click(R.id.tabPlay)
        idleUntil { Playback.currentTrack() != null }
        main.row(R.id.playlistList, 0).click(R.id.star)
        idleUntil { ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        assertEquals(R.drawable.ic_star, main.row(R.id.playlistList, 0).image(R.id.star))

        main.click(R.id.randomBtn)
        // In the MV list, row 1 is mv02. The server gains it first, and the star icon is then
        // awaited on its own.
        main.click(R.id.pillMv)
        main.row(R.id.mvList, 1).click(R.id.star)
        idleUntil { runBlocking { ApiClient.favorites() }.any { it.isMv && it.key == "mv02" } }
        idleUntil { main.row(R.id.mvList, 1).image(R.id.star) == R.drawable.ic_star_filled }
    }

    @Test
    fun favouritesTabGroupsPlaysAndDeletesOnLeaving() {
        stub.login()
        // Seeds one song and one MV before the activity starts, so the tab shows both groups.
        // single() requires the search to return exactly one track.
        runBlocking {
            Favorites.toggle(ApiClient.search("稻香").single())
            Favorites.toggle(ApiClient.mvList().first().toTrack())
        }
        val main = stub.startMain()
        main.click(R.id.tabFavorite)
        // Rows run header, song, header, MV: indexes 0 and 2 are group headers with counts, and 1
        // and 3 are the items.
        assertEquals("收藏的音乐 · 1", main.row(R.id.favoritesList, 0).text(R.id.header))
        assertEquals("收藏的 MV · 1", main.row(R.id.favoritesList, 2).text(R.id.header))

        main.row(R.id.favoritesList, 1).performClick()
        idleUntil { Playback.currentTrack()?.title == "稻香" }
        assertEquals("favorites", Playback.queueMode)
        main.click(R.id.tabFavorite)
        // Returning to the tab and settling lets the list rebind before the MV row is clicked.
        // That row opens MvPlayerActivity instead of queueing in the service.
        main.settle()
        main.row(R.id.favoritesList, 3).performClick()
        assertEquals(MvPlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A lambda fetches the row again on each use, since rebinding can swap the view at that
        // position.
        val song = { main.row(R.id.favoritesList, 1) }
        // The first press marks a pending delete: the row dims and its title is struck through.
        // The second press undoes it. The third marks it again, and leaving the tab flushes it, so
        // only the MV stays on the server.
        song().click(R.id.star)
        idleUntil { song().alpha < 1f }
        assertTrue(song().findViewById<TextView>(R.id.title)!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        song().click(R.id.star)
        idleUntil { song().alpha == 1f }
        song().click(R.id.star)
        main.click(R.id.tabPlay)
        idleUntil { runBlocking { ApiClient.favorites() }.size == 1 }
        assertFalse(Favorites.isFavorite(runBlocking { ApiClient.search("稻香") }.single()))
    }

    @Test
    fun hotListOpensOnRandomAndPlaysAtRandom() {
        val main = stub.startMain()
        // Random opens the channels view with the hot panel. Its description reports the four hot
        // tracks once they load.
        main.click(R.id.randomBtn)
        assertTrue(main.shown(R.id.channelsView) && main.shown(R.id.hotPanel))
        idleUntil { main.text(R.id.hotDesc) == "共 4 首 · 随机挑一首直接开始" }
        // The play button starts one track at random in "hot" mode, names it in a toast and
        // switches to the playlist view.
        main.click(R.id.hotPlayBtn)
        idleUntil { Playback.currentTrack() != null }
        assertEquals("hot", Playback.queueMode)
        assertEquals("随机播放：${Playback.currentTrack()!!.title}", ShadowToast.getTextOfLatestToast())
        assertTrue(main.shown(R.id.playlistView))
    }

    @Test
    fun kidsCardsPlayTheirSectionAndShowThePosition() {
        val main = stub.startMain()
        main.click(R.id.randomBtn)
        main.click(R.id.pillKids)
        val cards = main.findViewById<android.widget.LinearLayout>(R.id.kidsCards)!!
        // Two sections make two cards. The second card holds three tracks, and clicking it plays
        // section k3.
        idleUntil { cards.childCount == 2 }
        assertEquals("共 3 首", cards.getChildAt(1).text(R.id.count))
        cards.getChildAt(1).performClick()
        idleUntil { Playback.currentTrack() != null }
        assertEquals("k3", Playback.kidsSectionId)
        // The playing card's state line shows position 1 of 3 with the title, while the other
        // card's state stays hidden.
        idleUntil { cards.getChildAt(1).text(R.id.state) == "正在播放 1/3：数鸭子" }
        assertFalse(cards.getChildAt(0).findViewById<TextView>(R.id.state)!!.isShown)
    }

    @Test
    fun kidsMvListSearchesAndOpensThePlayer() {
        val main = stub.startMain()
        main.click(R.id.randomBtn)
        main.click(R.id.pillMv)
        assertEquals("两只老虎 MV", main.row(R.id.mvList, 1).text(R.id.title))
        main.findViewById<EditText>(R.id.mvq)!!.setText("老虎")
        main.click(R.id.mvSearchBtn)
        // The lead line echoes the query and the hit count. The single hit's row 0 opens
        // MvPlayerActivity, with the filtered queue encoded in EXTRA_QUEUE.
        idleUntil { main.text(R.id.mvLead) == "搜索「老虎」· 1 个" }
        main.row(R.id.mvList, 0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MvPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("mv02", MvPlayerActivity.decode(intent.getStringExtra(MvPlayerActivity.EXTRA_QUEUE)).single().id)
        // Searching again with an empty field brings the whole list back.
        main.findViewById<EditText>(R.id.mvq)!!.setText("")
        main.click(R.id.mvSearchBtn)
        idleUntil { main.text(R.id.mvLead).startsWith("选一个儿歌 MV") }
        // Row 2 of the full list confirms the unfiltered order is back.
        assertEquals("拔萝卜 MV", main.row(R.id.mvList, 2).text(R.id.title))
    }
}
