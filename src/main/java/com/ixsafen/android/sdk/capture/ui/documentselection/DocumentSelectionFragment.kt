/*
 * Shows a screen of four document-type buttons and hands the tapped type back as a fragment result
 * on the parent fragment manager. createInstance stores a result key and the list of types to show
 * in the arguments. onViewCreated wires each button to submitResult and hides the buttons whose
 * type is missing from that list. Callers listen on the same key and pass the received bundle to
 * getResult to recover the chosen type.
 */
package com.ixsafen.android.sdk.capture.ui.documentselection

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.DocumentType.DRIVING_LICENCE
import com.ixsafen.android.sdk.capture.DocumentType.NATIONAL_IDENTITY_CARD
import com.ixsafen.android.sdk.capture.DocumentType.PASSPORT
import com.ixsafen.android.sdk.capture.DocumentType.RESIDENCE_PERMIT
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.databinding.IxsafenFragmentDocumentSelectionBinding
import com.ixsafen.android.sdk.capture.ui.IxsafenActivity
import com.ixsafen.android.sdk.capture.utils.toGone
import javax.inject.Inject

internal class DocumentSelectionFragment : Fragment(R.layout.ixsafen_fragment_document_selection) {

    @Inject
    lateinit var presenter: DocumentSelectionPresenter

    /**
     * Read lazily from the arguments set by createInstance, so it is only touched once the view
     * exists; a missing entry makes this cast throw.
     */
    private val documentTypes by lazy { requireArguments().getSerializable(KEY_DOCUMENT_TYPES) as List<*> }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs in onAttach so that presenter is set before onStart calls
        // trackDocumentSelection.
        SdkController.getInstance().getSdkComponent().inject(this)
    }

    override fun onStart() {
        super.onStart()
        presenter.trackDocumentSelection()
    }

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = IxsafenFragmentDocumentSelectionBinding.bind(view)

        binding.passport.setOnClickListener { submitResult(PASSPORT) }
        binding.drivingLicence.setOnClickListener { submitResult(DRIVING_LICENCE) }
        binding.identityCard.setOnClickListener { submitResult(NATIONAL_IDENTITY_CARD) }
        binding.residencePermit.setOnClickListener { submitResult(RESIDENCE_PERMIT) }

        // The title is set only when hosted by IxsafenActivity; in any other activity the action
        // bar is left unchanged.
        (activity as? IxsafenActivity)?.supportActionBar?.title = getString(R.string.ixsafen_app_title_doc_select)

        filterDocumentTypes(binding)
    }

    private fun filterDocumentTypes(binding: IxsafenFragmentDocumentSelectionBinding) {
        // An empty list means no filtering, so all four buttons stay visible. For example,
        // [PASSPORT] hides the other three buttons, while [] hides none.
        if (documentTypes.isEmpty()) return
        if (!documentTypes.contains(PASSPORT)) binding.passport.toGone()
        if (!documentTypes.contains(DRIVING_LICENCE)) binding.drivingLicence.toGone()
        if (!documentTypes.contains(NATIONAL_IDENTITY_CARD)) binding.identityCard.toGone()
        if (!documentTypes.contains(RESIDENCE_PERMIT)) binding.residencePermit.toGone()
    }

    private fun submitResult(documentType: DocumentType) {
        // The key must be the one passed to createInstance, because the parent listens on that
        // key; if it is missing, the !! throws on the first tap.
        val resultKey = requireArguments().getString(KEY_RESULT)!!
        parentFragmentManager.setFragmentResult(
            resultKey,
            bundleOf(KEY_DOCUMENT_TYPE to documentType)
        )
    }

    companion object {

        private const val KEY_DOCUMENT_TYPE = "document_type"
        private const val KEY_DOCUMENT_TYPES = "key_document_types"
        private const val KEY_RESULT = "key_result"

        /**
         * The document types are stored in the Bundle as a Serializable list, which
         * filterDocumentTypes later reads back through documentTypes.
         */
        @JvmStatic
        fun createInstance(
            resultKey: String,
            displayedDocumentTypes: List<DocumentType>
        ) = DocumentSelectionFragment().apply {
            arguments = bundleOf(
                KEY_RESULT to resultKey,
                KEY_DOCUMENT_TYPES to displayedDocumentTypes
            )
        }

        /**
         * Reverses submitResult by reading the type stored under KEY_DOCUMENT_TYPE; the bundle
         * must come from this fragment's result.
         */
        fun getResult(bundle: Bundle) = bundle.getSerializable(KEY_DOCUMENT_TYPE) as DocumentType

    }

}
