package com.ixsafen.android.sdk.capture

/** Why the user left the SDK before finishing. */
enum class ExitCode {
    /**
     * Reported for every result that is neither a completion nor an error.
     */
    USER_LEFT_ACTIVITY,
}
