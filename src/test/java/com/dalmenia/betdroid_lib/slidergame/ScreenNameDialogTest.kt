/*
 * Drives the screen-name dialog inside a running slider game activity and checks what its listener
 * hears and what the POS stores. Setup logs in and builds the game activity. It then attaches a
 * listener that records each callback into heard as text, shows the dialog and requires the game
 * to be paused. Each test works through the dialog's own views via view() and compares the whole
 * list of recorded callbacks, so an extra or missing callback fails the assertion.
 */
package com.dalmenia.betdroid_lib.slidergame

import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalmenia.betdroid_lib.BetdroidTest
import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.login.LoginResponse
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.pos.PosManager
import com.dalmenia.betdroid_lib.pos.Userdata
import com.dalmenia.slidergamelib.SliderGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreenNameDialogTest : BetdroidTest() {
    /**
     * Callback log in arrival order, holding entries of the form "name <screenName>" or "dismiss".
     */
    private val heard = mutableListOf<String>()
    private lateinit var game: SliderGameActivity
    private lateinit var screenNameDialog: ScreenNameDialog

    @Before
    fun showDialog() {
        login("alice", "secret1")
        game = Robolectric.buildActivity(SliderGameActivity::class.java).setup().get()
        screenNameDialog = ScreenNameDialog(game).apply {
            setScreenNameListener(object : ScreenNameDialog.ScreenNameListener {
                override fun onScreenNameObtained(screenName: String) { heard += "name $screenName" }
                override fun onDismiss() { heard += "dismiss" }
            })
        }
        screenNameDialog.show()
        idle()
        // Showing the dialog must pause the game; the first test checks that a successful submit
        // resumes it.
        assertTrue(game.isPaused)
    }

    /**
     * Looks up a view in whatever dialog() currently returns; the !! fails the test at once if
     * there is none.
     */
    private fun view(id: Int) = dialog()!!.findViewById<TextView>(id)

    /**
     * Sets the text directly and clicks OK, then idles the main looper so the callback and any POS
     * reply are delivered before the test asserts.
     */
    private fun submit(name: String) {
        view(R.id.screen_name_edit_text).text = name
        view(R.id.ok_button).performClick()
        idle()
    }

    @Test
    fun okNeedsTextAndSendsTheNameWithItsAmpersandEncoded() {
        // OK starts disabled and follows the edit text: one character enables it, and clearing the
        // text disables it again.
        assertFalse(view(R.id.ok_button).isEnabled)
        (view(R.id.screen_name_edit_text) as EditText).setText("A")
        assertTrue(view(R.id.ok_button).isEnabled)
        (view(R.id.screen_name_edit_text) as EditText).setText("")
        assertFalse(view(R.id.ok_button).isEnabled)

        submit("Ace&Co")
        assertEquals(listOf("name Ace&Co"), heard)
        assertFalse(game.isPaused)
        // Reads the screen name back through the POS authorize data for the current session; the
        // user data passed in carries only a date.
        val user = PosManager.instance().getAuthorizeData(LoginResponse(userData = Userdata(null, null, null, Date())), Session.instance().getPosSession())
        // The stored name has the ampersand written as the numeric entity &#38;, while the
        // listener received the raw text.
        assertEquals("Ace&#38;Co", user.screenName)
    }

    @Test
    fun posErrorShowsItsMessageAndClosingItDismisses() {
        submit("BigWinner")
        // The POS rejects BigWinner, its message appears in the dialog, and no name callback
        // fires.
        assertEquals("This screen name is already taken.", view(R.id.error_message).text.toString())
        assertEquals(emptyList<String>(), heard)
        // After an error, OK closes the dialog and reports only a dismiss.
        view(R.id.ok_button).performClick()
        idle()
        assertEquals(listOf("dismiss"), heard)
    }

    @Test
    fun cancelAndBackDismissAndTheDialogShowsAgain() {
        (view(R.id.cancel_button) as Button).performClick()
        idle()
        assertEquals(listOf("dismiss"), heard)
        // A missing dialog counts as not showing.
        assertFalse((dialog() as AlertDialog?)?.isShowing ?: false)
        screenNameDialog.show()
        idle()
        // Back reports a dismiss just like cancel.
        dialog()!!.onBackPressed()
        idle()
        assertEquals(listOf("dismiss", "dismiss"), heard)
        screenNameDialog.show()
        idle()
        // After two dismissals the same dialog object can still be shown with its edit text.
        assertTrue(view(R.id.screen_name_edit_text).isShown)
    }
}
