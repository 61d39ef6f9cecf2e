/*
 * Result of a version check: either up to date, or an update carrying its AppVersion.
 */
package com.selroza.player.data

sealed class CheckResult {
    object UpToDate : CheckResult()
    data class Update(val version: AppVersion) : CheckResult()
}
