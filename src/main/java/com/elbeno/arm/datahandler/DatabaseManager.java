/*
 * Reads and writes the app's refuel point, facility, gate, bookmark and recent rows through the
 * Android ContentResolver, turning cursor columns into model objects and model fields into
 * ContentValues. Each reader queries one DatabaseConstants URI, walks the cursor from its first
 * row, builds one model per row and closes the cursor in a finally block. Inserting writers report
 * success as 1 and failure as 0. Bookmarks also carry a display_order: addBookmark inserts with
 * the row count plus one and then calls updateDisplayOrderForNewlyAdded to rewrite the last row's
 * order. dumpDatabasetoAppMemory copies a bundled raw resource to the app's database path on a
 * background thread when no file exists there yet.
 */
package com.elbeno.arm.datahandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.elbeno.arm.R;
import com.elbeno.arm.model.Bookmark;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.model.Gate;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.model.RefuelPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class specifies simple APIs to access the database for certain operations
 * like Insert,Delete,Update in some tables
 * 
 */
public class DatabaseManager {
	/**
	 * The only state of the class; every resolver call, the raw resource lookup and the database
	 * path all go through this context.
	 */
	private Context mContext = null;

	/**
	 * The context is stored as given, so every later call depends on it being usable.
	 */
	public DatabaseManager(final Context context) {
		this.mContext = context;
	}

