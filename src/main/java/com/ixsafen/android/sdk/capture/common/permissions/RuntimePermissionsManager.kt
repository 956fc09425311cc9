/*
 * Wraps permission checks and requests around the context it is built with. requestPermissions
 * returns at once; the answer reaches the activity's onRequestPermissionsResult with the same
 * requestCode, and werePermissionsGranted judges its grantResults.
 */
package com.ixsafen.android.sdk.capture.common.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The stored context only serves checks; requests need the activity passed in.
 */
internal class RuntimePermissionsManager(private val context: Context) {

    fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)

    /** True only for an answer that granted everything asked; a cancelled request has no results. */
    fun werePermissionsGranted(grantResults: IntArray) =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
