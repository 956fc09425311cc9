/*
 * Shows the terms dialog, where only the positive button does work. It runs the Authorize workflow
 * off the main thread, then finishes the login in onPostExecute; declining just closes the dialog.
 */
package com.dalmenia.betdroid_lib.ui.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.login.Authorize
import support.BackgroundTask

/**
 * The new terms and conditions that a login has to accept; accepting completes the login, declining
 * leaves the user logged out.
 */
class AuthorizeTACDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireActivity())
        .setTitle(R.string.tac_title)
        .setMessage(R.string.tac_message)
        .setPositiveButton(R.string.tac_accept) { _, _ -> accept() }
        .setNegativeButton(R.string.tac_decline, null)
        .create()

    private fun accept() {
        // Read before the task starts, because requireActivity() throws once the fragment is
        // detached, and the dialog closes when its button is pressed.
        val activity = requireActivity()
        object : BackgroundTask<Void, Void, Unit>() {
            // Runs on the background thread, so the workflow must not touch views.
            override fun doInBackground(vararg params: Void?) = Authorize.instance().finalizeTACWorkflow(activity)

            override fun onPostExecute(result: Unit?) = Authorize.instance().onPostExecuteLogin()
        }.execute()
    }
}
