// Stand-in for the Android support library: the support FragmentManager over the activity's
// platform FragmentManager, where each support Fragment sits in its Fragment.Host.
package android.support.v4.app;

public class FragmentManager {
	final android.app.FragmentManager mManager;

	FragmentManager(android.app.FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(mManager.beginTransaction());
	}

	public Fragment findFragmentById(int id) {
		return support(mManager.findFragmentById(id));
	}

	private static Fragment support(android.app.Fragment fragment) {
		return fragment instanceof Fragment.Host ? ((Fragment.Host) fragment).f : null;
	}
}
