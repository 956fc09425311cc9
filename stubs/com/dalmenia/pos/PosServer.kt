// Stand-in for the betting platform's POS server (a sign-in and game server, not rebuilt here): a
// small HTTP server on this machine that signs in the accounts of pos_accounts.json beside this
// file and answers for their sessions: user data, balance, KYC, closure, screen name, push token,
// regulations, feedback and logout. Errors come as {"statusCode", "errorCode", "message"}.
package com.dalmenia.pos

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class PosServer private constructor(private val server: HttpServer) {

    private val data = JSONObject(PosServer::class.java.getResourceAsStream("pos_accounts.json")!!.bufferedReader().readText())
    private val accounts = (0 until data.getJSONArray("accounts").length()).map { data.getJSONArray("accounts").getJSONObject(it) }
    private val sessions = ConcurrentHashMap<String, JSONObject>()
    private val ssoTokens = ConcurrentHashMap<String, JSONObject>()

    /** Pushed tokens and feedback, as received. */
    val pushTokens = ConcurrentHashMap<Int, String>()
    val feedback: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://localhost:${server.address.port}/pos"

    init {
        server.createContext("/pos") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private class Refused(val status: Int, val errorCode: Int, message: String) : Exception(message)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/pos")
        val body = exchange.requestBody.bufferedReader().readText().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        val (status, type, bytes) = try {
            if (path.startsWith("/images/")) Triple(200, "image/png", image()) else {
                Triple(200, "application/json", route(path, body, exchange).toString().toByteArray())
            }
        } catch (e: Refused) {
            val error = JSONObject().put("statusCode", e.status).put("errorCode", e.errorCode).put("message", e.message)
            Triple(e.status, "application/json", error.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(path: String, body: JSONObject, exchange: HttpExchange): Any = when (path) {
        "/login" -> {
            val account = accounts.firstOrNull { it.getString("login").equals(body.optString("login"), ignoreCase = true) }
            if (account == null || account.getString("password") != body.optString("password")) {
                throw Refused(403, 600, "Wrong user name or password")
            }
            signIn(account, account.getInt("workflowType"))
        }
        "/autologin" -> signIn(ssoTokens[body.optString("ssoToken")] ?: throw Refused(401, 601, "Unknown SSO token"), 0)
        "/regulations" -> JSONArray(data.getJSONObject("regulations").optJSONArray(query(exchange)["country"]?.lowercase())?.let { list ->
            (0 until list.length()).map { i ->
                val entry = JSONObject(list.getJSONObject(i).toString())
                entry.put("imageURL", url + "/images/" + entry.remove("image"))
            }
        } ?: emptyList<JSONObject>())
        "/feedback" -> JSONObject().put("received", true).also { feedback += body }
        else -> {
            val account = sessions[exchange.requestHeaders.getFirst("X-Session-Token").orEmpty()]
                ?: throw Refused(401, 602, "Not logged in")
            session(path, body, account, exchange)
        }
    }

    private fun session(path: String, body: JSONObject, account: JSONObject, exchange: HttpExchange): Any = when (path) {
        "/workflow/finalize" -> signIn(account, 0)
        "/user" -> JSONObject(account.toString()).apply { remove("password") }
        "/balance" -> JSONObject().put("amount", account.getDouble("balance")).put("currency", account.getString("currency"))
        "/kyc" -> account.optJSONObject("kyc") ?: JSONObject()
        "/closure" -> JSONObject().put("products", JSONArray().apply {
            if (account.has("casinoBlocked")) put(JSONObject().put("productId", "casino").put("blocked", account.getBoolean("casinoBlocked")))
        })
        "/push" -> JSONObject().put("registered", true).also { pushTokens[account.getInt("accountId")] = body.getString("token") }
        "/screenname" -> {
            val name = body.optString("screenName")
            val taken = data.getJSONArray("takenScreenNames").let { list -> (0 until list.length()).any { list.getString(it).equals(name, true) } }
            when {
                name.length !in 3..20 -> throw Refused(400, 111113, "Screen name length")
                taken -> throw Refused(400, 111111, "Screen name taken")
                else -> JSONObject().put("screenName", name).also { account.put("screenName", name) }
            }
        }
        "/logout" -> JSONObject().put("loggedOut", true).also { sessions.remove(exchange.requestHeaders.getFirst("X-Session-Token")) }
        else -> throw Refused(404, 404, "No such call: $path")
    }

    private fun signIn(account: JSONObject, workflowType: Int): JSONObject {
        val session = UUID.randomUUID().toString()
        val sso = UUID.randomUUID().toString()
        sessions[session] = account
        ssoTokens[sso] = account
        return JSONObject()
            .put("accountId", account.getInt("accountId"))
            .put("userName", account.getString("login"))
            .put("workflowType", workflowType)
            .put("sessionToken", session)
            .put("userToken", "user-" + account.getInt("accountId"))
            .put("ssoToken", sso)
            .put("lastLogin", account.getLong("lastLogin"))
            .put("claims", JSONObject().put("accountcategoryId", account.getString("category")))
    }

    private fun query(exchange: HttpExchange) = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }

    /** A small licence logo: a green square. */
    private fun image(): ByteArray {
        val picture = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) picture.setRGB(x, y, 0x2E7D32)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    companion object {
        /** Starts a server on the port of url (0 takes a free one). */
        @JvmStatic
        fun start(url: String) = PosServer(HttpServer.create(InetSocketAddress("localhost", URI(url).port.coerceAtLeast(0)), 0))

        /** Serves at the library's POS url setting, betdroid.pos.url. */
        @JvmStatic
        fun main(args: Array<String>) {
            println("POS stand-in at " + start(System.getProperty("betdroid.pos.url", "http://localhost:8091/pos")).url)
        }
    }
}
