package com.ixsafen.android.sdk.capture.upload

import com.ixsafen.android.sdk.capture.DocumentType
import java.io.Serializable

/**
 * What the SDK captured and uploaded: the document's sides by the ids the API gave them.
 */
data class Captures(val document: Document?) : Serializable {
    /**
     * Every nested class is Serializable too; otherwise serializing Captures would fail at
     * runtime.
     */
    data class Document(val front: DocumentSide?, val back: DocumentSide?, val type: DocumentType?) : Serializable
    data class DocumentSide(val id: String) : Serializable
}
