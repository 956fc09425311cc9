/*
 * Shows the NFC introduction screen, choosing passport or card texts and artwork from the document
 * type in its arguments. The two button taps are forwarded to a view model owned by the parent
 * fragment, which decides what scanning or skipping does; this fragment only renders the screen
 * and reports taps. Analytics is injected in onAttach and records the screen each time onStart
 * runs.
 */
package com.ixsafen.android.sdk.capture.ui.nfc

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.DocumentType.PASSPORT
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.analytics.AnalyticsInteractor
import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.component.document.internal.utils.viewModels
import com.ixsafen.android.sdk.capture.internal.util.annotation.InternalIxsafenApi
import com.ixsafen.android.sdk.capture.ui.widget.Button
import javax.inject.Inject

@InternalIxsafenApi
internal class NfcSelectFragment : Fragment() {

    @Inject
    internal lateinit var analyticsInteractor: AnalyticsInteractor

    // The view model is shared with the parent fragment
    private val nfcViewModel by viewModels<NfcHostViewModel>({ requireParentFragment() })

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onStart, which calls analyticsInteractor; onAttach always precedes
        // onStart in the fragment lifecycle.
        SdkController.getInstance().getSdkComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ixsafen_fragment_nfc_select, container, false)
        // Only PASSPORT selects the passport content. Any other type, a null type or missing
        // arguments all fall through to the card branch. For example, both NATIONAL_IDENTITY_CARD
        // and null show the card texts and image.
        if (arguments?.getSerializable(DOCUMENT_TYPE_KEY) as? DocumentType == PASSPORT) {
            view.findViewById<TextView>(R.id.title).setText(R.string.ixsafen_nfc_select_title_passport)
            view.findViewById<TextView>(R.id.subtitle).setText(R.string.ixsafen_nfc_select_subtitle_passport)
            view.findViewById<TextView>(R.id.stepTitle).setText(R.string.ixsafen_nfc_select_body_passport)
            view.findViewById<ImageView>(R.id.docTypeImage).setImageResource(R.drawable.ixsafen_ic_nfc_passport)
            view.findViewById<Button>(R.id.primaryAction).setText(R.string.ixsafen_nfc_select_button_primary_passport)
            view.findViewById<Button>(R.id.secondaryAction).setText(R.string.ixsafen_nfc_select_button_secondary_passport)
        } else {
            view.findViewById<TextView>(R.id.title).setText(R.string.ixsafen_nfc_select_title_card)
            view.findViewById<TextView>(R.id.subtitle).setText(R.string.ixsafen_nfc_select_subtitle_card)
            view.findViewById<TextView>(R.id.stepTitle).setText(R.string.ixsafen_nfc_select_body_card)
            view.findViewById<ImageView>(R.id.docTypeImage).setImageResource(R.drawable.ixsafen_ic_nfc_card)
            view.findViewById<Button>(R.id.primaryAction).setText(R.string.ixsafen_nfc_select_button_primary_card)
            view.findViewById<Button>(R.id.secondaryAction).setText(R.string.ixsafen_nfc_select_button_secondary_card)
        }
        // The listeners are attached after the branch, so both layouts route to the same calls:
        // the primary button starts the scan and the secondary one skips it.
        view.findViewById<Button>(R.id.primaryAction).setOnClickListener { nfcViewModel.onNfcScanClicked() }
        view.findViewById<Button>(R.id.secondaryAction).setOnClickListener { nfcViewModel.onSkipNfcScanClicked() }
        return view
    }

    override fun onStart() {
        super.onStart()
        analyticsInteractor.trackNFCIntroScreen()
    }

    companion object {
        private const val DOCUMENT_TYPE_KEY = "document_type_key"

        /**
         * A null type is still stored, and onCreateView treats it as a card.
         */
        fun createInstance(documentType: DocumentType?) = NfcSelectFragment().apply {
            arguments = Bundle().apply { putSerializable(DOCUMENT_TYPE_KEY, documentType) }
        }
    }
}
