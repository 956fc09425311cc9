package com.ixsafen.android.sdk.capture.ui.nfc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** What the user chose on the NFC screens, for the host fragment to act on. */
internal class NfcHostViewModel : ViewModel() {

    enum class Choice { SCAN, SKIP }

    /**
     * Holds the last choice until choiceHandled sets it to null, so a new observer sees only
     * unhandled choices.
     */
    private val choice = MutableLiveData<Choice?>()
    val choices: LiveData<Choice?> get() = choice

    fun onNfcScanClicked() {
        choice.value = Choice.SCAN
    }

    fun onSkipNfcScanClicked() {
        choice.value = Choice.SKIP
    }

    fun choiceHandled() {
        choice.value = null
    }
}
