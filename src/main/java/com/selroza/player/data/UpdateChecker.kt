package com.selroza.player.data

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 检查更新与下载安装包（阻塞调用，由 UpdateFlow 切到 IO 线程）。
 * 更新地址返回一个 JSON 对象：versionCode、versionName、changelog、apkUrl、sha256（可省略）、force。
 */
object UpdateChecker {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun fetch(url: String, currentVersionCode: Int): CheckResult {
        val body = client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body?.string().orEmpty()
        }
        val o = runCatching { JSONObject(body) }.getOrNull() ?: throw IOException("更新信息格式不正确")
        val version = AppVersion(
            versionCode = o.optInt("versionCode", 0),
            versionName = o.optString("versionName"),
            changelog = o.optString("changelog"),
            apkUrl = o.optString("apkUrl"),
            sha256 = o.optString("sha256").ifBlank { null },
            force = o.optBoolean("force", false),
        )
        if (version.versionCode <= 0 || version.apkUrl.isBlank()) throw IOException("更新信息格式不正确")
        return if (version.versionCode > currentVersionCode) CheckResult.Update(version) else CheckResult.UpToDate
    }

    /** 下载到 cache/updates/（xml/file_paths 交给 FileProvider 的目录），进度 0..100。 */
    fun download(context: Context, version: AppVersion, onProgress: (Int) -> Unit): File {
        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        val file = File(dir, "selroza-${version.versionCode}.apk")
        val digest = MessageDigest.getInstance("SHA-256")
        client.newCall(Request.Builder().url(version.apkUrl).build()).execute().use { resp ->
            val body = resp.body
            if (!resp.isSuccessful || body == null) throw IOException("HTTP ${resp.code}")
            val total = body.contentLength()
            var done = 0L
            onProgress(0)
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        done += n
                        if (total > 0) onProgress((done * 100 / total).toInt())
                    }
                }
            }
            onProgress(100)
        }
        val expected = version.sha256
        if (expected != null) {
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (!actual.equals(expected, ignoreCase = true)) {
                file.delete()
                throw IOException("安装包校验失败")
            }
        }
        return file
    }
}
