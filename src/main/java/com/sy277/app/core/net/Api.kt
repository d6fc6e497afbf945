/*
 * Sends each request on a new thread, parses the state/msg/data answer and posts either onOk or
 * onFail to the main thread, so callers may touch views in both.
 */
package com.sy277.app.core.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sy277.app.AppBuildConfig
import com.sy277.app.core.tool.ToastT
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * The app's client of the game store's server at AppBuildConfig.API_URL. Every answer is
 * {"state", "msg", "data"}: the data of an "ok" answer goes to onOk, the message of any other answer
 * or of a network failure to onFail (ToastT by default), both on the main thread.
 */
object Api {
    val gson = Gson()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Reified T lets the anonymous TypeToken capture the full type, generics included, such as
     * List<GameInfoVo>, for Gson.
     */
    inline fun <reified T> request(
        path: String,
        vararg params: Pair<String, Any?>,
        body: ByteArray? = null,
        noinline onFail: (String) -> Unit = { ToastT.error(it) },
        noinline onOk: (T) -> Unit,
    ) = send(path, params, body, object : TypeToken<T>() {}.type, onFail, onOk)

    fun <T> send(path: String, params: Array<out Pair<String, Any?>>, body: ByteArray?, type: Type, onFail: (String) -> Unit, onOk: (T) -> Unit) {
        // Example: ("id" to 5, "token" to null) gives id=5&token=; with no params the URL still
        // ends in a question mark.
        val query = params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v?.toString() ?: "", "UTF-8") }
        // The URL is built on the caller's thread, so a malformed URL throws there and never
        // reaches onFail.
        val url = URL(AppBuildConfig.API_URL + path + "?" + query)
        thread {
            // The callbacks are only wrapped here and run after main.post, so an exception inside
            // onOk or onFail is not caught below.
            val answer: () -> Unit = try {
                val conn = url.openConnection() as HttpURLConnection
                // Without a body the connection stays a GET.
                if (body != null) {
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.outputStream.use { it.write(body) }
                }
                // A status of 400 or above makes inputStream throw, and so does parsing a non-JSON
                // or non-object answer; both end in the catch.
                val json = JsonParser().parse(conn.inputStream.reader().use { it.readText() }).asJsonObject
                if (json["state"]?.asString == "ok") {
                    val data: T = gson.fromJson(json["data"], type)
                    ({ onOk(data) })
                } else {
                    val msg = json["msg"]?.asString ?: "请求失败"
                    ({ onFail(msg) })
                }
            } catch (e: Exception) {
                ({ onFail("网络错误: ${e.message}") })
            }
            main.post(answer)
        }
    }
}
