/*
 * Makes blocking JSON-over-HTTP calls to the POS. Every request goes through call(), which adds
 * the session header, posts a body when there is one and turns failures into exceptions.
 * sessionCall() is the way in for calls that need the current or a given session. signIn() turns
 * any login failure into a LoginResponse that carries the error, where other calls throw. A 401 on
 * a session call also clears Session's authorized flag.
 */
package com.dalmenia.betdroid_lib.pos

import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import com.dalmenia.betdroid_lib.exceptions.HttpConnectionError
import com.dalmenia.betdroid_lib.login.AuthorizeData
import com.dalmenia.betdroid_lib.login.LoginResponse
import com.dalmenia.betdroid_lib.login.PosSession
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.regulations.CountryRegulationData
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The POS (the betting platform's account server), over HTTP with JSON. Calls block: make them off
 * the main thread. An unreachable POS throws HttpConnectionError; a call that needs a session
 * throws NotLoggedInException without one.
 */
class PosManager private constructor() {

    /**
     * Returns the body of a response with status below 400, and throws in all other cases.
     */
    private fun call(path: String, body: JSONObject?, session: PosSession? = null): String {
        val connection = try {
            // An IOException from building or opening the URL is wrapped like any other connection
            // failure.
            URL(AppConfig.instance().getPosUrl() + path).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw HttpConnectionError(e)
        }
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // The session header is sent only when a session is given; login and regulation calls
            // go without it.
            session?.let { connection.setRequestProperty("X-Session-Token", it.sessionToken) }
            // A body makes the request a JSON POST; without one, the connection keeps its default
            // GET.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Reading responseCode sends the request and waits, up to the read timeout.
            val status = connection.responseCode
            if (status < 400) return connection.inputStream.bufferedReader().readText()
            // With no error stream the body is "{}", so the message becomes "" and the error code
            // 0.
            val error = JSONObject(connection.errorStream?.bufferedReader()?.readText() ?: "{}")
            // A 401 counts as a lost session only when a session was sent; a 401 on login becomes
            // a plain ResponseError.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED && session != null) {
                // The POS no longer knows the session, so neither does the app.
                Session.instance().isAuthorized = false
                throw NotLoggedInException(error.optString("message"))
            }
            throw ResponseError(status, error.optInt("errorCode"), error.optString("message"))
        } catch (e: IOException) {
            // Connection faults during the exchange, timeouts included, come out as
            // HttpConnectionError.
            throw HttpConnectionError(e)
        } finally {
            // Runs on every path, success and throw alike.
            connection.disconnect()
        }
    }

    /**
     * The default session is read at call time. When there is none, this throws before any request
     * is made.
     */
    private fun sessionCall(path: String, body: JSONObject? = null, session: PosSession? = Session.instance().getPosSession()) =
        JSONObject(call(path, body, session ?: throw NotLoggedInException("No POS session")))

    /** A login answer, or one carrying the POS's error (status 0 when the POS was not reached). */
    private fun signIn(path: String, body: JSONObject, session: PosSession? = null): LoginResponse = try {
        // The JSON fields are read with get*, so the login answer must carry all of them.
        val json = JSONObject(call(path, body, session))
        val claims = json.optJSONObject("claims") ?: JSONObject()
        LoginResponse(
            accountId = json.getInt("accountId"),
            userName = json.getString("userName"),
            workflowType = json.getInt("workflowType"),
            sessionToken = json.getString("sessionToken"),
            userToken = json.optString("userToken"),
            ssoToken = json.optString("ssoToken"),
            userData = Userdata(null, null, null, Date(json.getLong("lastLogin"))),
            claimValues = LoginResponse.ClaimValues(claims.keys().asSequence().associateWith { claims.getString(it) }),
        )
    } catch (e: ResponseError) {
        // Errors returned by the POS keep their status and code.
        LoginResponse(responseError = e)
    } catch (e: HttpConnectionError) {
        // An unreachable POS becomes status 0 with code 0.
        LoginResponse(responseError = ResponseError(0, 0, e.message))
    } catch (e: NotLoggedInException) {
        // Reached only when a session was sent, which among these callers is only
        // finalizeWorkflow.
        LoginResponse(responseError = ResponseError(HttpURLConnection.HTTP_UNAUTHORIZED, 0, e.message))
    }

    /**
     * With no birth day, put(null) leaves the key out of the body. A date is sent as zero-padded
     * year-month-day.
     */
    fun login(login: String, password: String, birthDay: Date?): LoginResponse = signIn(
        "/login", JSONObject().put("login", login).put("password", password)
            .put("birthDate", birthDay?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) })
    )

    fun autoLogin(ssoToken: String): LoginResponse = signIn("/autologin", JSONObject().put("ssoToken", ssoToken))

    /** Completes a pending workflow (such as accepted terms) of the current session. */
    fun finalizeWorkflow(): LoginResponse = signIn("/workflow/finalize", JSONObject(), Session.instance().getPosSession())

    /**
     * Needs loginResponse.userData, which a successful signIn always sets. The balance and country
     * come fresh from "/user", and lastLogin comes from the login. Live-alert subscriptions are
     * left empty here.
     */
    fun getAuthorizeData(loginResponse: LoginResponse, posSession: PosSession?): AuthorizeData {
        val session = posSession ?: throw NotLoggedInException("No POS session")
        val user = sessionCall("/user", session = session)
        val userData = Userdata(
            user.getString("userName"), user.optString("country"),
            Balance(user.getDouble("balance"), user.getString("currency")), loginResponse.userData!!.lastLogin,
        )
        // A missing freeBets array gives an empty list.
        val freeBets = user.optJSONArray("freeBets") ?: JSONArray()
        return AuthorizeData(
            session, userData, loginResponse.userName, user.optString("screenName"), user.optString("nameIdentifier"),
            emptyList(), (0 until freeBets.length()).map(freeBets::getString),
        )
    }

    /**
     * Never returns null. A missing "products" array throws instead.
     */
    fun getClosureData(posSession: PosSession?): ClosureData? {
        val products = sessionCall("/closure", session = posSession).getJSONArray("products")
        return ClosureData((0 until products.length()).map {
            val product = products.getJSONObject(it)
            ClosureData.ClosureDetails(product.getString("productId"), product.getBoolean("blocked"))
        })
    }

    /** Null for an account the POS has no verification for. */
    fun getKYCData(): KYCData? = sessionCall("/kyc").takeIf { it.has("status") }?.let {
        // A status without daysLeft throws.
        KYCData(it.getInt("status"), it.getInt("daysLeft"))
    }

    /**
     * Returns false instead of throwing, for a missing session as well as for POS errors.
     * ResponseError is a checked Exception, so it needs its own catch.
     */
    fun registerForPushNotifications(posSession: PosSession?, token: String): Boolean = try {
        sessionCall("/push", JSONObject().put("token", token), posSession).optBoolean("registered")
    } catch (e: RuntimeException) {
        false
    } catch (e: ResponseError) {
        false
    }

    /**
     * Reads the local flag only; no request is made.
     */
    fun isLoggedIn() = Session.instance().isAuthorized

    @Throws(ResponseError::class)
    fun setScreenName(screenName: String) {
        sessionCall("/screenname", JSONObject().put("screenName", screenName))
    }

    fun getBalance(): Balance = sessionCall("/balance").let { Balance(it.getDouble("amount"), it.getString("currency")) }

    /**
     * Needs the session passed in. Session itself is not cleared here.
     */
    fun logout(posSession: PosSession) {
        sessionCall("/logout", JSONObject(), posSession)
    }

    fun getRegulations(countryCode: String): List<CountryRegulationData> {
        // A GET without a session; the country code is URL-encoded into the query.
        val list = JSONArray(call("/regulations?country=" + URLEncoder.encode(countryCode, "UTF-8"), null))
        return (0 until list.length()).map {
            val entry = list.getJSONObject(it)
            CountryRegulationData(entry.getString("articleKey"), entry.optString("imageURL"), entry.optString("text"), entry.optString("titleLink"))
        }
    }

    /**
     * A POST without a session; the answer's body is ignored.
     */
    fun sendFeedback(text: String, rating: Int) {
        call("/feedback", JSONObject().put("text", text).put("rating", rating))
    }

    companion object {
        /**
         * Applied to the connect and to the read separately, so one call can take up to about 30
         * seconds.
         */
        private const val TIMEOUT_MS = 15_000
        private val instance = PosManager()

        @JvmStatic
        fun instance() = instance
    }
}
