/*
 * Holds the exception a failed picture request is reported with.
 */
package com.ixsafen.android.sdk.capture.ui.camera.view

object CameraSource {
    class TakePictureException(message: String) : Exception(message)
}
