/*
 * Collects a screen name from the player in a modal dialog and sends it to the POS server on a
 * background task. show() builds a new dialog each time unless one is already flagged open or the
 * activity is finishing, and OK is enabled only while text is entered. On OK, wasOkButtonClicked
 * stops the dismiss listener from reporting a cancellation. The name then goes to
 * ScreenNameAsyncTask, which reports success through onScreenNameObtained or shows a localized
 * error dialog whose dismissal calls onDismiss. setScreenNameListener is expected before show(),
 * since these paths call mListener directly.
 */
package com.dalmenia.betdroid_lib.slidergame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmenia.betdroid_lib.AppHelper;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.pos.PosManager;
import com.dalmenia.betdroid_lib.pos.ResponseError;
import com.dalmenia.betdroid_lib.util.FontFix;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.StringHelper;
import com.dalmenia.slidergamelib.SliderGameActivity;
import support.BackgroundTask;

public class ScreenNameDialog {
	
	/**
	 * Hosts the dialogs and also receives their show and dismiss events.
	 */
	private SliderGameActivity mActivity;
	
	private ScreenNameListener mListener;
	
	/**
	 * Set only by the OK button before dismissing. The dismiss listener reads it to decide whether
	 * to report a cancellation, then resets it.
	 */
	private boolean wasOkButtonClicked;
	
	/**
	 * Keeps show() from stacking a second screen-name dialog over an open one.
	 */
	private boolean mDialogShown = false;
	
	public interface ScreenNameListener {
		
		void onScreenNameObtained(String screenName);
		void onDismiss();
	}

