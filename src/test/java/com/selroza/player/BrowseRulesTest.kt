/*
 * Tests data-layer rules without any UI: favourite toggling with deferred deletes, JSON parsing
 * that drops incomplete entries, and the Track helpers for covers, labels and ids. The favourites
 * test runs against the StubServer and reads the server's list back after each step. The parsing
 * test uses its own MockWebServer, whose three queued replies are consumed in call order by
 * search, kidsSections and mvList.
 */
package com.selroza.player

import com.selroza.player.data.ApiClient
import com.selroza.player.data.Favorites
import com.selroza.player.data.Prefs
import com.selroza.player.data.Track
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseRulesTest {
    @get:Rule val stub = StubServer()

    /**
     * Returns keys in server order, so assertions see the remote effect rather than Favorites'
     * local view.
     */
    private fun serverFavorites() = runBlocking { ApiClient.favorites() }.map { it.key }

    @Test
    fun favoritesToggleMarkUndoAndFlush() = runBlocking {
        stub.login()
        Favorites.replaceAll(emptyList())
        // Keeps every result except rows from one source other than kw1002. Destructuring takes
        // the first two, and it throws if fewer match.
        val (a, b) = ApiClient.search("周杰伦").filter { it.source != "kuwo" || it.key == "kw1002" }
        assertTrue(Favorites.toggle(a))
        assertTrue(Favorites.toggle(b))
        assertEquals(listOf(a.key, b.key), serverFavorites())
        // A direct toggle deletes at once.
        assertFalse(Favorites.toggle(a))
        assertEquals(listOf(b.key), serverFavorites())

        // a is no longer a favourite, so marking it returns false. b is marked and reads as not
        // favourite locally, yet the server keeps it until flushPendingDeletes.
        assertFalse(Favorites.markPendingDelete(a))
        assertTrue(Favorites.markPendingDelete(b))
        assertFalse(Favorites.isFavorite(b))
        Favorites.undoPendingDelete(b)
        assertTrue(Favorites.isFavorite(b))
        Favorites.markPendingDelete(b)
        assertEquals(listOf(b.key), serverFavorites())
        Favorites.flushPendingDeletes()
        assertTrue(Favorites.pendingDeletes.isEmpty())
        assertEquals(emptyList<String>(), serverFavorites())
    }

    @Test
    fun parsingDropsIncompleteEntries() = runBlocking {
        val server = MockWebServer()
        // Only k1 survives. The bare number, the empty key, the entry without title and the entry
        // without source are each dropped. The relative cover is joined to serverUrl and the
        // missing artist gets the default label.
        server.enqueue(MockResponse().setBody("""{"tracks":[1,{"source":"qq","key":"k1","title":"A","cover":"/c/a.png"},
            {"source":"qq","key":"","title":"B"},{"source":"qq","key":"k3"},{"key":"k4","title":"D"}]}"""))
        // s2 declares count 4 but has no tracks and s3 has neither, so only s1 remains. Its count
        // of 1 comes from its single track.
        server.enqueue(MockResponse().setBody("""{"sections":[{"id":"s1","title":"S","tracks":[{"source":"qq","key":"k","title":"T"}]},
            {"id":"s2","title":"Empty","count":4,"tracks":[]},{"id":"s3"}]}"""))
        // m1 stays, while the empty id, the missing title and the bare string are dropped.
        server.enqueue(MockResponse().setBody("""{"items":[{"id":"m1","title":"M"},{"id":"","title":"X"},{"id":"m3"},"x"]}"""))
        server.start()
        Prefs.serverUrl = server.url("/").toString()
        val tracks = ApiClient.search("x")
        assertEquals(listOf("k1"), tracks.map { it.key })
        assertEquals(Prefs.serverUrl + "/c/a.png", tracks[0].cover)
        assertEquals("未知歌手", tracks[0].artist)
        val sections = ApiClient.kidsSections()
        assertEquals(listOf("s1"), sections.map { it.id })
        assertEquals(1, sections[0].count)
        assertEquals(listOf("m1"), ApiClient.mvList().map { it.id })
        server.shutdown()
    }

    @Test
    fun trackCoverPathsLabelsAndIds() {
        Prefs.serverUrl = "https://m.example"
        // Only a path starting with a slash gets the server prefixed. Absolute URLs and relative
        // paths pass through unchanged, and a blank value becomes empty.
        assertEquals("https://m.example/img/a.jpg", Track.absoluteCover("/img/a.jpg"))
        assertEquals("http://x/y.jpg", Track.absoluteCover("http://x/y.jpg"))
        assertEquals("img/a.jpg", Track.absoluteCover("img/a.jpg"))
        assertEquals("", Track.absoluteCover(" "))
        // A known source maps to its display name, an explicit sourceLabel overrides it, and an
        // unknown source is shown as is.
        assertEquals("网易云", Track("netease", "1", "t", "a").label)
        assertEquals("自定义", Track("netease", "1", "t", "a", sourceLabel = "自定义").label)
        assertEquals("vendor", Track("vendor", "1", "t", "a").label)
        // isMv follows source "mv" even with kind "song". uid is "mv:key" when kind is "mv"
        // whatever the source, and "source:key" otherwise.
        val mv = Track("mv", "m1", "t", "a", kind = "song")
        assertTrue(mv.isMv)
        assertEquals("mv:m1", Track("x", "m1", "t", "a", kind = "mv").uid)
        assertEquals("qq:1", Track("qq", "1", "t", "a").uid)
    }
}
