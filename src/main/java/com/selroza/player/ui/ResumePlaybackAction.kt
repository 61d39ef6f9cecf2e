/*
 * Resumes a saved PlaybackSnapshot from a given start position, as a callable that takes a
 * MediaController.
 */
package com.selroza.player.ui

import androidx.media3.session.MediaController
import com.selroza.player.data.PlaybackSnapshot
import com.selroza.player.playback.Playback

internal class ResumePlaybackAction(
    private val snapshot: PlaybackSnapshot,
    private val startMs: Long,
) : (MediaController) -> Unit {
    override fun invoke(controller: MediaController) {
        // An empty queue falls back to a one-item list holding the snapshot's track, and a blank
        // queueMode becomes "list".
        val queue = snapshot.queue.ifEmpty { listOf(snapshot.track) }
        Playback.play(
            queue,
            snapshot.index,
            snapshot.queueMode.ifBlank { "list" },
            snapshot.kidsSectionId,
            snapshot.kidsSectionLabel,
            startMs,
        )
    }
}
