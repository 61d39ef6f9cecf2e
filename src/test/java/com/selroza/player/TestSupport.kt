package com.selroza.player

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import androidx.media3.session.MediaSessionService
import com.selroza.player.data.ApiClient
import com.selroza.player.data.Prefs
import com.selroza.player.playback.MusicService
import com.selroza.player.playback.Playback
import java.time.Duration
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Starts the stand-in backend from stubs/ on 127.0.0.1 for one test, on one port for all tests, as
 * the app's process keeps resolved links (ResolveHelper) between them.
 */
class StubServer : ExternalResource() {
    lateinit var url: String
    private lateinit var process: Process

    public override fun before() {
        process = ProcessBuilder("python3", "stubs/server.py", "$port").redirectErrorStream(true).start()
        url = process.inputStream.bufferedReader().readLine().substringAfter(" on ")
        // The app's process keeps its singletons between tests: start each test from no playback.
        Playback.detach()
        Prefs.serverUrl = url
        Prefs.updateUrl = "$url/update?app_key=selroza-current"
    }

    public override fun after() {
        thawPlayers()
        Playback.detach()
        // A released session frees its id for the next test's MusicService.
        service?.destroy()
        process.destroy()
        process.waitFor()
    }

    var service: ServiceController<MusicService>? = null
        private set

    /** A new process: the old MusicService and controller are gone, a new service is bound. */
    fun restartService() {
        // A paused player thread would never answer release(), whose wait runs on the still clock.
        thawPlayers()
        Playback.detach()
        service?.destroy()
        bindMusicService()
    }

    /** Android's part that Robolectric lacks: the system binds MediaControllers to MusicService. */
    fun bindMusicService(): ServiceController<MusicService> {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(MusicService::class.java).create()
        val binder = controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
        service = controller
        return controller
    }

    companion object {
        val port = java.net.ServerSocket(0).use { it.localPort }
    }

    fun login(username: String = "demo", password: String = "demo123") {
        val user = runBlocking { ApiClient.login(username, password) }
        Prefs.username = user.username
        Prefs.userId = user.id
        Prefs.loggedIn = true
    }
}

/** Lets what the activity has under way (its loads from the stand-in) finish. */
fun androidx.activity.ComponentActivity.settle() = idleUntil { lifecycleScope.coroutineContext.job.children.none() }

/** Runs the main looper, moving its clock, until [done] holds. */
fun idleUntil(timeoutMs: Long = 10_000, stepMs: Long = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        Thread.sleep(5)
    }
}

fun android.app.Activity.text(id: Int): String = findViewById<android.widget.TextView>(id)!!.text.toString()

/** Logs in, binds MusicService and starts MainActivity connected to it. */
fun StubServer.startMain(): com.selroza.player.ui.MainActivity {
    login()
    bindMusicService()
    val main = Robolectric.buildActivity(com.selroza.player.ui.MainActivity::class.java).setup().get()
    idleUntil { Playback.controller != null }
    freezePlayers()
    return main
}

/*
 * Tests keep ExoPlayer's playback threads paused, so that the player stays in the state it was seen
 * in, and let them run only to reach a state.
 */
private fun playerLoopers() = Thread.getAllStackTraces().keys
    .filter { it is android.os.HandlerThread && it.name == "ExoPlayer:Playback" }
    .mapNotNull { (it as android.os.HandlerThread).looper }

fun freezePlayers() = playerLoopers().forEach { shadowOf(it).pause() }

fun thawPlayers() = playerLoopers().forEach { shadowOf(it).unPause() }

/**
 * Lets the players run until [done] holds, then pauses them again. ExoPlayer works every 10 ms of
 * the clock: 1 ms steps let the controller see each of its states before the next. What a player
 * sent before it was paused still reaches the main thread; [done] must hold after that too.
 */
fun playUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    do {
        thawPlayers()
        idleUntil(end - System.currentTimeMillis(), 1, done)
        freezePlayers()
        shadowOf(Looper.getMainLooper()).idle()
    } while (!done())
}

/** The row view at [position] of the RecyclerView [listId], once laid out. */
fun android.app.Activity.row(listId: Int, position: Int): android.view.View {
    val list = findViewById<androidx.recyclerview.widget.RecyclerView>(listId)!!
    idleUntil { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun android.view.View.text(id: Int): String = findViewById<android.widget.TextView>(id)!!.text.toString()

fun android.view.View.click(id: Int) = findViewById<android.view.View>(id)!!.performClick()

fun android.app.Activity.click(id: Int) = findViewById<android.view.View>(id)!!.performClick()

fun android.app.Activity.shown(id: Int) = findViewById<android.view.View>(id)!!.visibility == android.view.View.VISIBLE

fun com.selroza.player.ui.MainActivity.search(query: String) {
    findViewById<android.widget.EditText>(R.id.searchInput)!!.setText(query)
    click(R.id.searchBtn)
}

/** Searches [query] and plays the result at [position] until it is heard. */
fun com.selroza.player.ui.MainActivity.playSearchResult(query: String, position: Int = 0) {
    search(query)
    row(R.id.resultsList, position).performClick()
    playUntil { Playback.controller?.isPlaying == true }
}

/** The resource an ImageView shows. */
fun android.view.View.image(id: Int) = shadowOf(findViewById<android.widget.ImageView>(id)!!.drawable).createdFromResId

/** PlaybackMemory skips an upload within 3 s of the one before, whichever test made it. */
fun awaitSaveWindow() = Thread.sleep(3_100)
