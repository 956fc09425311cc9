// Stand-in for the identity SDK's API server (outside service): a small HTTP server on this machine
// that takes document photos and videos, keeps them in memory and answers with ids derived from
// their bytes. It refuses a missing token and a JWT whose "exp" has passed with 401.
package com.ixsafen.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class IxsafenApiServer private constructor(private val server: HttpServer) {

    /** What was uploaded, by id. */
    val media = ConcurrentHashMap<String, ByteArray>()

    val url: String get() = "http://localhost:${server.address.port}/v3"

    init {
        server.createContext("/v3/documents") { upload(it, it.query()["side"] ?: "front") }
        server.createContext("/v3/live_videos") { upload(it, "video") }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun HttpExchange.query() = requestURI.rawQuery.orEmpty().split('&')
        .filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }

    private fun upload(exchange: HttpExchange, kind: String) = exchange.use {
        val bytes = it.requestBody.readBytes()
        val (status, body) = when {
            !tokenAccepted(it.requestHeaders.getFirst("Authorization")) -> 401 to JSONObject().put("error", "token refused")
            else -> {
                val id = kind + "-" + MessageDigest.getInstance("SHA-256").digest(bytes)
                    .take(8).joinToString("") { b -> "%02x".format(b) }
                media[id] = bytes
                201 to JSONObject().put("id", id)
            }
        }
        val answer = body.toString().toByteArray()
        it.responseHeaders.add("Content-Type", "application/json")
        it.sendResponseHeaders(status, answer.size.toLong())
        it.responseBody.write(answer)
    }

    private fun tokenAccepted(header: String?): Boolean {
        val token = header?.substringAfter("token=", "").orEmpty()
        if (token.isBlank() || token == "null") return false
        val parts = token.split('.')
        if (parts.size != 3) return true
        val claims = runCatching { JSONObject(String(Base64.getUrlDecoder().decode(parts[1]))) }.getOrNull() ?: return false
        return !claims.has("exp") || claims.getLong("exp") > System.currentTimeMillis() / 1000
    }

    companion object {
        /** Starts a server on the port of url (0 takes a free one). */
        @JvmStatic
        fun start(url: String): IxsafenApiServer =
            IxsafenApiServer(HttpServer.create(InetSocketAddress("localhost", URI(url).port.coerceAtLeast(0)), 0))

        /** Serves at the SDK's API url setting, ixsafen.api.url. */
        @JvmStatic
        fun main(args: Array<String>) {
            println("API stand-in at " + start(System.getProperty("ixsafen.api.url", "http://localhost:8090/v3")).url)
        }
    }
}
