/*
 * Holds the latest playback snapshot in memory and mirrors it to the server through ApiClient.
 * load replaces it with the server copy when the fetch succeeds. save and clear update memory at
 * once and send the upload or deletion on a background IO scope, and failures there are swallowed.
 * save also throttles uploads unless forced.
 */
package com.selroza.player.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PlaybackMemory {
    @Volatile
    var last: PlaybackSnapshot? = null
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var lastSignature = ""
    private var lastSavedAt = 0L

    /**
     * A failed fetch returns null and leaves last as it was.
     */
    suspend fun load(): PlaybackSnapshot? {
        return runCatching { ApiClient.playback() }
            .getOrNull()
            ?.also { last = it }
    }

    fun applyLocal(snapshot: PlaybackSnapshot?) {
        last = snapshot
    }

    fun save(snapshot: PlaybackSnapshot?, force: Boolean = false) {
        if (snapshot == null) return
        last = snapshot
        // Skip uploads that repeat the last state or come within 3 s of the previous one.
        val signature = buildString {
            append(snapshot.kind).append('|')
            append(snapshot.track.uid).append('|')
            append(snapshot.queueMode).append('|')
            append(snapshot.index).append('|')
            append(snapshot.queue.size).append('|')
            // Position is cut to whole seconds, so progress within a second leaves the signature
            // unchanged.
            append(snapshot.position.toInt())
        }
        val now = System.currentTimeMillis()
        // Example: a save 2 s after the last upload is dropped even with a new signature, and it
        // is not retried later.
        if (!force && (signature == lastSignature || now - lastSavedAt < 3_000)) return
        lastSignature = signature
        lastSavedAt = now
        scope.launch {
            runCatching { ApiClient.savePlayback(snapshot) }
        }
    }

    fun clear() {
        last = null
        // lastSavedAt is not reset, so a save within 3 s of the last upload is still skipped
        // unless forced.
        lastSignature = ""
        scope.launch {
            runCatching { ApiClient.clearPlayback() }
        }
    }
}
