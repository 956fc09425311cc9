package com.dalmenia.betdroid_lib.exceptions

/** The POS could not be reached. */
class HttpConnectionError(cause: Throwable) : RuntimeException(cause.message, cause)