	public ScreenNameDialog(SliderGameActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Each call inflates a new view tree, sets its texts through LocaleHelper and wires the
	 * listeners to this one dialog instance.
	 */
	private Dialog buildScreenNameDialog() {
		
		LayoutInflater inflater =(LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.slider_game_screen_name, null);
		
		final Button btnCancel = layout.findViewById(R.id.cancel_button);
		final Button btnOk = layout.findViewById(R.id.ok_button);
		final EditText edtScreenName = layout.findViewById(R.id.screen_name_edit_text);
		final TextView txtScreenNameTitle = layout.findViewById(R.id.slider_screen_name_title);
		final TextView txtScreenNameDesc = layout.findViewById(R.id.slider_screen_name_desc);
		
		btnCancel.setText(LocaleHelper.getString(BetdroidApplication.instance(), R.string.alert_dialog_button_cancel));
		btnOk.setText(LocaleHelper.getString(BetdroidApplication.instance(), R.string.alert_dialog_button_ok));
		edtScreenName.setHint(LocaleHelper.getString(BetdroidApplication.instance(), R.string.slider_game_screen_name_nickname));
		txtScreenNameTitle.setText(LocaleHelper.getString(BetdroidApplication.instance(), R.string.slider_game_screen_name_title));
		txtScreenNameDesc.setText(LocaleHelper.getString(BetdroidApplication.instance(), R.string.slider_game_screen_name_description));
		
		
		edtScreenName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables OK. For example, deleting the last character leaves
                // length 0 and disables it again.
                boolean enableOk = false;
                
                if (s != null && s.length() > 0) {
                    enableOk = true;
                }
                
                btnOk.setEnabled(enableOk);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(layout);
		final Dialog dialog = builder.create();
		// Outside taps no longer close the dialog, but a back press still can, and that path goes
		// through the dismiss listener below.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(mActivity);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The activity is told about every dismissal, whether it came from OK, Cancel or
				// back.
				mActivity.onDismiss(dialog);
				if (!wasOkButtonClicked) {
					mListener.onDismiss();
				}
				// Reset so the next dialog built by show() starts out treated as cancelled.
				wasOkButtonClicked = false;
				mDialogShown = false;
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				dismissDialog(dialog);
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before dismissing so the dismiss listener, which reads this flag, does not
				// report a cancellation for an accepted name.
				wasOkButtonClicked = true;
				dismissDialog(dialog);
				// The EditText still holds its text after the dialog is dismissed, so reading it
				// here is fine.
				String screenName = edtScreenName.getText().toString();
				
				tryUpdateScreenName(screenName);
			}
		});
		
		return dialog;
	}
	
	private void dismissDialog(Dialog dialog) {
		dialog.dismiss();
		// The dismiss listener clears the flag too, so a back press does not leave show() blocked.
		mDialogShown = false;
	}
	
	/**
	 * Shows the server error in its own dialog. Closing it calls the listener's onDismiss, so a
	 * failed attempt ends the same way as a cancel.
	 */
	private void showScreenNameError(String errorMessage) {
		LayoutInflater inflater =(LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.slider_game_screen_name_error, null);
		
        TextView txtErrorMessage = layout.findViewById(R.id.error_message);
		Button btnOk = layout.findViewById(R.id.ok_button);
		
		btnOk.setText(LocaleHelper.getString(BetdroidApplication.instance(), R.string.alert_dialog_button_ok));        		 
		txtErrorMessage.setText(errorMessage);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(layout);
		
		final Dialog dialog = builder.create();
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

        FontFix.showDialog(dialog, new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mListener.onDismiss();
			}
		});
	}

	/**
	 * Does nothing while a dialog is flagged open or the activity is finishing.
	 */
	public void show() {
		if (mDialogShown == false && !mActivity.isFinishing()) {
			Dialog dialog = buildScreenNameDialog();
			dialog.show();
			mDialogShown = true;
		}
	}
	
	public void setScreenNameListener(ScreenNameListener listener) {
		mListener = listener;
	}

	/**
	 * Runs the server call with the spinner shown. doInBackground returns 0 on success or the
	 * ResponseError code, and onPostExecute maps that code to a message.
	 */
	public class ScreenNameAsyncTask extends BackgroundTask<String, Void, Integer> {

		private ScreenNameAsyncTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			AppHelper.getInstance().showLockScreenSpinner();
		}

		@Override
		public Integer doInBackground(String... args) {
			// A call with no argument array fails fast. Otherwise only the first argument is used.
			if (args == null) {
				throw new IllegalStateException("Screen name is null");
			}

			String screenName = args[0];
			

			try {

				// Ampersands are encoded only for the server request. The listener still receives
				// the name as typed.
				PosManager.instance().setScreenName(StringHelper.encodeAmpersandToASCII(screenName));

			} catch (ResponseError e) {
				// Any server error code goes to onPostExecute, and 0 is kept to mean success.
				return e.errorCode;
			}

			// Reached only when setScreenName returns without a ResponseError.
			mListener.onScreenNameObtained(screenName);

			return 0;			
		}

		@Override
		public void onPostExecute(Integer errorCode) {
			super.onPostExecute(errorCode);

			if (errorCode != 0) {

				// Default for codes not listed below. For example, 111115 matches no case and
				// keeps this message.
				int resId = R.string.slider_game_screen_name_error_111117;

				switch (errorCode) {
				case 1:
					resId = R.string.slider_game_screen_name_error_1;
					break;
				case 111111:
					resId = R.string.slider_game_screen_name_error_111111;
					break;
				case 111112:
					resId = R.string.slider_game_screen_name_error_111112;
					break;
				case 111113:
					resId = R.string.slider_game_screen_name_error_111113;
					break;
				case 111114:
					resId = R.string.slider_game_screen_name_error_111114;
					break;
				case 111116:
					resId = R.string.slider_game_screen_name_error_111116;
					break;
				case 111117:
					resId = R.string.slider_game_screen_name_error_111117;
					break;
				case 111118:
					resId = R.string.slider_game_screen_name_error_111118;
					break;
				case 594:
                    resId = R.string.slider_game_screen_name_error_594;
                    break;
				}

				showScreenNameError(LocaleHelper.getString(BetdroidApplication.instance(), resId));
			}
			
			// Runs for both success and failure, which balances the spinner shown in onPreExecute.
			AppHelper.getInstance().hideLockScreenSpinner();
		}
	}
	
	/**
	 * When StringHelper.isEmptyString reports the name empty, no task starts and no server request
	 * is made.
	 */
	private void tryUpdateScreenName(String screenName) {
		if (!StringHelper.isEmptyString(screenName)) {
			ScreenNameAsyncTask asyncTaskSetScreenName = new ScreenNameAsyncTask();
			asyncTaskSetScreenName.execute(screenName);
		}
	}
}
