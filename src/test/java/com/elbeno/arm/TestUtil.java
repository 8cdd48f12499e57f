package com.elbeno.arm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

/** Shared steps of the tests. */
public final class TestUtil {

	private TestUtil() {
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up 15 seconds (15000 ms) from now.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling the main looper runs posted callbacks such as onPostExecute, which sleeping
			// alone would not.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Copies the bundled database the way the disclaimer screen does on a first run. */
	public static void installDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new DatabaseManager(context).dumpDatabasetoAppMemory();
		waitFor(() -> databaseCopied(context));
	}

	public static boolean databaseCopied(Context context) throws Exception {
		File file = context.getDatabasePath(DatabaseConstants.DATABASE_NAME);
		try (InputStream in = context.getResources().openRawResource(R.raw.new_itam)) {
			// The copy counts as done when the file's length equals what the raw resource reports
			// as available.
			return file.length() == in.available();
		}
	}

	/** The route search starts behind the ArcGIS sign-in: a token valid for an hour. */
	public static void storeToken() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("access_token", "test-token")
				.putLong("expires_in", System.currentTimeMillis() + 3600000L).commit();
	}
}
