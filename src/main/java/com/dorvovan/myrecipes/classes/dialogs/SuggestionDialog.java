/*
 * Asks the user for a website URL and sends it to the server as a suggestion. onCreateDialog
 * builds an AlertDialog around a single EditText prefilled with a scheme. onStart then replaces
 * the send button's click handling so that invalid input leaves the dialog open. A valid URL
 * starts a Retrofit request while an indeterminate progress dialog is shown. The callback closes
 * the progress dialog and closes the suggestion dialog only when the server reports success;
 * otherwise it shows an error snackbar.
 */
package com.dorvovan.myrecipes.classes.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.models.jsonresponse.Response;
import com.dorvovan.myrecipes.network.RestClient;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Dialog to suggest a site
 */
public class SuggestionDialog extends DialogFragment {

	private EditText input;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder theDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.suggest_site)).setMessage(getResources().getString(R.string.suggest_site_text))
				.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
					// This listener is left empty because onStart sets a listener directly on the
					// Button. Without that, the builder's handling would dismiss the dialog on
					// every press, including presses with invalid input.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				});
		input = new EditText(getActivity().getApplicationContext());
		input.setHint("http://");
		// The text is prefilled with the same value as the hint, so the user only has to type the
		// rest of the address.
		input.setText("http://"); // Set main URL to input
		input.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), android.R.color.black));
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		input.setSelection(input.length()); // Set cursor at end when opening dialog
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margin values are raw pixels, not density-independent units.
		lp.setMargins(20, 20, 20, 0);
		input.setLayoutParams(lp);

		theDialog.setView(input);
		setRetainInstance(true);
		return theDialog.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// AlertDialog.getButton returns the buttons only once the dialog has been created and
		// shown, which is why the override happens in onStart.
		final AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = input.getText().toString().trim();
					if (text.length() > 0 && (!text.equals("http://"))) {
						if (URLUtil.isValidUrl(text)) {
							sendSuggestion(text);
						} else {
							Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.not_valid_url), Snackbar.LENGTH_LONG)
									.show();
						}
					} else {
						Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.not_valid_url), Snackbar.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/*
	 * Send site suggestion to server
	 */
	private void sendSuggestion(String site) {
		// A new progress dialog is created for each send and handed to the callback, which
		// dismisses it when the request finishes.
		ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.send_website));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
		// The callback receives the activity, this dialog and the progress dialog so it can update
		// the UI when the response arrives.
		RestClient.get().suggestSite(site, new SendSuggestionCallback(getActivity(), getDialog(), mProgressDialog));
	}

	/**
	 * Callback for retrofit
	 */
	private class SendSuggestionCallback implements Callback<Response> {
		/**
		 * Weak references let the activity and the dialogs be collected while a request is still
		 * pending, so each one may be null by the time the callback runs.
		 */
		private WeakReference<Activity> activity;
		private WeakReference<Dialog> dialog;
		private WeakReference<ProgressDialog> progressDialog;

		public SendSuggestionCallback(Activity activity, Dialog dialog, ProgressDialog progressDialog) {
			this.activity = new WeakReference<>(activity);
			this.dialog = new WeakReference<>(dialog);
			this.progressDialog = new WeakReference<>(progressDialog);
		}

		@Override
		public void success(Response jsonResponse, retrofit.client.Response arg1) {
			// If a weak reference has been cleared, get() returns null and the resulting exception
			// is caught and logged here, after the progress dialog is gone.
			try {
				if (progressDialog.get() != null) {
					progressDialog.get().dismiss();
				}
				// A null response and a response whose isSuccess is false are both treated as
				// errors. In both cases the suggestion dialog stays open so the user can retry.
				if (jsonResponse != null && jsonResponse.isSuccess()) {
					Snackbar.make(activity.get().findViewById(android.R.id.content), activity.get().getString(R.string.suggestion_send), Snackbar.LENGTH_LONG).show();
					// The suggestion dialog is dismissed only after a successful send.
					dialog.get().dismiss();
				} else {
					Snackbar.make(activity.get().findViewById(android.R.id.content), activity.get().getString(R.string.error_send_suggestion_site),
							Snackbar.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}
		}

		@Override
		public void failure(RetrofitError retrofitError) {
			// If the activity is gone, nothing is shown, and the progress dialog is also left
			// without an explicit dismiss.
			if (activity.get() != null) {
				if (progressDialog.get() != null) {
					progressDialog.get().dismiss();
				}
				Snackbar.make(activity.get().findViewById(android.R.id.content), activity.get().getString(R.string.error_send_suggestion_site), Snackbar.LENGTH_LONG)
						.show();
			}
		}
	}
}
