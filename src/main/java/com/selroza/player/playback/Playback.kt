/*
 * Keeps one process-wide MediaController bound to MusicService. It connects asynchronously, queues
 * callbacks until the controller exists, and relays player events to UI listeners through
 * notifyUi. The Track list is kept alongside the controller's media items so that an item index
 * maps back to a Track, and the queue context is recorded for progress snapshots. Snapshots are
 * saved through PlaybackMemory on pause, item change, end and exit. Until connect succeeds, the
 * playback commands return silently.
 */
package com.selroza.player.playback

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.selroza.player.data.PlaybackMemory
import com.selroza.player.data.PlaybackSnapshot
import com.selroza.player.data.Prefs
import com.selroza.player.data.Track
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 播放总控 —— MediaController 单例。
 */
object Playback {
    /**
     * Set only after buildAsync succeeds. Most methods become no-ops while it is null.
     */
    var controller: MediaController? = null
        private set
    private var future: ListenableFuture<MediaController>? = null
    /**
     * Stops a second buildAsync while one is in flight; later callers only add their callbacks.
     */
    private var connecting = false
    private var appContext: Context? = null
    // jt:// 链接现场解析期间为 true（界面据此显示「加载中…」）
    @Volatile
    var resolving: Boolean = false
    // 最近一次播放错误；开始新的播放或进入就绪状态时清空
    @Volatile
    var lastError: String? = null

    /** 当前播放队列（play() 时填入） */
    val tracks = mutableListOf<Track>()

    /** 队列上下文：模式与儿童分区 */
    var queueMode: String = "list"
        private set
    var kidsSectionId: String = ""
        private set
    var kidsSectionLabel: String = ""
        private set

    /**
     * Copy-on-write, so a listener can add or remove itself while notifyUi iterates.
     */
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val pendingCallbacks = mutableListOf<(MediaController) -> Unit>()

