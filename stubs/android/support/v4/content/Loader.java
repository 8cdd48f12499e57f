// Stand-in for the Android support library: a support Loader wrapping the platform loader that
// does the work (run by the platform LoaderManager).
package android.support.v4.content;

public class Loader<D> {
	private final android.content.Loader<D> mLoader;

	public Loader(android.content.Loader<D> loader) {
		mLoader = loader;
	}

	public android.content.Loader<D> getPlatformLoader() {
		return mLoader;
	}

	public int getId() {
		return mLoader.getId();
	}
}
