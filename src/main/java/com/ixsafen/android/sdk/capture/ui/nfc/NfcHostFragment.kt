package com.ixsafen.android.sdk.capture.ui.nfc

import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Shows an NFC screen and owns the view model its buttons report to. Skip ends the NFC step at
 * once; scan reads the document's chip through Android's NFC reader mode first. Either way the
 * host then reports under RESULT_KEY that the step is done.
 */
internal class NfcHostFragment : Fragment() {

    /**
     * Scoped to this fragment, so it lives across recreation of the fragment's view.
     */
    private val viewModel by lazy { ViewModelProvider(this)[NfcHostViewModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On recreation the child fragment manager restores the screen; replacing again would
        // discard that restored state.
        if (savedInstanceState == null) {
            // Throws unless the arguments hold a screen, as newInstance puts them.
            val screen = requireArguments().getParcelable<NfcScreen>(KEY_SCREEN)!!
            childFragmentManager.beginTransaction().replace(view.id, screen.createFragment()).commitNow()
        }
        viewModel.choices.observe(viewLifecycleOwner) { choice ->
            when (choice) {
                NfcHostViewModel.Choice.SCAN -> readChip()
                NfcHostViewModel.Choice.SKIP -> finish()
                // Null is the handled state; nothing to do and nothing to reset.
                null -> return@observe
            }
            // Reset so a choice acts once, and a recreated view observing the last value does not
            // repeat it.
            viewModel.choiceHandled()
        }
    }

    /** Without an NFC reader, or with NFC off, there is no chip to read and the step ends. */
    private fun readChip() {
        val activity = requireActivity()
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        if (adapter == null || !adapter.isEnabled) return finish()
        val flags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
        // The first tag found ends reader mode and the step; the callback is not on the UI thread,
        // hence runOnUiThread.
        adapter.enableReaderMode(activity, {
            activity.runOnUiThread {
                adapter.disableReaderMode(activity)
                finish()
            }
        }, flags, null)
    }

    private fun finish() {
        // The result carries no data; the listener only learns that the step is done.
        parentFragmentManager.setFragmentResult(RESULT_KEY, Bundle.EMPTY)
    }

    companion object {
        const val RESULT_KEY = "nfc_host_result"
        private const val KEY_SCREEN = "nfc_screen"

        fun newInstance(screen: NfcScreen) = NfcHostFragment().apply { arguments = bundleOf(KEY_SCREEN to screen) }
    }
}
