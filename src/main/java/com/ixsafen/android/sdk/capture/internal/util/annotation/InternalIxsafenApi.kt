package com.ixsafen.android.sdk.capture.internal.util.annotation

/** Marks the SDK's own classes, which callers of the SDK are not to use. */
@Retention(AnnotationRetention.BINARY)
annotation class InternalIxsafenApi
