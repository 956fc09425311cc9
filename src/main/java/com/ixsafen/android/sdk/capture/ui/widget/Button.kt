package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The SDK's button, styled by the SDK's theme. */
class Button(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
