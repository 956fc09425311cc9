package com.ixsafen.android.sdk.capture.upload

/**
 * Why an upload failed, as the capture screen tells the user.
 */
sealed class ErrorType {
    object Network : ErrorType()
    /**
     * Only certificate failures carry a message to show.
     */
    data class InvalidCertificate(val message: String) : ErrorType()
    object TokenExpired : ErrorType()
    object Generic : ErrorType()
}
