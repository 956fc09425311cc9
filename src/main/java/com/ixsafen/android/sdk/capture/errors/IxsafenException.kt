package com.ixsafen.android.sdk.capture.errors

/** Ends the SDK's flow with an error, such as a refused token. */
class IxsafenException(message: String) : Exception(message)
