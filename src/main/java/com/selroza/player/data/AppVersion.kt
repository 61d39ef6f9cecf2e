/*
 * Describes an app release: version, changelog, APK URL, optional SHA-256 and force flag.
 */
package com.selroza.player.data

data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val changelog: String,
    val apkUrl: String,
    val sha256: String?,
    val force: Boolean,
)
