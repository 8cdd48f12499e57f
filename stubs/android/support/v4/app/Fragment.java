// Stand-in for the Android support library: a support Fragment carried by a platform fragment
// (Host) that hands the lifecycle calls on to it.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	private static final String CLASS = "support:class", ARGS = "support:args";
	private Host mHost;

	/**
	 * The platform fragment that stands in the platform FragmentManager for one support Fragment.
	 * A DialogFragment, so it shows a dialog when added without a container and is a plain
	 * fragment inside one. Its arguments name the support class, so a host the platform
	 * re-creates from saved state builds its fragment again.
	 */
	public static class Host extends android.app.DialogFragment {
		Fragment f;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (f == null) {
				try {
					f = (Fragment) activity.getClassLoader().loadClass(getArguments().getString(CLASS))
							.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				f.mHost = this;
			}
			f.onAttach(activity);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			f.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return f.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			f.onViewCreated(view, savedInstanceState);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return f instanceof DialogFragment ? ((DialogFragment) f).onCreateDialog(savedInstanceState)
					: super.onCreateDialog(savedInstanceState);
		}

		@Override
		public void onResume() {
			super.onResume();
			f.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			f.onPause();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			f.onDestroyView();
		}

		@Override
		public void onDetach() {
			super.onDetach();
			f.onDetach();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			f.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			f.onPrepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return f.onOptionsItemSelected(item);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			f.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** The platform fragment carrying this one, made on first use. */
	Host host() {
		if (mHost == null) {
			mHost = new Host();
			mHost.f = this;
			Bundle args = new Bundle();
			args.putString(CLASS, getClass().getName());
			mHost.setArguments(args);
		}
		return mHost;
	}

	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroyView() {
	}

	public void onDetach() {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public void onPrepareOptionsMenu(Menu menu) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public final FragmentActivity getActivity() {
		return (FragmentActivity) host().getActivity();
	}

	public void setArguments(Bundle args) {
		// These arguments are nested in the host's arguments and can be set at any time, whereas
		// the library throws IllegalStateException for a fragment that is active once its state
		// has been saved.
		host().getArguments().putBundle(ARGS, args);
	}

	public final Bundle getArguments() {
		return host().getArguments().getBundle(ARGS);
	}

	public View getView() {
		return host().getView();
	}

	public final Resources getResources() {
		return host().getResources();
	}

	public final String getString(int resId) {
		return host().getString(resId);
	}

	public final boolean isAdded() {
		return host().isAdded();
	}

	public final boolean isDetached() {
		return host().isDetached();
	}

	public void setHasOptionsMenu(boolean hasMenu) {
		host().setHasOptionsMenu(hasMenu);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		host().startActivityForResult(intent, requestCode);
	}

	public final void requestPermissions(String[] permissions, int requestCode) {
		host().requestPermissions(permissions, requestCode);
	}

	public boolean shouldShowRequestPermissionRationale(String permission) {
		return host().shouldShowRequestPermissionRationale(permission);
	}

	/** The loader manager of this fragment (the platform one of its host). */
	public LoaderManager getLoaderManager() {
		// Each call wraps the host's platform loader manager in a new support LoaderManager,
		// whereas the library keeps one per fragment and returns that same object again.
		return new LoaderManager(host().getLoaderManager());
	}
}
