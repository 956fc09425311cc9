package com.ixsafen.android.sdk.capture.flow

import com.ixsafen.android.sdk.capture.DocumentType
import java.io.Serializable

/**
 * What the capture flow captures: the document type decides whether a back side is taken.
 */
data class CaptureStepDataBundle(val documentType: DocumentType) : Serializable
