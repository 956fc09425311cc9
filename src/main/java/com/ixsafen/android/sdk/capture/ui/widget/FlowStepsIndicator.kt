package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixsafen.android.sdk.capture.R

/** Tells where the user is in the flow, as "Step 1 of 3". */
class FlowStepsIndicator(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setStep(stepNumber: Int, totalSteps: Int) {
        // The numbers are put into the string as given, with no check that stepNumber lies in
        // 1..totalSteps.
        text = context.getString(R.string.ixsafen_flow_step, stepNumber, totalSteps)
    }
}
