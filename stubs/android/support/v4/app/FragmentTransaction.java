// Stand-in for the Android support library: a support FragmentTransaction over a platform one.
package android.support.v4.app;

public class FragmentTransaction {
	private final android.app.FragmentTransaction mTransaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		mTransaction = transaction;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		mTransaction.replace(containerViewId, fragment.host());
		return this;
	}

	public int commit() {
		return mTransaction.commit();
	}
}
