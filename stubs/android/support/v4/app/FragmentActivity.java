// Stand-in for the Android support library: a platform Activity that gives the support
// FragmentManager and LoaderManager over its own platform ones.
package android.support.v4.app;

import android.app.Activity;

/**
 * Each getter makes a new wrapper; the library returns the same manager each time.
 */
public class FragmentActivity extends Activity {

	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}

	public LoaderManager getSupportLoaderManager() {
		return new LoaderManager(getLoaderManager());
	}
}