	/**
	 * Get all Refuel Points
	 * 
	 * @return List<RefuelPoint>
	 */
	public List<RefuelPoint> getRefuelPoints() {
		// Stays null unless the query returns a row, so an empty table gives callers null rather
		// than an empty list.
		List<RefuelPoint> refuelPoints = null;
		Cursor cursor = null;
		try {
			// A null projection asks for every column; each field below is looked up by column
			// name, so the order of columns in the table does not matter.
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_REFULE_POINTS, null, null, null, null);
			// moveToFirst is false for an empty cursor, which skips the whole loop and leaves the
			// result null.
			if (cursor.moveToFirst()) {

				if (refuelPoints == null) {
					refuelPoints = new ArrayList<RefuelPoint>();
				}

				// A do-while is used because moveToFirst has already placed the cursor on the
				// first row, which must be read before moveToNext advances.
				do {
					final RefuelPoint mrefuelPoint = new RefuelPoint();
					mrefuelPoint.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					mrefuelPoint
							.setName(cursor.getString(cursor
									.getColumnIndex("name")));
					mrefuelPoint
							.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
					mrefuelPoint
							.setXCoord(cursor.getDouble(cursor
									.getColumnIndex("x_coord")));
					mrefuelPoint
							.setYCoord(cursor.getDouble(cursor
									.getColumnIndex("y_coord")));
					mrefuelPoint
							.setStreet(cursor.getString(cursor
									.getColumnIndex("street")));
					mrefuelPoint
							.setCity(cursor.getString(cursor
									.getColumnIndex("city")));
					mrefuelPoint
							.setPostcode(cursor.getInt(cursor
									.getColumnIndex("postcode")));
					refuelPoints.add(mrefuelPoint);

				} while (cursor.moveToNext());
			}
		} finally {
			// Closing in finally releases the cursor even when a getter throws part way through a
			// row.
			if (cursor != null) {
				cursor.close();
			}
		}
		return refuelPoints;
	}

	/**
	 * Add single refuel data into database
	 * 
	 * @param refuelPoint
	 *            : refuel point to be added
	 * @return 1 : success , 0 : fail
	 */
	public int addRefuelPoint(RefuelPoint refuelPoint) {
		// The keys match the columns read back in getRefuelPoints; _id is not put, so the id held
		// by the object is never written.
		ContentValues mValues = new ContentValues();
		mValues.put("name", refuelPoint.getName());
		mValues.put("description",
				refuelPoint.getDescription());
		mValues.put("x_coord",
				refuelPoint.getXCoord());
		mValues.put("y_coord",
				refuelPoint.getYCoord());
		mValues.put("street", refuelPoint.getStreet());
		mValues.put("city", refuelPoint.getCity());
		mValues.put("postcode",
				refuelPoint.getPostcode());
		// insert returns the new row's Uri, or null when nothing was inserted, and that is mapped
		// to 1 or 0.
		return (mContext.getContentResolver().insert(
				DatabaseConstants.URI_REFULE_POINTS, mValues) != null) ? 1 : 0;
	}

	// insert all refuel points items
	public int addRefuelPoints(ArrayList<RefuelPoint> refuelPoints) {
		int mRowCount = 0;
		// insert rows one by one
		for (int i = 0; i < refuelPoints.size(); i++) {
			// Each pass overwrites the count, so the result is only the outcome of the last
			// insert: three points where the middle one fails still return 1, and an empty list
			// returns 0.
			mRowCount = addRefuelPoint(refuelPoints.get(i));
		}
		return mRowCount;

	}

	/**
	 * Same walk as getRefuelPoints over the facility URI, returning null when the table is empty
	 * and otherwise one Facility per row with every column copied.
	 */
	public ArrayList<Facility> getFacilities() {
		Cursor cursor = null;
		ArrayList<Facility> facilities = null;
		try {

			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_FACILITY, null, null, null, null);
			if (cursor.moveToFirst()) {

				// The list could only be created if the cursor is not empty
				if (facilities == null) {
					facilities = new ArrayList<Facility>();
				}

				do {
					final Facility facility = new Facility();
					facility.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					facility.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					facility.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));

					facility.setFacilityName(cursor.getString(cursor
							.getColumnIndex("fac_name")));
					facility.setTSC(cursor.getString(cursor
							.getColumnIndex("tsc")));
					facility.setTSCDSN(cursor.getString(cursor
							.getColumnIndex("tsc_dsn")));
					facility.setTSCCIV(cursor.getString(cursor
							.getColumnIndex("tsc_civ")));
					facility.setUSAGURL(cursor.getString(cursor
							.getColumnIndex("usag_url")));
					facility.setHQ(cursor.getString(cursor
							.getColumnIndex("hq")));

					facility.setShapeLeng(cursor.getDouble(cursor
							.getColumnIndex("shape_leng")));
					facility.setShapeArea(cursor.getDouble(cursor
							.getColumnIndex("shape_area")));

					facility.setUSAG(cursor.getString(cursor
							.getColumnIndex("usag")));
					facility.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					facility.setXCoord(cursor
							.getDouble(cursor
									.getColumnIndex("x_coord")));
					facility.setYCoord(cursor
							.getDouble(cursor
									.getColumnIndex("y_coord")));
					facility.setPolygonOuterCoord(cursor.getString(cursor
							.getColumnIndex("polygon_outer_coord")));
					facility.setPolygonInnerCoord(cursor.getString(cursor
							.getColumnIndex("polygon_inner_coord")));
					facilities.add(facility);
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return facilities;
	}

	/**
	 * its used to get limited column information for refuel points data
	 * 
	 * @param id
	 *            : refuel point id
	 * @return Refuel Point data
	 */
	public List<RefuelPoint> getRefuelPointInfo(final long id) {
		Cursor cursor = null;
		List<RefuelPoint> refueldata = null;
		try {
			// Only five columns are fetched, so the returned point has no name, description or
			// postcode set.
			final String[] projection = new String[] {
					"_id",
					"street",
					"city",
					"x_coord",
					"y_coord" };

			// The id is bound to the ? placeholder as a string instead of being pasted into the
			// selection text.
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_REFULE_POINTS, projection,
					"_id=?",
					new String[] { String.valueOf(id) }, null);
			if (cursor.moveToFirst()) {
				// At most one point is returned, built from the first matching row; with no match
				// the result stays null.
				refueldata = new ArrayList<RefuelPoint>(1);
				final RefuelPoint mrefuelPoint = new RefuelPoint();
				mrefuelPoint.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				mrefuelPoint
						.setStreet(cursor.getString(cursor
								.getColumnIndex("street")));
				mrefuelPoint
						.setCity(cursor.getString(cursor
								.getColumnIndex("city")));
				mrefuelPoint
						.setXCoord(cursor.getDouble(cursor
								.getColumnIndex("x_coord")));
				mrefuelPoint
						.setYCoord(cursor.getDouble(cursor
								.getColumnIndex("y_coord")));
				refueldata.add(mrefuelPoint);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return refueldata;
	}

	/**
	 * Add single Facility type of data into database
	 * 
	 * @param facility
	 *            : facility to be added
	 * @return 1 : success , 0 : fail
	 */
	public int addFacility(Facility facility) {
		// Fills the same columns getFacilities reads, leaving out _id.
		ContentValues mValues = new ContentValues();
		mValues.put("name", facility.getName());
		mValues.put("description",
				facility.getDescription());
		mValues.put("fac_name",
				facility.getFacilityName());
		mValues.put("tsc", facility.getTsc());
		mValues.put("tsc_dsn", facility.getTSCDSN());
		mValues.put("tsc_civ", facility.getTSCCIV());
		mValues.put("usag_url", facility.getUSAGURL());
		mValues.put("hq", facility.getHQ());
		mValues.put("shape_leng", facility.getShapeLeng());
		mValues.put("shape_area", facility.getShapeArea());
		mValues.put("usag", facility.getUSAG());
		mValues.put("x_coord",
				facility.getXCoord());
		mValues.put("y_coord",
				facility.getYCoord());
		mValues.put("polygon_outer_coord",
				facility.getPolygonOuterCoord());
		mValues.put("polygon_inner_coord",
				facility.getPolygonInnerCoord());
		return (mContext.getContentResolver().insert(
				DatabaseConstants.URI_FACILITY, mValues) != null) ? 1 : 0;
	}

	// insert all facilities items
	public int addFacilities(ArrayList<Facility> facilitys) {
		int mRowCount = 0;
		// insert rows one by one
		for (int i = 0; i < facilitys.size(); i++) {
			// As in addRefuelPoints, only the last insert's 1 or 0 is returned, and 0 for an empty
			// list.
			mRowCount = addFacility(facilitys.get(i));
		}
		return mRowCount;
	}

	/**
	 * Get all gates and its coordinate
	 * 
	 * @return List<Gate>
	 */
	public List<Gate> getGates() {
		// Null for an empty gate table; otherwise one Gate per row in the provider's order.
		List<Gate> gates = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_GATES, null, null, null, null);
			if (cursor.moveToFirst()) {

				if (gates == null) {
					gates = new ArrayList<Gate>();
				}

				do {
					final Gate mgate = new Gate();
					mgate.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					mgate.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					mgate.setDescription(cursor
							.getString(cursor
									.getColumnIndex("description")));
					mgate.setXCoord(cursor
							.getDouble(cursor
									.getColumnIndex("x_coord")));
					mgate.setYCoord(cursor
							.getDouble(cursor
									.getColumnIndex("y_coord")));
					mgate.setFacilityName(cursor.getString(cursor
							.getColumnIndex("fac_name")));
					mgate.setGateName(cursor.getString(cursor
							.getColumnIndex("gate_name")));
					gates.add(mgate);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return gates;
	}

	/**
	 * Get an specific gate details and its coordinate
	 * @param id
	 * 
	 */
	public Gate getGate(long id) {
		Gate gate = null;
		Cursor cursor = null;
		try {
			// The long id becomes the selection argument through string concatenation.
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_GATES, null, "_id =?",
					new String[] { id + "" }, null);
			if (cursor.moveToFirst()) {
				// A Gate is only created when a row matches, so an unknown id returns null.
				gate = new Gate();
				gate.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				gate.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				gate.setDescription(cursor.getString(cursor
								.getColumnIndex("description")));
				gate.setXCoord(cursor.getDouble(cursor
						.getColumnIndex("x_coord")));
				gate.setYCoord(cursor.getDouble(cursor
						.getColumnIndex("y_coord")));
				gate.setFacilityName(cursor.getString(cursor
						.getColumnIndex("fac_name")));
				gate.setGateName(cursor.getString(cursor
						.getColumnIndex("gate_name")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return gate;
	}

	/**
	 * Add single gate into database
	 * 
	 * @param gate
	 *            : gate to be added
	 * @return 1 : success , 0 : fail
	 */
	public int addGate(Gate gate) {
		// Writes the same six columns getGates reads; the insert result maps to 1 or 0.
		ContentValues mValues = new ContentValues();
		mValues.put("name", gate.getName());
		mValues.put("description",
				gate.getDescription());
		mValues.put("x_coord", gate.getXcoord());
		mValues.put("y_coord", gate.getYcoord());
		mValues.put("fac_name", gate.getFacilityName());
		mValues.put("gate_name", gate.getGateName());
		return (mContext.getContentResolver().insert(
				DatabaseConstants.URI_GATES, mValues) != null) ? 1 : 0;
	}

	// insert all gates
	public int addGates(ArrayList<Gate> gates) {
		int mRowCount = 0;
		// insert rows one by one
		for (int i = 0; i < gates.size(); i++) {
			mRowCount = addGate(gates.get(i));
		}
		return mRowCount;
	}

	/**
	 * Get all bookmarks and its coordinate
	 * 
	 * @return List<Bookmark>
	 */
	public List<Bookmark> getAllBookmark() {
		// Built like the other readers, but _id and poi_id are not read, and the description comes
		// from the details column.
		List<Bookmark> bookmarks = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_BOOKMARKS, null, null, null, null);
			if (cursor.moveToFirst()) {

				if (bookmarks == null)
					bookmarks = new ArrayList<Bookmark>();

				do {
					final Bookmark mbookmark = new Bookmark();
					mbookmark.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					mbookmark.setDescription(cursor.getString(cursor
							.getColumnIndex("details")));
					mbookmark
							.setXCoord(cursor.getDouble(cursor
									.getColumnIndex("x_coord")));
					mbookmark
							.setYCoord(cursor.getDouble(cursor
									.getColumnIndex("y_coord")));
					mbookmark
							.setDisplayOrder(cursor.getInt(cursor
									.getColumnIndex("display_order")));
					mbookmark
							.setBookmarkType(cursor.getInt(cursor
									.getColumnIndex("bookmark_type")));
					bookmarks.add(mbookmark);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * add bookmark
	 * 
	 * @param bookmark
	 * @return 1 : success , 0 : fail
	 */
	public int addBookmark(Bookmark bookmark) {
		Cursor cursor = null;
		int bookMarkCount;

		try {
			// A count(*) projection returns one row whose first column is the number of bookmarks.
			final String[] mProjection = new String[] { "count(*)" };
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_BOOKMARKS, mProjection, null, null,
					null);
			// If that count row is missing, the method returns 0 before any insert.
			if (!cursor.moveToFirst()) {
				return 0;
			}

			bookMarkCount = cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ContentValues mValues = new ContentValues();

		// The description is rewritten only when it holds no ", " yet: "Main St\nTown" becomes
		// "Main St, Town", or without a newline "A,B" becomes "A, B", while "A, B,C" stays
		// unchanged. The change is made on the passed object itself.
		if (!bookmark.getDescription().contains(", ")) {
			if (bookmark.getDescription().contains("\n")) {
				bookmark.setDescription(bookmark.getDescription().replace("\n",
						", "));
			} else if (bookmark.getDescription().contains(",")) {
				bookmark.setDescription(bookmark.getDescription().replace(",",
						", "));
			}
		}
		mValues.put("name", bookmark.getName());
		mValues.put("details", bookmark.getDescription());
		// The bookmark's id is stored as poi_id; getBookmark reads this column back into
		// POIData.setPOIId.
		mValues.put("poi_id", bookmark.getId());
		mValues.put("x_coord",
				bookmark.getXcoord());
		mValues.put("y_coord",
				bookmark.getYcoord());
		// The new row is inserted with the row count plus one, e.g. 4 existing bookmarks give
		// display_order 5, so the orders stay 1..n as the reordering and renumbering expect.
		mValues.put("display_order", ++bookMarkCount);
		mValues.put("bookmark_type",
				bookmark.getBookmarkType());
		if (mContext.getContentResolver().insert(
				DatabaseConstants.URI_BOOKMARKS, mValues) != null) {
			// Runs only after a successful insert, so a failed insert leaves every display_order
			// untouched.
			updateDisplayOrderForNewlyAdded();
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * set the display order of the newly added entry to its position, the row count
	 */
	private void updateDisplayOrderForNewlyAdded() {
		Cursor cursor = null;
		try {
			// get the last id entry from the database table
			String[] projection = new String[] { "_id" };
			// No sort order is passed, so the row treated as newest is whichever row the provider
			// returns last.
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_BOOKMARKS, projection, null, null,
					null);
			// With no rows nothing is updated. Otherwise the last row's display_order is set to
			// the row count, e.g. the 5th bookmark gets display_order 5 whatever its _id.
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				int lastUpdatedId = cursor.getInt(cursor
						.getColumnIndex("_id"));

				int newDispOrderForLast = cursor.getCount();
				ContentValues values = new ContentValues();
				values.put("display_order",
						newDispOrderForLast);
				mContext.getContentResolver().update(
						DatabaseConstants.URI_BOOKMARKS, values,
						"_id =  ?",
						new String[] { String.valueOf(lastUpdatedId) });
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * used to dump database to app memory
	 */
	public void dumpDatabasetoAppMemory() {

		// copy data from raw folder to application memory
		new AsyncTask<Void, Void, Void>() {
			// doInBackground runs on the thread pool executor, so the call returns at once and the
			// copy may still be running when the caller goes on.
			@Override
			protected Void doInBackground(Void... params) {
				// The file DatabaseHelper opens. The existence check makes the copy happen only on
				// the first run.
				File dataBaseFileInternal = mContext.getDatabasePath(DatabaseConstants.DATABASE_NAME);
				// create the database if not already created
				if (!dataBaseFileInternal.exists()) {
					// On a first run the databases directory may not exist, and FileOutputStream
					// cannot create a file in a missing directory.
					File parent = dataBaseFileInternal.getParentFile();
					// create the parent directory if not already created
					if (!parent.exists()) {
						parent.mkdirs();
					}
					// open the database file from input stream and write to
					// database file in internal storage
					InputStream mInput = null;
					ByteArrayOutputStream mByteOutput = null;
					FileOutputStream mOutput = null;
					try {
						mInput = mContext
								.getResources()
								.openRawResource(
										R.raw.new_itam);
						// The resource is read in 2048-byte chunks into memory; read returns -1 at
						// the end, which stops the loop, and only then is the whole buffer written
						// in one go.
						byte[] buffer = new byte[2048];

						// read the file from input
						mByteOutput = new ByteArrayOutputStream();
						int size = mInput.read(buffer, 0, 2048);
						while (size >= 0) {
							mByteOutput.write(buffer, 0, size);
							size = mInput.read(buffer, 0, 2048);
						}

						// write to database file
						mOutput = new FileOutputStream(dataBaseFileInternal);
						mOutput.write(mByteOutput.toByteArray());
						mOutput.flush();
					} catch (IOException e) {
						// delete the partially created database
						if (dataBaseFileInternal.exists()) {
							dataBaseFileInternal.delete();
						}
					} finally {
						// Each stream is closed in its own try so that one failing close does not
						// stop the others from being closed.
						if (mInput != null)
							try {
								mInput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (mByteOutput != null)
							try {
								mByteOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (mOutput != null)
							try {
								mOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
				return null;
			}

			// Nothing is done after the copy beyond the base call.
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * to delete particular DB entry
	 * 
	 * @param id id of the bookmark to delete
	 * @return number of deleted rows
	 */
	public int deleteBookmark(int id) {
		// The remaining rows keep their display_order here, so deleting order 2 out of 1..4 leaves
		// 1, 3 and 4. The return value is the number of rows the provider deleted, 0 for an
		// unknown id.
		return mContext.getContentResolver().delete(
				DatabaseConstants.URI_BOOKMARKS,
				"_id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * add recent data into database if not already present
	 * 
	 * @param model
	 *            : POI Data to be added
	 */
	public void addRecent(POIData model) {
		Cursor recentCursor = null;
		try {
			// A null model does nothing.
			if (model != null) {
				recentCursor = mContext.getContentResolver().query(
						DatabaseConstants.URI_RECENTS,
						new String[] { "name" },
						"name = ? ",
						new String[] { model.getName() }, null);
				// Duplicates are checked by name alone: an existing recent with the same name
				// blocks the insert even if its coordinates differ.
				if (!recentCursor.moveToFirst()
						|| recentCursor.getCount() < 1) {
					ContentValues mValues = new ContentValues();
					mValues.put("name", model.getName());
					// poi_id and recent_type are stored as text; latitude goes to x_coord and
					// longitude to y_coord.
					mValues.put("poi_id",
							String.valueOf(model.getPOIId()));
					mValues.put("recent_type",
							String.valueOf(model.getPOIType()));
					mValues.put("x_coord",
							model.getLatitude());
					mValues.put("y_coord",
							model.getLongitude());
					mContext.getContentResolver().insert(
							DatabaseConstants.URI_RECENTS, mValues);
				}
			}
		} finally {
			if (recentCursor != null) {
				recentCursor.close();
			}
		}
	}

	/**
	 * clear all the recent data
	 */
	public int clearRecentData() {
		// Deletes every recent row with no selection and returns how many were removed.
		return mContext.getContentResolver().delete(
				DatabaseConstants.URI_RECENTS, null, null);
	}

	/**
	 * add a start/destination pair as recent data into database if not
	 * already present
	 * 
	 * @param startModel
	 *            : start POI Data
	 * @param destModel
	 *            : destination POI Data
	 */
	public void addRecent(POIData startModel, POIData destModel) {
		Cursor recentCursor = null;
		try {
			if (startModel != null && destModel != null) {
				// A pair is keyed by both names joined with " , ", so "Gate A , Gym" is a
				// different entry from "Gym , Gate A". Both models must be non-null or nothing
				// happens.
				recentCursor = mContext.getContentResolver().query(
						DatabaseConstants.URI_RECENTS,
						new String[] { "name" },
						"name = ? ",
						new String[] { startModel.getName() + " , "
								+ destModel.getName() }, null);
				if (!recentCursor.moveToFirst()
						|| recentCursor.getCount() < 1) {
					ContentValues mValues = new ContentValues();
					mValues.put("name",
							startModel.getName() + " , " + destModel.getName());
					mValues.put(
							"poi_id",
							String.valueOf(startModel.getPOIId()) + " , "
									+ String.valueOf(destModel.getPOIId()));
					mValues.put(
							"recent_type",
							String.valueOf(startModel.getPOIType()) + " , "
									+ String.valueOf(destModel.getPOIType()));
					// Each column holds both values joined the same way, for example latitudes 1.5
					// and 2.5 are stored as the text "1.5 , 2.5".
					mValues.put("x_coord",
							startModel.getLatitude() + " , "
									+ destModel.getLatitude());
					mValues.put("y_coord",
							startModel.getLongitude() + " , "
									+ destModel.getLongitude());
					mContext.getContentResolver().insert(
							DatabaseConstants.URI_RECENTS, mValues);
				}
			}
		} finally {
			if (recentCursor != null) {
				recentCursor.close();
			}
		}
	}

	/**
	 * get the Bookmark with the given id
	 * 
	 * @return POIData
	 */
	public POIData getBookmark(int id) {
		Cursor bkCursor = null;
		POIData poiData = null;
		try {
			// Looks up one bookmark by its row _id and converts it to POIData; null when no row
			// matches.
			bkCursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_BOOKMARKS, null,
					"_id = ? ",
					new String[] { String.valueOf(id) }, null);
			if (bkCursor.moveToFirst()) {
				poiData = new POIData();
				// bookmark_type becomes the POI type, and x_coord and y_coord become latitude and
				// longitude.
				int bkType = bkCursor.getInt(bkCursor
						.getColumnIndex("bookmark_type"));
				poiData.setPOIType(bkType);
				poiData.setLatitude(bkCursor.getDouble(bkCursor
						.getColumnIndex("x_coord")));
				poiData.setLongitude(bkCursor.getDouble(bkCursor
						.getColumnIndex("y_coord")));
				// The POI name is taken from the details column, not from the bookmark's name.
				poiData.setName(bkCursor.getString(bkCursor
						.getColumnIndex("details")));
				poiData.setPOIId(bkCursor.getLong(bkCursor
						.getColumnIndex("poi_id")));
			}
		} finally {
			if (bkCursor != null) {
				bkCursor.close();
			}
		}
		return poiData;

	}

	/**
	 * Get an specific facility details 
	 * @param name : Facility Name
	 * 
	 */
	public Facility getFacility(String name) {
		Facility facility = null;
		Cursor cursor = null;
		try {
			// Matches on fac_name and copies every column of the first matching row; null when
			// nothing matches.
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_FACILITY, null,
					"fac_name = ?",
					new String[] { name }, null);

			if ((cursor != null) && !cursor.isClosed() && cursor.getCount() > 0) {

				if (cursor.moveToFirst()) {
					facility = new Facility();
					facility.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					facility.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					facility.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));

					facility.setFacilityName(cursor.getString(cursor
									.getColumnIndex("fac_name")));
					facility.setTSC(cursor.getString(cursor
							.getColumnIndex("tsc")));
					facility.setTSCDSN(cursor.getString(cursor
							.getColumnIndex("tsc_dsn")));
					facility.setTSCCIV(cursor.getString(cursor
							.getColumnIndex("tsc_civ")));
					facility.setUSAGURL(cursor.getString(cursor
							.getColumnIndex("usag_url")));
					facility.setHQ(cursor.getString(cursor
							.getColumnIndex("hq")));

					facility.setShapeLeng(cursor
							.getDouble(cursor
									.getColumnIndex("shape_leng")));
					facility.setShapeArea(cursor
							.getDouble(cursor
									.getColumnIndex("shape_area")));

					facility.setUSAG(cursor.getString(cursor
							.getColumnIndex("usag")));

					facility.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					facility.setXCoord(cursor
							.getDouble(cursor
									.getColumnIndex("x_coord")));
					facility.setYCoord(cursor
							.getDouble(cursor
									.getColumnIndex("y_coord")));
					facility.setPolygonOuterCoord(cursor.getString(cursor
									.getColumnIndex("polygon_outer_coord")));
					facility.setPolygonInnerCoord(cursor.getString(cursor
									.getColumnIndex("polygon_inner_coord")));

				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return facility;
	}

	/** 
	 * get an specific facility ID by it's name
	 * @param facilityName
	 * @return id 
	 */
	public long getFacilityId(String facilityName) {

		// default id when no facility matches
		long id = 1;

		// A null name skips the query and returns the default 1; so does a name with no match.
		if (facilityName != null) {
			String[] projection = new String[] { "_id" };
			Cursor cursor = mContext.getContentResolver()
					.query(DatabaseConstants.URI_FACILITY, projection,
							"fac_name = ?",
							new String[] { facilityName }, null);
			// With several rows sharing the name, the first row's _id is used.
			if ((cursor != null) && !cursor.isClosed() && cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getLong(cursor
						.getColumnIndex("_id"));
			}
			// The cursor is closed here rather than in a finally block.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * check if name of bookmark exist
	 * 
	 * @param bookmarkname -bookmark name
	 * @param x -latitude
	 * @param y -longitude
	 * @return name
	 */
	public String getBookmarkCheckDuplicate(String bookmarkname, double x,
			double y) {
		// Scans every bookmark and returns the stored name of the first one whose name matches
		// ignoring case, or whose x and y both equal the given values exactly; returns null
		// otherwise. For example "home" matches a stored "Home" and returns "Home".
		String name = null;
		double bookX;
		double bookY;
		Cursor cursor = null;
		try {
			String[] projection = new String[] { "name",
					"x_coord",
					"y_coord" };
			cursor = mContext.getContentResolver().query(
					DatabaseConstants.URI_BOOKMARKS, projection, null, null,
					null);
			if ((cursor != null) && !cursor.isClosed() && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						name = cursor.getString(cursor
								.getColumnIndex("name"));
						bookX = cursor
								.getDouble(cursor
										.getColumnIndex("x_coord"));
						bookY = cursor
								.getDouble(cursor
										.getColumnIndex("y_coord"));
						// Coordinates are compared with ==, so 1.0000001 and 1.0 count as
						// different places.
						if (name
								.equalsIgnoreCase(bookmarkname)
								|| (bookX == x && bookY == y)) {
							return name;
						}
						// Resetting the name after each non-matching row makes the method return
						// null once the loop runs out.
						name = null;
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	/**
	 * get the sorted display order ascending order
	 * 
	 * @return Integer[] all display order in ascending form
	 */
	public Integer[] getSortedDisplayOrder() {
		// Returns every display_order value sorted ascending by the query, for example {1, 2, 4}
		// after the bookmark with order 3 was deleted.
		Cursor cursor = null;
		Integer[] displayOrder;
		try {
			cursor = mContext
					.getContentResolver()
					.query(DatabaseConstants.URI_BOOKMARKS,
							new String[] { "display_order" },
							null, null,
							"display_order");
			// The array is sized from the row count, so an empty table gives a zero-length array
			// rather than null.
			displayOrder = new Integer[cursor.getCount()];
			if ((cursor != null) && !cursor.isClosed() && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						// The cursor position, 0-based, is the array index, so the array keeps the
						// sorted order of the query.
						displayOrder[cursor.getPosition()] = cursor
								.getInt(cursor
										.getColumnIndex("display_order"));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return displayOrder;
	}
}
