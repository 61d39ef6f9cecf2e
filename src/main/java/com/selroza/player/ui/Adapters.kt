/*
 * Turns a positive second count into m:ss, e.g. 125 gives 2:05.
 */
package com.selroza.player.ui

/**
 * 轻量格式化工具：时长秒 → "m:ss"。
 */
fun formatDuration(seconds: Int): String {
    if (seconds <= 0) return "--:--"
    val m = seconds / 60
    val s = seconds % 60
    return "%d:%02d".format(m, s)
}
