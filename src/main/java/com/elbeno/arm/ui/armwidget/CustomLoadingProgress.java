package com.elbeno.arm.ui.armwidget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * This is the Custom Loading Progress Dialog. This class is mainly used for
 * showing the Loading progress to user.
 * 
 */
public class CustomLoadingProgress {

	/**
	 * This is the progress dialog reference.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * This is the context reference.
	 */
	private Context mContext;

	/**
	 * This is the parameterised Constructor of CustomLoadingProgress for
	 * initializing the Context reference.
	 * 
	 * @param inContext
	 */
	public CustomLoadingProgress(Context inContext) {
		mContext = inContext;
	}

	/**
	 * Here,we create and show the Loading Progress View to end user.
	 */
	public void showLoadingProgress() {
		// Each call builds a new dialog and overwrites the reference, so a second call before
		// cancelDialog leaves the first dialog showing with no way to dismiss it here.
		mProgressDialog = new ProgressDialog(mContext);
		/* Adding the Custom Message to the Loading Progress View. */
		mProgressDialog.setMessage("Loading, Please wait....");

		/* Setting the progress dialog style. */
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The user cannot dismiss the spinner with back or an outside touch; only cancelDialog
		// closes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	/**
	 * Cancelling the Loading Progress View if it is showing.
	 */
	public void cancelDialog() {
		// Calling cancelDialog when no dialog was shown, or calling it twice, does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the reference lets showLoadingProgress be called again for a fresh dialog.
			mProgressDialog = null;
		}
	}

}
