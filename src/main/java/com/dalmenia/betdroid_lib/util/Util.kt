package com.dalmenia.betdroid_lib.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.dalmenia.betdroid_lib.brandconfig.AppConfig
import java.util.Locale

object StringHelper {
    @JvmStatic
    fun isEmptyString(text: String?) = text.isNullOrBlank()

    /** "&" as its ASCII character reference, "&#38;", which the POS keeps in text fields. */
    @JvmStatic
    fun encodeAmpersandToASCII(text: String) = text.replace("&", "&#38;")
}

object LocaleHelper {
    @JvmStatic
    fun getString(context: Context, resId: Int): String = context.getString(resId)

    /** The app language's two-letter code, such as "en". */
    @JvmStatic
    fun getLanguagePrefix(): String = Locale.getDefault().language
}

object UiHelper {
    /** Puts the brand's support address where a text says {email}. */
    @JvmStatic
    fun replaceLabelEmail(text: String): String = text.replace("{email}", AppConfig.instance().supportEmail.orEmpty())

    /**
     * A null title or message leaves that part out of the dialog.
     */
    @JvmStatic
    fun createDialog(activity: Activity, message: String?, title: String?): Dialog =
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).create()

    /** Lets a screen take the clicks that would otherwise fall through to the screen below it. */
    @JvmStatic
    fun setClickListenerMock(view: View) = view.setOnClickListener { }

    @JvmStatic
    fun hideVirtualKeyboard(view: View, delayMs: Long) {
        // The window token is read when the delay ends, not when this is called.
        view.postDelayed({
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        }, delayMs)
    }
}

object FontFix {
    /** Shows the dialog; the listener hears when it closes. */
    @JvmStatic
    fun showDialog(dialog: Dialog, onDismiss: DialogInterface.OnDismissListener) {
        dialog.setOnDismissListener(onDismiss)
        dialog.show()
    }
}
