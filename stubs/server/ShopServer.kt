// Stand-in for the shop's server (HttpDefine's hosts), which can't be reached here. It serves the
// calls the app makes, on 127.0.0.1, with real state: /init registers a device and issues it a
// token, /preference answers the store of stubs/server/store.json to a valid token, push on and off
// are recorded per device, and /signout ends a token. Every reply is the app's envelope
// {"result":{"code","message"},"data"}, code 1 for success. homeUrl and the store's web pages point
// back at this server. It keeps the last token and User-Agent headers it was sent.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ShopServer(port: Int = 0) {

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    /** Device id to device name, for every device that has called /init. */
    val devices = ConcurrentHashMap<String, String>()
    /** Valid token to the device id it was issued to. */
    val tokens = ConcurrentHashMap<String, String>()
    /** Device id to the last push form it sent: on, type and mobileToken. */
    val push = ConcurrentHashMap<String, Map<String, String>>()
    @Volatile var lastToken: String? = null
    @Volatile var lastUserAgent: String? = null

    init {
        server.createContext("/") { exchange -> exchange.use { reply(it, handle(it)) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange): Pair<String?, Any?> {
        lastUserAgent = exchange.requestHeaders.getFirst("User-Agent")
        val token = exchange.requestHeaders.getFirst("token").also { lastToken = it }
        val deviceId = tokens[token]
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        if (route == "GET /init") {
            val query = form(exchange.requestURI.rawQuery)
            val id = query["deviceId"]
            if (id.isNullOrEmpty()) return "deviceId가 없습니다." to null
            devices[id] = query["deviceName"] ?: ""
            val newToken = UUID.randomUUID().toString()
            tokens[newToken] = id
            return null to mapOf("token" to newToken, "homeUrl" to "$url/home")
        }
        if (deviceId == null) return "로그인이 필요합니다." to null
        return when (route) {
            "GET /preference" -> null to store()
            "POST /preferences/push", "PUT /preferences/push" -> {
                val fields = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                push[fields["deviceId"] ?: deviceId] = fields + ("on" to (exchange.requestMethod == "POST").toString())
                null to null
            }
            "POST /signout" -> {
                tokens.remove(token)
                null to null
            }
            else -> "지원하지 않는 요청입니다: $route" to null
        }
    }

    private fun store(): JsonObject {
        val store = gson.fromJson(File("stubs/server/store.json").readText(), JsonObject::class.java)
        val webviews = store.getAsJsonObject("webviews")
        webviews?.keySet()?.forEach { key -> webviews.addProperty(key, url + webviews.get(key).asString) }
        return store
    }

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun reply(exchange: HttpExchange, answer: Pair<String?, Any?>) {
        val (error, data) = answer
        val result = mapOf("code" to if (error == null) 1 else 0, "message" to error)
        val body = gson.toJson(mapOf("result" to result, "data" to data)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
