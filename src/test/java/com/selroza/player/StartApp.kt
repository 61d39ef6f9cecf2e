package com.selroza.player

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selroza.player.ui.LoginActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Android is played by Robolectric. Starts the stand-in backend, binds
 * MusicService as Android would, launches the launcher activity from the real manifest and leaves
 * what the screen shows in target/screen.png and on standard output. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val stub = StubServer()

    @Test
    fun start() {
        stub.bindMusicService()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { true }
        println("stand-in backend: ${stub.url} (demo / demo123)")
        show(activity)
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) texts += "${v.javaClass.simpleName}: ${v.text.ifEmpty { "(" + v.hint + ")" }}"
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("== ${activity.javaClass.simpleName} ==\n" + texts.joinToString("\n"))
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: target/screen.png")
        }.onFailure { println("no screenshot here: ${it.message}") }
    }
}
