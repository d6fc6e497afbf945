/*
 * Stand-in for the game store's server, which can't be had here: one HTTP server on this machine
 * (port 0 takes a free one) that answers every request of the app's API client, each computed from
 * the request and its own data file, stubs/server-data.json. Changes live in memory only.
 */
package com.sy277.stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files

class StoreServer(dataFile: File = File("stubs/server-data.json"), port: Int = 0) {
    private val data = JsonParser().parse(dataFile.readText()).asJsonObject
    private val games get() = data["games"].asJsonArray.map { it.asJsonObject }
    private val users get() = data["users"].asJsonArray
    private var orders = 0
    val avatarDir: File = Files.createTempDirectory("avatars").toFile()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { answer(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    fun user(username: String): JsonObject? = users.map { it.asJsonObject }.firstOrNull { it["username"].asString == username }

    private class Refused(message: String) : Exception(message)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val out = JsonObject()
        try {
            out.add("data", route(exchange.requestURI.path.trim('/'), query, exchange.requestBody.readBytes()))
            out.addProperty("state", "ok")
        } catch (e: Refused) {
            out.addProperty("state", "no")
            out.addProperty("msg", e.message)
        }
        val bytes = out.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, q: Map<String, String>, body: ByteArray): JsonElement = when (path) {
        "week_new" -> JsonObject().apply { add("list", array(games.filter { it.has("week_new") })) }
        "search" -> search(q["kw"].orEmpty(), q["type"]?.toIntOrNull() ?: 1)
        "game" -> game(q["id"])
        "user" -> userFor(q)
        "nickname" -> {
            val user = userFor(q)
            val name = q["nickname"].orEmpty().trim()
            if (name.isEmpty()) throw Refused("昵称不能为空")
            user.apply { addProperty("nickname", name) }
        }
        "avatar" -> {
            val user = userFor(q)
            if (body.isEmpty()) throw Refused("没有收到图片")
            val name = "avatar_${user["uid"].asInt}.jpeg"
            File(avatarDir, name).writeBytes(body)
            user.apply { addProperty("icon", url + "avatar/" + name) }
        }
        "auth" -> {
            val user = userFor(q)
            val game = game(q["gameid"])
            JsonObject().apply {
                addProperty("uid", user["uid"].asInt)
                addProperty("gameid", game["gameid"].asInt)
            }
        }
        "plus_order" -> {
            val user = userFor(q)
            val days = q["days"].orEmpty()
            val plan = data["plus"].asJsonObject[days] ?: throw Refused("没有这个套餐")
            if (q["pack"] !in setOf("0", "1")) throw Refused("没有这个礼包")
            val neverPlus = user["never_plus"]?.asInt == 1
            JsonObject().apply {
                addProperty("order_id", "PLUS${user["uid"].asInt}-$days-${q["pack"]}-${++orders}")
                addProperty("price", if (neverPlus && days == "30") data["plus_first_30"].asInt else plan.asInt)
            }
        }
        "destroy" -> {
            users.remove(userFor(q))
            JsonObject()
        }
        "agreement" -> data["agreements"].asJsonObject[q["type"].orEmpty()] ?: throw Refused("没有这个协议")
        "version" -> data["version"]
        else -> throw Refused("未知接口 $path")
    }

    /** type 1 games, 2 with gifts, 3 with activities, 4 with new servers; names hold kw, any case. */
    private fun search(kw: String, type: Int): JsonObject {
        val mark = mapOf(2 to "gift", 3 to "activity", 4 to "new_server")[type]
        val found = games.filter { it["gamename_a"].asString.contains(kw, true) && (mark == null || it.has(mark)) }
        val zdy = data["zdy"].asJsonArray.map { it.asJsonObject }.filter { it["zdy_name"].asString.contains(kw, true) }
        return JsonObject().apply {
            add("games", array(found))
            add("zdy", array(zdy))
        }
    }

    private fun game(id: String?) = games.firstOrNull { it["gameid"].asString == id } ?: throw Refused("游戏不存在")

    private fun userFor(q: Map<String, String>) =
        users.map { it.asJsonObject }.firstOrNull { it["token"].asString == q["token"] } ?: throw Refused("登录已失效，请重新登录")

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }
}
