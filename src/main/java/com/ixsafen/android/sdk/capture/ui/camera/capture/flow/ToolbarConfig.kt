/*
 * The toolbar of a flow screen: a title resource and an optional subtitle.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.flow

data class ToolbarConfig(val titleResId: Int, val subtitle: String?)
