package com.ixsafen.android.sdk.capture.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.doOnLayout
import io.reactivex.rxjava3.disposables.Disposable

private const val FADE_MS = 200L

/** Shows the view; with visible = true the change is shown as a fade-in. */
fun View.toVisible(visible: Boolean = true) = show(View.VISIBLE, visible)

fun View.toInvisible(visible: Boolean = true) = show(View.INVISIBLE, visible)

fun View.toGone(visible: Boolean = true) = show(View.GONE, visible)

private fun View.show(state: Int, fade: Boolean) {
    // Fades only when a hidden view becomes visible; an already visible view keeps its alpha.
    if (fade && state == View.VISIBLE && visibility != View.VISIBLE) {
        alpha = 0f
        animate().alpha(1f).setDuration(FADE_MS)
    }
    // Set after alpha is zeroed, so the view never shows at full opacity before the fade.
    visibility = state
}

/** Runs the action once the view has its size, at once when it has it already. */
fun View.runOnMeasured(action: () -> Unit) = doOnLayout { action() }

/** Moves accessibility focus here, so a screen reader starts on this view. */
fun View.setDefaultAccessibilityFocus() {
    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
}

fun Disposable?.rxDispose() {
    // Null or already disposed: nothing happens.
    if (this != null && !isDisposed) dispose()
}
