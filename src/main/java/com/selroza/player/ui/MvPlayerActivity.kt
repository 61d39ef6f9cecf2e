/*
 * Plays a queue of music videos full screen in landscape with ExoPlayer. The queue comes in the
 * intent as the JSON string built by encode, and onCreate decodes it and clamps the start index.
 * playCurrent fetches each stream URL in a coroutine, and a request counter makes sure only the
 * newest fetch reaches the player. A player listener keeps the spinner, the error text and the
 * controls in step, and moves on when a video ends. Progress goes to PlaybackMemory whenever the
 * user pauses and on pause, stop and destroy. binding and player are lateinit, so onCreate must
 * set them before any other method runs.
 */
package com.selroza.player.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.selroza.player.R
import com.selroza.player.data.ApiClient
import com.selroza.player.data.ApiException
import com.selroza.player.data.Favorites
import com.selroza.player.data.MvItem
import com.selroza.player.data.PlaybackMemory
import com.selroza.player.data.PlaybackSnapshot
import com.selroza.player.data.Track
import com.selroza.player.databinding.ActivityMvBinding
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class MvPlayerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMvBinding
    private lateinit var player: ExoPlayer
    /**
     * This is empty when the extra is missing or malformed, and then playCurrent closes the
     * activity.
     */
    private var queue: List<MvItem> = emptyList()
    /**
     * next, previous and the clamp in onCreate keep this within 0..lastIndex whenever the queue is
     * not empty.
     */
    private var index = 0
    /**
     * This is a one-shot resume position in milliseconds. The first STATE_READY applies it and
     * then clears it, so later items start from zero.
     */
    private var startMs = 0L
    /**
     * This is true from playCurrent until the stream is ready or fails. The buffering spinner
     * shows only while it is set, so a rebuffer during playback shows no spinner.
     */
    private var loading = false
    /**
     * Each playCurrent call raises this, and its coroutine compares against it before touching the
     * player or the views.
     */
    private var loadToken = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Music videos are always shown in landscape.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Never dim/sleep while a music video is on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityMvBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideSystemBars()
        queue = decode(intent.getStringExtra(EXTRA_QUEUE))
        // For a queue of 3, an extra of 7 becomes 2. For an empty queue the upper bound is lifted
        // from -1 to 0, because coerceIn throws when the maximum is below the minimum.
        index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, (queue.size - 1).coerceAtLeast(0))
        startMs = intent.getLongExtra(EXTRA_START_MS, 0L)

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        // With audio focus handling on, the player reacts when another app takes focus. The
        // noisy-audio flag pauses playback when headphones are unplugged.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, /* handleAudioFocus = */ true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        binding.playerView.player = player

        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> binding.mvLoading.isVisible = loading
                    Player.STATE_READY -> {
                        loading = false
                        binding.mvLoading.isVisible = false
                        binding.mvError.isVisible = false
                        // Resume from the requested position once the stream is ready.
                        if (startMs > 0) {
                            player.seekTo(startMs)
                            startMs = 0L
                        }
                    }
                    // next wraps to the first item, so a finished last video starts the queue over
                    // again.
                    Player.STATE_ENDED -> next(auto = true)
                }
                updateControls()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) = updateControls()

            // A failed player goes back to STATE_IDLE, so the play button then reloads the item
            // through playCurrent.
            override fun onPlayerError(error: PlaybackException) {
                loading = false
                binding.mvLoading.isVisible = false
                binding.mvError.isVisible = true
                binding.mvError.text = "这个 MV 暂时放不了（${error.errorCodeName}），点下一个试试"
                updateControls()
            }
        })

        binding.mvBack.setOnClickListener { finish() }
        binding.mvPlay.setOnClickListener { togglePlay() }
        binding.mvPrev.setOnClickListener { previous() }
        binding.mvNext.setOnClickListener { next(auto = false) }
        binding.mvStar.setOnClickListener { toggleFavorite() }
        onBackPressedDispatcher.addCallback(this) {
            finish()
        }
        updateControls()
        playCurrent()
    }

    private fun focusPlayButton() {
        binding.mvPlay.requestFocus()
    }

    @Suppress("DEPRECATION")
    private fun hideSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The bars stay hidden, and a swipe brings them back only for a short time.
        WindowInsetsControllerCompat(window, binding.root).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    private fun playCurrent() {
        // An empty queue leaves nothing to play, so the activity closes.
        val item = queue.getOrNull(index) ?: run {
            finish()
            return
        }
        loading = true
        binding.mvTitle.text = item.title
        binding.mvLoading.isVisible = true
        binding.mvError.isVisible = false
        // Results from an older request are ignored once a newer one has started.
        val token = ++loadToken
        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch {
            try {
                // mvUrl returns a pair, and only its first element, the stream address, is used
                // here.
                val (stream, _) = ApiClient.mvUrl(item.id)
                // Say the user taps next twice quickly, starting requests 2 and 3. If reply 2
                // arrives after that, 2 no longer equals loadToken (3), so it is dropped.
                if (token != loadToken) return@launch
                player.setMediaItem(MediaItem.fromUri(stream))
                player.prepare()
                player.play()
                updateFavoriteIcon()
            } catch (e: Exception) {
                // A stale failure is dropped too, so it can't put an error over a newer item that
                // is loading.
                if (token != loadToken) return@launch
                loading = false
                binding.mvLoading.isVisible = false
                binding.mvError.isVisible = true
                binding.mvError.text = "MV 地址获取失败：${e.message ?: "网络异常"}"
            }
        }
    }

    private fun togglePlay() {
        if (player.isPlaying) {
            player.pause()
            // A user pause stores the position at once, not only when the activity leaves the
            // screen.
            saveProgress()
        } else {
            // An idle player has nothing prepared, so load the current item again.
            if (player.playbackState == Player.STATE_IDLE) {
                playCurrent()
            } else {
                player.play()
            }
        }
        updateControls()
    }

    private fun next(auto: Boolean) {
        if (queue.isEmpty()) return
        // Wraps around to the first item after the last one.
        index = if (index >= queue.lastIndex) 0 else index + 1
        playCurrent()
    }

    private fun previous() {
        if (queue.isEmpty()) return
        // Index 0 goes to lastIndex, the mirror of next.
        index = if (index <= 0) queue.lastIndex else index - 1
        playCurrent()
    }

    private fun updateControls() {
        binding.mvPlay.setImageResource(if (player.isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
        updateFavoriteIcon()
    }

    private fun updateFavoriteIcon() {
        // There is no current item when the queue is empty, and then the star icon is left as it
        // is.
        val track = currentTrack() ?: return
        val favorite = Favorites.isFavorite(track)
        binding.mvStar.setImageResource(if (favorite) R.drawable.ic_star_filled else R.drawable.ic_star)
        binding.mvStar.imageTintList = ContextCompat.getColorStateList(
            this,
            if (favorite) R.color.accent else R.color.white,
        )
    }

    private fun currentTrack(): Track? = queue.getOrNull(index)?.toTrack()

    private fun toggleFavorite() {
        val track = currentTrack() ?: return
        // toggle returns the new favorite state, which picks the message. Only ApiException is
        // caught here.
        lifecycleScope.launch {
            try {
                val favorite = Favorites.toggle(track)
                Toast.makeText(
                    this@MvPlayerActivity,
                    if (favorite) "已收藏这个 MV" else "已取消收藏",
                    Toast.LENGTH_SHORT,
                ).show()
                updateFavoriteIcon()
            } catch (e: ApiException) {
                Toast.makeText(this@MvPlayerActivity, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun saveProgress() {
        val current = queue.getOrNull(index) ?: return
        val track = current.toTrack()
        // The position goes from milliseconds to seconds: 95500 ms becomes 95.5. The player's
        // duration is used only when it is positive; otherwise the item's own duration stands in.
        PlaybackMemory.save(PlaybackSnapshot(
            "mv", "mv",
            track, queue.map { it.toTrack() }, index,
            player.currentPosition.coerceAtLeast(0) / 1000.0, if (player.duration > 0) player.duration / 1000.0 else current.duration.toDouble()
        ), false)
    }

    /**
     * The position is saved before pausing, and leaving the foreground stops playback.
     */
    override fun onPause() {
        super.onPause()
        saveProgress()
        player.pause()
    }

    override fun onStop() {
        super.onStop()
        saveProgress()
    }

    override fun onDestroy() {
        // saveProgress reads the player's position, so it must run before release.
        saveProgress()
        player.release()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_QUEUE = "mv_queue"
        const val EXTRA_INDEX = "mv_index"
        const val EXTRA_START_MS = "mv_start"

        /**
         * The keys written here are the ones decode reads. The result goes into EXTRA_QUEUE.
         */
        fun encode(items: List<MvItem>): String = JSONArray().apply {
            items.forEach { item ->
                put(
                    JSONObject()
                        .put("id", item.id)
                        .put("title", item.title)
                        .put("artist", item.artist)
                        .put("brand", item.brand)
                        .put("cover", item.cover)
                        .put("duration", item.duration)
                )
            }
        }.toString()

        fun decode(raw: String?): List<MvItem> {
            if (raw.isNullOrBlank()) return emptyList()
            // Malformed JSON gives an empty array, so the result is an empty list and no
            // exception.
            val array = runCatching { JSONArray(raw) }.getOrDefault(JSONArray())
            return buildList {
                for (i in 0 until array.length()) {
                    // Entries that are not objects are skipped. Missing fields become empty
                    // strings or a duration of 0.
                    val obj = array.optJSONObject(i) ?: continue
                    val item = MvItem(
                        id = obj.optString("id"),
                        title = obj.optString("title"),
                        artist = obj.optString("artist"),
                        brand = obj.optString("brand"),
                        cover = obj.optString("cover"),
                        duration = obj.optInt("duration", 0)
                    )
                    // Items with a blank id are dropped, because the id is what the stream lookup
                    // is called with.
                    if (item.id.isNotBlank()) add(item)
                }
            }
        }
    }
}
