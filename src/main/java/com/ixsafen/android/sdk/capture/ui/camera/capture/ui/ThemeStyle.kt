package com.ixsafen.android.sdk.capture.ui.camera.capture.ui

/**
 * The liveness flow sets DARK when it starts, before asking for permissions.
 */
enum class ThemeStyle {
    DARK,
    LIGHT,
}
