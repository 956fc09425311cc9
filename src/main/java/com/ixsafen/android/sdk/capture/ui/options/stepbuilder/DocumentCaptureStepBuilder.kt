/*
 * Describes a document capture step by its document type and builds it through named factories,
 * one per type plus a generic one with no type.
 */
package com.ixsafen.android.sdk.capture.ui.options.stepbuilder

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.ui.options.FlowStep

/** A document capture step; with no document type the user chooses it first. */
class DocumentCaptureStep internal constructor(val documentType: DocumentType?) : FlowStep("DOCUMENT_CAPTURE") {
    /**
     * Every such step has the same action, so comparing the types is enough.
     */
    override fun equals(other: Any?) = other is DocumentCaptureStep && other.documentType == documentType

    /**
     * A generic step's null type hashes to 0 through Kotlin's nullable hashCode, which keeps equal
     * steps hashing alike.
     */
    override fun hashCode() = documentType.hashCode()
}

/**
 * The private constructor leaves the companion factories as the only way in; each fixes the type
 * that build then uses.
 */
class DocumentCaptureStepBuilder private constructor(private val documentType: DocumentType?) {

    fun build(): FlowStep = DocumentCaptureStep(documentType)

    companion object {
        @JvmStatic fun forPassport() = DocumentCaptureStepBuilder(DocumentType.PASSPORT)
        @JvmStatic fun forGenericDocument() = DocumentCaptureStepBuilder(null)
        @JvmStatic fun forDrivingLicence() = DocumentCaptureStepBuilder(DocumentType.DRIVING_LICENCE)
        @JvmStatic fun forResidencePermit() = DocumentCaptureStepBuilder(DocumentType.RESIDENCE_PERMIT)
        @JvmStatic fun forNationalIdentity() = DocumentCaptureStepBuilder(DocumentType.NATIONAL_IDENTITY_CARD)
        @JvmStatic fun forVisa() = DocumentCaptureStepBuilder(DocumentType.VISA)
    }
}
