/*
 * Sends each file as a raw octet-stream POST with the SDK token in the Authorization header and
 * reads the returned id. The uploads run one at a time: front, then back if given, then the video.
 * The first failure throws and skips the rest. The service itself blocks, so callers run it off
 * the main thread. errorType turns whatever an upload throws into the ErrorType the capture screen
 * shows.
 */
package com.ixsafen.android.sdk.capture.ui.camera.document.liveness

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.upload.ErrorType
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Uploads a document's photos and video to the SDK's API with the SDK token; the API answers with
 * an id for each. The API's address is the setting ixsafen.api.url.
 */
internal class DocumentLivenessService(
    private val sdkToken: String,
    private val apiUrl: String = System.getProperty("ixsafen.api.url", DEFAULT_API_URL),
) {

    class TokenRefusedException : IOException("The SDK token was refused")

    /** Blocks while uploading; throws what the HTTP calls throw, which errorType classifies. */
    fun upload(documentType: DocumentType, front: File, back: File?, video: File) = DocumentLivenessResponse(
        frontSide = post("documents?side=front&type=$documentType", front),
        backSide = back?.let { post("documents?side=back&type=$documentType", it) },
        video = post("live_videos", video),
    )

    private fun post(path: String, file: File): String {
        val connection = URL("$apiUrl/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Authorization", "Token token=$sdkToken")
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            // The whole file is streamed into the request body before the response code is read.
            connection.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
            // 200 or 201 yields the JSON body's id field; 401 throws TokenRefusedException, which
            // errorType maps to TokenExpired; any other code throws a plain IOException.
            return when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED ->
                    JSONObject(connection.inputStream.bufferedReader().readText()).getString("id")
                HttpURLConnection.HTTP_UNAUTHORIZED -> throw TokenRefusedException()
                else -> throw IOException("Upload answered $code")
            }
        } finally {
            // Runs on success and on every throw.
            connection.disconnect()
        }
    }

    companion object {
        private const val DEFAULT_API_URL = "http://localhost:8090/v3"
        private const val TIMEOUT_MS = 15_000

        fun errorType(error: Throwable): ErrorType = when {
            // Certificate checks come first and follow the whole cause chain, so an IOException
            // caused by a CertificateException counts as InvalidCertificate; then the refused
            // token, then connection failures and timeouts as Network, and anything else as
            // Generic.
            error is SSLHandshakeException || error is SSLPeerUnverifiedException ||
                generateSequence(error) { it.cause }.any { it is CertificateException } ->
                ErrorType.InvalidCertificate(error.message.orEmpty())
            error is TokenRefusedException -> ErrorType.TokenExpired
            error is ConnectException || error is UnknownHostException || error is NoRouteToHostException ||
                error is SocketTimeoutException -> ErrorType.Network
            else -> ErrorType.Generic
        }
    }
}
