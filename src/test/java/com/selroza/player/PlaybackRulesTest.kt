/*
 * Tests resolving, snapshot parsing and playback memory against a bare MockWebServer that each
 * test fills with queued replies. The server hands the replies out strictly in request order.
 * Prefs.serverUrl points at the server before each test, and the server is shut down after.
 * Request counts and timed takeRequest calls show which calls were sent and which were held back
 * or never made.
 */
package com.selroza.player

import android.net.Uri
import com.selroza.player.data.ApiClient
import com.selroza.player.data.ApiException
import com.selroza.player.data.PlaybackMemory
import com.selroza.player.data.PlaybackSnapshot
import com.selroza.player.data.Prefs
import com.selroza.player.data.Track
import com.selroza.player.playback.ResolveHelper
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    private val server = MockWebServer()

    @Before fun start() { server.start(); Prefs.serverUrl = server.url("/").toString() }
    @After fun stop() = server.shutdown()

    /**
     * Queues one reply, and the order of calls decides which request receives it.
     */
    private fun answer(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))
    /**
     * more is a failure that allows another try, while found is a successful answer on a different
     * source and key.
     */
    private val more = """{"message":"换源中","hasMore":true}"""
    private val found = """{"url":"http://a/x.wav","resolvedSource":"netease","sourceLabel":"网易云","resolvedKey":"n1"}"""

    @Test
    fun resolveRetriesWhileHasMoreAndStopsWithoutIt() {
        // ApiClient.resolve retries through two 404s flagged hasMore and returns the third answer,
        // making three requests.
        answer(404, more); answer(404, more); answer(200, found)
        val r = runBlocking { ApiClient.resolve("qq", "r1", "t", "a", 60) }
        assertEquals("netease" to "n1", r.source to r.key)
        assertEquals(3, server.requestCount)
        // A 404 without hasMore stops ResolveHelper after two more requests, five in all. It
        // raises IOException carrying the server's message.
        answer(404, more); answer(404, """{"message":"没有音源"}""")
        val e = runCatching { ResolveHelper.resolve(Uri.parse("jt://qq/r2?title=t&artist=a")) }.exceptionOrNull()
        assertTrue(e is IOException)
        assertEquals("没有音源", e!!.message)
        assertEquals(5, server.requestCount)
        // Drains the five recorded requests from the server's log.
        repeat(5) { server.takeRequest() }
        // A playable URL with an rtmp scheme is still rejected, as ApiException with the code
        // asserted here.
        answer(200, """{"url":"rtmp://a/x"}""")
        assertEquals(-4, (runCatching { runBlocking { ApiClient.resolve("qq", "r3", "t", "a", 60) } }.exceptionOrNull() as ApiException).code)
    }

    @Test
    fun resolveHelperCachesAndWritesBackTheFavouriteSource() {
        // The PATCH gets the same answer: it may be handed out after the next request's.
        answer(200, found); answer(200, found)
        // The favourite points at qq r4 and has id 9. The resolve lands on netease n1, which
        // differs, so a PATCH writes the new source back.
        val uri = Uri.parse("jt://qq/r4?title=t&artist=a&preferSource=qq&preferKey=r4&favoriteId=9")
        assertEquals("http://a/x.wav", ResolveHelper.resolve(uri).url)
        // The second call is answered from the cache with no request. infoOf looks the result up
        // by "source:key" of the asked track.
        assertEquals("http://a/x.wav", ResolveHelper.resolve(uri).url)
        assertEquals("网易云", ResolveHelper.infoOf("qq:r4")!!.sourceLabel)
        assertTrue(server.takeRequest().path!!.startsWith("/api/resolve.php?source=qq&key=r4"))
        // The PATCH may be sent after resolve returns, so the test waits up to five seconds for
        // it.
        val patch = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("PATCH", patch.method)
        val body = JSONObject(patch.body.readUtf8())
        assertEquals(9, body.getInt("id"))
        assertEquals("netease", body.getJSONObject("resolved").getString("source"))

        // Landing where the favourite already points writes nothing back.
        answer(200, found)
        // The preferred source and key already equal the resolved ones, so only the resolve
        // request is sent. Nothing else arrives within 300 ms.
        ResolveHelper.resolve(Uri.parse("jt://qq/r5?title=t&artist=a&preferSource=netease&preferKey=n1&favoriteId=9"))
        server.takeRequest()
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun snapshotFromJsonClampsDropsAndFallsBack() {
        val song = { key: String, title: String -> JSONObject().put("source", "qq").put("key", key).put("title", title).put("duration", 200) }
        // A is kept, the empty key, the empty title and the bare string are dropped, and D is
        // kept. That gives [a, d], and index 7 is clamped to the last index, 1.
        val queue = JSONArray().put(song("a", "A")).put(song("", "B")).put(song("c", "")).put("x").put(song("d", "D"))
        val snap = PlaybackSnapshot.fromJson(JSONObject().put("track", song("a", "A")).put("queue", queue).put("index", 7))!!
        assertEquals(listOf("a", "d"), snap.queue.map { it.key })
        assertEquals(1, snap.index)
        // With no kind or queueMode given, the defaults are "song" and "list". The duration comes
        // from the track's 200.
        assertEquals("song" to "list", snap.kind to snap.queueMode)
        assertEquals(200.0, snap.duration, 0.0)
        // An MV track without a queue sets kind "mv". The queue falls back to that track alone,
        // and index -1 becomes 0.
        val mv = PlaybackSnapshot.fromJson(JSONObject().put("track", song("m", "M").put("source", "mv")).put("index", -1))!!
        assertEquals("mv", mv.kind)
        assertEquals(listOf("m"), mv.queue.map { it.key })
        assertEquals(0, mv.index)
        // A track with an empty title, or no track at all, yields null.
        assertNull(PlaybackSnapshot.fromJson(JSONObject().put("track", song("z", ""))))
        assertNull(PlaybackSnapshot.fromJson(JSONObject()))
    }

    @Test
    fun memorySkipsRepeatsAndQuickSavesUnlessForced() {
        // Three replies cover the two forced PUTs and the DELETE from clear().
        repeat(3) { answer(200, "{}") }
        val t = Track("qq", "k", "T", "A", duration = 100)
        val snap = PlaybackSnapshot("song", "list", t, listOf(t), 0, 10.2, 100.0)
        PlaybackMemory.save(snap, force = true)
        assertEquals("PUT", server.takeRequest(5, TimeUnit.SECONDS)!!.method)
        // Unforced saves straight after a forced one update last but send nothing within 300 ms,
        // both for a near repeat (10.8) and for a jump to 40.0.
        PlaybackMemory.save(snap.copy(position = 10.8))
        PlaybackMemory.save(snap.copy(position = 40.0))
        assertEquals(40.0, PlaybackMemory.last!!.position, 0.0)
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        // force sends at once, and the body carries the new position.
        PlaybackMemory.save(snap.copy(position = 41.0), force = true)
        assertEquals(41.0, JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).getDouble("position"), 0.0)
        PlaybackMemory.clear()
        assertEquals("DELETE", server.takeRequest(5, TimeUnit.SECONDS)!!.method)
        assertNull(PlaybackMemory.last)
    }
}
