/*
 * Builds a bubble of a styled title above a message, both set from string resources. A visibility
 * command shows or hides it and may ask for its text to be read out.
 */
package com.ixsafen.android.sdk.capture.validation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.ixsafen.android.sdk.capture.R

/**
 * A bubble over the camera preview that tells what is wrong with the picture, such as glare.
 */
class CaptureValidationBubble(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Each content type names string resources; Info names one for the title and one for the
     * message.
     */
    sealed class Content {
        data class Info(val titleRes: Int, val messageRes: Int) : Content()
    }

    sealed class FocusType {
        /**
         * As a plain class, each instance is unequal to any other, so two Visible commands asking
         * to announce never compare equal.
         */
        class AnnounceContent : FocusType()
    }

    sealed class VisibilityCommand {
        data class Visible(val focusType: FocusType? = null) : VisibilityCommand()
        object Invisible : VisibilityCommand()
    }

    private val title = TextView(context).apply { TextViewCompat.setTextAppearance(this, R.style.IxsafenBubbleTitle) }
    private val message = TextView(context)

    init {
        orientation = VERTICAL
        setBackgroundResource(R.drawable.ixsafen_bubble_background)
        addView(title)
        addView(message)
    }

    fun setContent(content: Content) = when (content) {
        is Content.Info -> {
            title.setText(content.titleRes)
            message.setText(content.messageRes)
        }
    }

    fun setVisibilityCommand(command: VisibilityCommand) {
        // Anything other than Visible hides the bubble but keeps its space in the layout.
        visibility = if (command is VisibilityCommand.Visible) View.VISIBLE else View.INVISIBLE
        // Only a Visible command carrying AnnounceContent speaks; a Visible with no focus type
        // shows silently.
        if (command is VisibilityCommand.Visible && command.focusType is FocusType.AnnounceContent) {
            // Title and message are read as one announcement, joined by a space.
            announceForAccessibility("${title.text} ${message.text}")
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }
}
