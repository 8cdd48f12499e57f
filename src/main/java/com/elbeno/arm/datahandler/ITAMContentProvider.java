/*
 * Exposes the SQLite tables through a content provider under AUTHORITY. A static UriMatcher maps
 * each table path to a DBContentType code, and getTableName maps that code back to a table name.
 * insert, update, delete and query pass the name and the caller's arguments to the database from
 * DatabaseHelper, and notify observers of the URI after writes. The facility_gates path has no
 * table, so query answers it by merging facility and gates results.
 */
package com.elbeno.arm.datahandler;

import static com.elbeno.arm.datahandler.DatabaseConstants.*;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class ITAMContentProvider extends ContentProvider {

	/**
	 * Only bare table paths are registered, so a URI with an extra segment, such as an appended
	 * row id, matches UriMatcher.NO_MATCH.
	 */
	private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private DatabaseHelper mDatabasehelper;

	static {
		mUriMatcher.addURI(AUTHORITY, GATES,
				DBContentType.GATES);
		mUriMatcher.addURI(AUTHORITY, REFUEL_POINTS,
				DBContentType.REFUEL_POINTS);
		mUriMatcher.addURI(AUTHORITY, PRODUCTS,
				DBContentType.PRODUCTS);
		mUriMatcher.addURI(AUTHORITY, SUB_PRODUCTS,
				DBContentType.SUB_PRODUCTS);
		mUriMatcher.addURI(AUTHORITY, PRODUCT_CATEGORY,
				DBContentType.PRODUCT_CATEGORY);
		mUriMatcher.addURI(AUTHORITY, PRODUCT_SUBCATEGORY,
				DBContentType.PRODUCT_SUBCATEGORY);
		mUriMatcher.addURI(AUTHORITY, FACILITY,
				DBContentType.FACILITY);
		mUriMatcher.addURI(AUTHORITY, BOOKMARKS,
				DBContentType.BOOKMARKS);
		mUriMatcher.addURI(AUTHORITY, RECENT,
				DBContentType.RECENT);
		mUriMatcher.addURI(AUTHORITY, SHOPPING_CART,
				DBContentType.SHOPPING_CART);
		mUriMatcher.addURI(AUTHORITY, FACILITY_GATES,
				DBContentType.FACILITY_GATES);
		
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the database. Tables are created or upgraded on the
		// first database access from one of the methods below.
		mDatabasehelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		SQLiteDatabase database = mDatabasehelper
				.getWritableDatabase();
		String tableName = getTableName(mUriMatcher.match(uri));
		// SQLiteDatabase.insert returns -1 when the row cannot be written; in that case no URI is
		// built and no change is announced.
		long _id = database.insert(tableName, null, values);
		Uri _uri = null;
		if (_id != -1) {

			_uri = ContentUris.withAppendedId(uri, _id);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return _uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		SQLiteDatabase database = mDatabasehelper
				.getWritableDatabase();
		String tableName = getTableName(mUriMatcher.match(uri));
		int count = database.update(tableName, values, selection, selectionArgs);
				
		// update notifies only when at least one row changed, whereas delete below notifies even
		// when its count is 0.
		if(count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database = mDatabasehelper
				.getWritableDatabase();
		String tableName = getTableName(mUriMatcher.match(uri));
		// A null selection deletes every row of the table.
		int count = database.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase database = mDatabasehelper
				.getReadableDatabase();

		String tableName = getTableName(mUriMatcher.match(uri));
		Cursor cursor;
		// The facility-gates URI is checked by exact equality before tableName is used, because
		// getTableName has no table for its code.
		if(uri.equals(DatabaseConstants.URI_FACILITY_GATES)) {
			cursor = getFacilityGates(database, projection, selection, selectionArgs, sortOrder); 
		} else {
			cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}
		
		// Registering the URI lets an observer of this cursor see changes that insert, update or
		// delete announce on the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	// Facilities and gates queried with the same arguments, returned as one cursor
	private Cursor getFacilityGates(SQLiteDatabase database, 
			String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		// Both queries take the same projection and selection, so these may name only columns that
		// both tables have. The merged cursor holds all facility rows first and then all gate
		// rows, and sortOrder orders each part separately.
		Cursor factilityCursor = database.query(FACILITY, projection, selection, selectionArgs, null, null, sortOrder);
		Cursor gateCursor = database.query(GATES, projection, selection, selectionArgs, null, null, sortOrder);

		// Like a plain query cursor, the returned cursor starts before its first row.
		return new MergeCursor(new Cursor[] { factilityCursor, gateCursor} );

	}

	/**
	 * Returns null for any code without a case, including UriMatcher.NO_MATCH and FACILITY_GATES.
	 */
	private String getTableName(int contentType) {
		String tableName = null;
		switch (contentType) {
		case DBContentType.GATES:
			tableName = GATES;
			break;
		case DBContentType.REFUEL_POINTS:
			tableName = REFUEL_POINTS;
			break;
		case DBContentType.PRODUCTS:
			tableName = PRODUCTS;
			break;
		case DBContentType.SUB_PRODUCTS:
			tableName = SUB_PRODUCTS;
			break;
		case DBContentType.PRODUCT_CATEGORY:
			tableName = PRODUCT_CATEGORY;
			break;
		case DBContentType.PRODUCT_SUBCATEGORY:
			tableName = PRODUCT_SUBCATEGORY;
			break;
		case DBContentType.FACILITY:
			tableName = FACILITY;
			break;
		case DBContentType.BOOKMARKS:
			tableName = BOOKMARKS;
			break;
		case DBContentType.RECENT:
			tableName = RECENT;
			break;
		case DBContentType.SHOPPING_CART:
			tableName = SHOPPING_CART;
			break;
		default:
		}
		return tableName;
	}

	/**
	 * Closes the helper, and with it any database the helper has open. The null check covers a
	 * call made before onCreate has built the helper.
	 */
	public synchronized void close() {
		if (mDatabasehelper != null) {
			mDatabasehelper.close();
		}
	}

}