    fun connect(context: Context, callback: ((MediaController) -> Unit)? = null) {
        appContext = context.applicationContext
        // Once connected, the callback runs at once, synchronously, and nothing is queued.
        controller?.let { callback?.invoke(it); return }
        if (callback != null) pendingCallbacks.add(callback)
        if (connecting) return
        connecting = true

        val app = context.applicationContext
        val token = SessionToken(app, ComponentName(app, MusicService::class.java))
        val f = MediaController.Builder(app, token).buildAsync()
        future = f
        f.addListener({
            // The flag is cleared before get(), so a failed connection lets a later connect try
            // again.
            connecting = false
            runCatching {
                val c = f.get()
                controller = c
                c.addListener(object : Player.Listener {
                    override fun onEvents(player: Player, events: Player.Events) = notifyUi()
                    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) = notifyUi()
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        // Reaching READY clears any earlier error. Reaching ENDED saves progress.
                        if (playbackState == Player.STATE_READY) lastError = null
                        if (playbackState == Player.STATE_ENDED) saveNow()
                        notifyUi()
                    }
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        // Every stop of playback saves a snapshot, whether it comes from a pause,
                        // a buffer or an ending.
                        if (!isPlaying) saveNow()
                        notifyUi()
                    }
                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                        saveNow()
                        notifyUi()
                    }
                    override fun onPlayerError(error: PlaybackException) {
                        // 优先取底层原因作为错误信息
                        lastError = error.cause?.message ?: error.message ?: error.errorCodeName
                        notifyUi()
                    }
                })
                notifyUi()
                // Iterates a copy, then clears the pending callbacks after all have run.
                pendingCallbacks.toList().forEach { it.invoke(c) }
                pendingCallbacks.clear()
            }.onFailure { err ->
                lastError = "播放服务启动失败：${err.message ?: "未知错误"}"
                notifyUi()
            }
        }, ContextCompat.getMainExecutor(app))
    }

    fun addListener(listener: () -> Unit) { listeners.add(listener) }
    fun removeListener(listener: () -> Unit) { listeners.remove(listener) }

    fun notifyUi() {
        // Each listener runs isolated, so one that throws does not stop the rest, and its error is
        // dropped.
        listeners.forEach { runCatching { it() } }
    }

    /** 播放一组曲目。mode/kidsId/kidsLabel 记录队列上下文 */
    fun play(
        list: List<Track>,
        startIndex: Int,
        mode: String = "list",
        kidsId: String = "",
        kidsLabel: String = "",
        startPositionMs: Long = 0,
    ) {
        // Before a connection, or with an empty list, the current queue is left as it was.
        val c = controller ?: return
        if (list.isEmpty()) return
        lastError = null
        queueMode = mode
        kidsSectionId = kidsId
        kidsSectionLabel = kidsLabel
        // Tracks are replaced before setMediaItems so that indices line up with the controller's
        // items.
        tracks.clear()
        tracks.addAll(list)
        val items = list.map { it.toMediaItem() }
        // 从 startPositionMs 处开始播放（用于恢复进度）
        c.setMediaItems(items, startIndex.coerceIn(0, items.lastIndex), startPositionMs.coerceAtLeast(0))
        c.prepare()
        c.play()
        notifyUi()
    }

    fun currentTrack(): Track? {
        val c = controller ?: return null
        if (c.mediaItemCount == 0) return null
        // getOrNull yields null if the controller's index runs past the mirrored list.
        return tracks.getOrNull(c.currentMediaItemIndex)
    }

    /**
     * Returns -1 when there is no controller.
     */
    fun currentIndex(): Int = controller?.currentMediaItemIndex ?: -1

    fun toggle() {
        val c = controller ?: return
        if (c.isPlaying) {
            c.pause()
            saveNow()
        } else {
            // After stop or an error the player sits in IDLE and must be prepared again before
            // play has any effect.
            if (c.playbackState == Player.STATE_IDLE) c.prepare()
            c.play()
        }
    }

    fun next() {
        val c = controller ?: return
        if (c.hasNextMediaItem()) c.seekToNextMediaItem()
    }

    fun previous() {
        val c = controller ?: return
        // Past 3000 ms the current track restarts. Earlier, playback moves to the previous item,
        // or restarts when there is none.
        if (c.currentPosition > 3000L) c.seekTo(0)
        else if (c.hasPreviousMediaItem()) c.seekToPreviousMediaItem()
        else c.seekTo(0)
    }

    /**
     * 为当前曲目生成播放快照。MV 不记忆。
     */
    fun buildSnapshot(): PlaybackSnapshot? {
        val c = controller ?: return null
        val track = currentTrack() ?: return null
        if (track.isMv) return null

        // Keeps at most 100 tracks, ending at the current one when it lies further on, for example
        // tracks 21 to 120 while playing index 120.
        val at = tracks.indexOfFirst { it.uid == track.uid }
        // If the uid is not found, at is -1, so from and windowIndex both become 0.
        val from = (at - 99).coerceAtLeast(0)
        val window = tracks.drop(from).take(100)
        val windowIndex = (at - from).coerceAtLeast(0)
        // A negative position counts as 0. For example, 61500 ms becomes 61.5 s.
        val current = c.currentPosition.coerceAtLeast(0L) / 1000.0  // ms → s
        // A duration that is unknown or not positive falls back to the Track's own duration field.
        val dur = if (c.duration > 0L) c.duration / 1000.0 else track.duration.toDouble()

        // The kids fields are kept only when the queue mode is "kids".
        return PlaybackSnapshot(
            kind = "song",
            queueMode = queueMode,
            track = track,
            queue = window,
            index = windowIndex,
            position = current,
            duration = dur,
            kidsSectionId = if (queueMode == "kids") kidsSectionId else "",
            kidsSectionLabel = if (queueMode == "kids") kidsSectionLabel else "",
            source = ResolveHelper.infoOf(track.uid),
        )
    }

    /** 保存一次进度快照。 */
    fun saveNow() {
        // Nothing is saved while Prefs.userId is not positive.
        if (Prefs.userId <= 0L) return
        PlaybackMemory.save(buildSnapshot(), force = false)
    }

    /** 退出前保存一次进度快照。 */
    fun saveForExit() {
        if (Prefs.userId <= 0L) return
        // Differs from saveNow only in passing force = true.
        PlaybackMemory.save(buildSnapshot(), force = true)
    }

    /** 脱离 controller 单例并释放控制器 */
    fun detach() {
        // The future is dropped without being cancelled. Resetting connecting lets the next
        // connect build a new controller.
        future = null
        connecting = false
        pendingCallbacks.clear()
        val c = controller
        controller = null
        // Errors from releasing the controller are ignored.
        runCatching { c?.release() }
        tracks.clear()
        lastError = null
    }

    /** 播放总控关停：保存快照 → 停播 → 释放控制器 → 停止服务。 */
    fun shutdown(context: Context) {
        // The save must come first, because after clearMediaItems currentTrack returns null and
        // there is no snapshot left to save.
        saveForExit()
        val app = context.applicationContext
        val c = controller
        runCatching { c?.stop() }
        runCatching { c?.clearMediaItems() }
        detach()
        // Stopping the service ends the session host; any failure here is ignored.
        runCatching { app.stopService(Intent(app, MusicService::class.java)) }
    }
}
