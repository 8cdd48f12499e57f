// Stand-in for the Android support library: the support LoaderManager over a platform
// LoaderManager; the callbacks get the support Loader that wraps the platform one.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

public class LoaderManager {
	public interface LoaderCallbacks<D> {
		Loader<D> onCreateLoader(int id, Bundle args);

		void onLoadFinished(Loader<D> loader, D data);

		void onLoaderReset(Loader<D> loader);
	}

	private final android.app.LoaderManager mManager;

	LoaderManager(android.app.LoaderManager manager) {
		mManager = manager;
	}

	public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
		// For an existing loader, the callbacks get a new plain Loader, not the one onCreateLoader
		// made; the library passes that same loader.
		Bridge<D> bridge = new Bridge<>(callbacks);
		return bridge.support(mManager.initLoader(id, args, bridge));
	}

	public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
		Bridge<D> bridge = new Bridge<>(callbacks);
		return bridge.support(mManager.restartLoader(id, args, bridge));
	}

	/** Platform callbacks handing on to the support ones, with the support loader they made. */
	private static class Bridge<D> implements android.app.LoaderManager.LoaderCallbacks<D> {
		private final LoaderCallbacks<D> mCallbacks;
		private Loader<D> mLoader;

		Bridge(LoaderCallbacks<D> callbacks) {
			mCallbacks = callbacks;
		}

		Loader<D> support(android.content.Loader<D> loader) {
			if (loader == null)
				return null;
			return mLoader != null && mLoader.getPlatformLoader() == loader ? mLoader : new Loader<>(loader);
		}

		@Override
		public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
			mLoader = mCallbacks.onCreateLoader(id, args);
			return mLoader == null ? null : mLoader.getPlatformLoader();
		}

		@Override
		public void onLoadFinished(android.content.Loader<D> loader, D data) {
			mCallbacks.onLoadFinished(support(loader), data);
		}

		@Override
		public void onLoaderReset(android.content.Loader<D> loader) {
			mCallbacks.onLoaderReset(support(loader));
		}
	}
}
