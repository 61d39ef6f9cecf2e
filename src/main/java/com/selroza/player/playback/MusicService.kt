/*
 * Runs an ExoPlayer inside a MediaSessionService so that MediaControllers, such as Playback, can
 * bind to it. Media loads through a ResolvingDataSource that turns each jt-scheme URI into a
 * direct URL just before it is read, and flags Playback.resolving while it does so. Tapping the
 * session opens MainActivity. Removing the task or destroying the service releases the player and
 * session through teardown, which does the work only once.
 */
package com.selroza.player.playback

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.selroza.player.ui.MainActivity

class MusicService : MediaSessionService() {
    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // jt:// 链接在播放前现场解析为直链；解析期间 Playback.resolving 为 true
        val resolver = ResolvingDataSource.Resolver { dataSpec ->
            val uri = dataSpec.uri
            // Only jt URIs are resolved, and the ResolveHelper call blocks until it returns. The
            // finally block clears the flag even when resolution throws.
            if (uri.scheme == "jt") {
                Playback.resolving = true
                try {
                    dataSpec.buildUpon().setUri(Uri.parse(ResolveHelper.resolve(uri).url)).build()
                } finally {
                    Playback.resolving = false
                }
            } else {
                dataSpec
            }
        }
        val dataSourceFactory = ResolvingDataSource.Factory(
            DefaultDataSource.Factory(this), resolver
        )
        // The true passed with the audio attributes lets the player manage audio focus itself.
        // Together with the noisy-audio handling, playback pauses when headphones are unplugged.
        val exo = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(this).setDataSourceFactory(dataSourceFactory))
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK) // 流播不断网
            .build()
        player = exo

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for the session
        // activity.
        val openMain = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        mediaSession = MediaSession.Builder(this, exo)
            .setSessionActivity(openMain)
            .build()
    }

    /**
     * Every controller gets the same session. After teardown this returns null.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    // 划掉 App：释放播放器并结束服务
    override fun onTaskRemoved(rootIntent: Intent?) {
        // The player is released before Playback drops its controller.
        teardown()
        Playback.detach()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    private fun teardown() {
        // The null session marks the service as already torn down, so the onDestroy that follows
        // onTaskRemoved returns here.
        val session = mediaSession ?: return
        mediaSession = null
        player = null
        // Stop and clear are wrapped so that a failure there cannot skip the releases below.
        runCatching { session.player.stop(); session.player.clearMediaItems() }
        session.player.release()
        session.release()
    }

    override fun onDestroy() {
        teardown()
        super.onDestroy()
    }
}
