// Stand-in for the Android support library: a support DialogFragment; its host (a platform
// DialogFragment) asks it for the dialog and shows it.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	public void show(FragmentManager manager, String tag) {
		host().show(manager.mManager, tag);
	}

	public void dismiss() {
		host().dismiss();
	}
}
