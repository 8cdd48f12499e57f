// Stand-in for the Android support library (AppCompat): a platform AlertDialog, built by a Builder
// that keeps its settings and puts them on each dialog it creates.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * This extends the platform AlertDialog, whereas the AppCompat AlertDialog extends AppCompatDialog
 * and inflates its own layout.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private final Context mContext;
		private final int mTheme;
		private CharSequence mTitle, mMessage, mPositiveText;
		private int mIconId;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnKeyListener mOnKeyListener;

		public Builder(Context context, int themeResId) {
			mContext = context;
			mTheme = themeResId;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			mOnKeyListener = onKeyListener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext, mTheme);
			if (mTitle != null)
				dialog.setTitle(mTitle);
			if (mIconId != 0)
				dialog.setIcon(mIconId);
			if (mMessage != null)
				dialog.setMessage(mMessage);
			if (mPositiveText != null)
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			dialog.setCanceledOnTouchOutside(true);
			if (mOnKeyListener != null)
				dialog.setOnKeyListener(mOnKeyListener);
			return dialog;
		}
	}
}
