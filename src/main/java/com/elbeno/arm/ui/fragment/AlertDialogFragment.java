package com.elbeno.arm.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.elbeno.arm.R;
import com.elbeno.arm.utils.Constants;

/**
 * Shows an alert built from resource ids, where an id of 0 means that part of the dialog is left
 * out.
 */
public class AlertDialogFragment extends DialogFragment {

	private int mIconId = 0;
	private int mTitleId = 0;
	private int mMessageId = 0;
	private int mPositiveLabelId = 0;
	private int mNegativeLabelId = 0;
	private int mNeutralLabelId = 0;
	private String mPhoneNumber;
	private static final String ARG_IDS = "ids", ARG_PHONE = "phone_number";

	private DialogInterface.OnClickListener mClickListener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// onCreateDialog throws when the title and message ids are both 0, so show must be given
		// at least one of them. A fragment the framework rebuilt reads them back from its
		// arguments.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (getArguments() != null) {
			int[] ids = getArguments().getIntArray(ARG_IDS);
			mIconId = ids[0];
			mTitleId = ids[1];
			mMessageId = ids[2];
			mPositiveLabelId = ids[3];
			mNegativeLabelId = ids[4];
			mNeutralLabelId = ids[5];
			mPhoneNumber = getArguments().getString(ARG_PHONE);
		}

		// builder has to have a title or a message
		if (mTitleId == 0 && mMessageId == 0) {
			// no title and no message, throw exception
			throw new IllegalArgumentException(
					getResources().getString(R.string.no_title_msg_alert));
		} else {
			if (mIconId != 0) {
				builder.setIcon(mIconId);
			}

			if (mTitleId != 0) {
				builder.setTitle(mTitleId);
			}

			if (mMessageId != 0) {
				// When a phone number is set, it is appended directly after the message text, with
				// no separator added.
				if (mPhoneNumber != null) {
					// need to add number in message
					builder.setMessage(getResources().getString(mMessageId) +
							mPhoneNumber);
				} else {
					builder.setMessage(mMessageId);
				}
			}

			// All three buttons share the one listener, which tells them apart by the button
			// argument it receives.
			if (mPositiveLabelId != 0) {
				builder.setPositiveButton(mPositiveLabelId, mClickListener);
			}
			if (mNegativeLabelId != 0) {
				builder.setNegativeButton(mNegativeLabelId, mClickListener);
			}
			if (mNeutralLabelId != 0) {
				builder.setNeutralButton(mNeutralLabelId, mClickListener);
			}

			return builder.create();
		}
	}

	/**
	 * The fields are set before super.show so they are in place when onCreateDialog runs; the
	 * ids and number also go into the arguments, which the framework keeps.
	 */
	public void show(int iconId, int titleId, int messageId, int positiveLabelId, int negativeLabelId, int neutralLabelId,
			DialogInterface.OnClickListener listener, FragmentManager manager) {
		this.mIconId = iconId;
		this.mTitleId = titleId;
		this.mMessageId = messageId;
		this.mPositiveLabelId = positiveLabelId;
		this.mNegativeLabelId = negativeLabelId;
		this.mNeutralLabelId = neutralLabelId;
		this.mClickListener = listener;
		Bundle args = new Bundle();
		args.putIntArray(ARG_IDS, new int[] { iconId, titleId, messageId, positiveLabelId,
				negativeLabelId, neutralLabelId });
		args.putString(ARG_PHONE, mPhoneNumber);
		setArguments(args);
		super.show(manager, Constants.FragmentTag.FRAGMENT_ALERT_DIALOG.tag);
	}

	/**
	 * Call this before show so the number is part of the message.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

}
