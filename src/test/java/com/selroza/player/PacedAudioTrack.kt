package com.selroza.player

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack counts audio as played the moment it is written, so ExoPlayer runs
 * through all it has loaded in one step. This one plays it at the pace of the test's clock, as a
 * device's does, and is set for all tests in robolectric.properties.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var startedAt = 0L
    private var startFrames = 0L

    @Implementation
    override fun play() {
        startFrames = getPlaybackHeadPosition().toLong()
        startedAt = SystemClock.uptimeMillis()
        super.play()
    }

    @Implementation
    override fun flush() {
        super.flush()
        startFrames = 0
        startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val written = super.getPlaybackHeadPosition().toLong()
        if (startedAt == 0L) return written.coerceAtMost(startFrames).toInt()
        return written.coerceAtMost(startFrames + (SystemClock.uptimeMillis() - startedAt) * track.sampleRate / 1000).toInt()
    }
}
