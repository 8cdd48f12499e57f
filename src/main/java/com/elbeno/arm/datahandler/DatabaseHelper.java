/*
 * Creates and upgrades the app's SQLite schema. onCreate runs one CREATE TABLE IF NOT EXISTS
 * statement per table, each built by a private method that appends column names from
 * DatabaseConstants followed by type suffixes. onUpgrade drops some tables and then reuses
 * onCreate. SQLiteOpenHelper decides which callback runs the first time a database is requested,
 * based on the version stored in DATABASE_NAME.
 */
package com.elbeno.arm.datahandler;

import static com.elbeno.arm.datahandler.DatabaseConstants.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private Context context;
	/**
	 * Because every statement uses IF NOT EXISTS, onCreate can run again on an existing database:
	 * tables already present keep their old columns and rows, and only missing tables are created.
	 */
	private static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ";
	private static final String OPEN_PARENTHESES = "(";
	/**
	 * Each plain suffix ends in a comma and space, while each *_END suffix closes the column list.
	 * A builder must therefore end with exactly one _END suffix; ending on a plain suffix leaves a
	 * trailing comma, and execSQL throws.
	 */
	public static final String DATA_INT_PK = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
	public static final String DATA_TEXT = " TEXT, ";
	public static final String DATA_TEXT_NOT_NULL = " TEXT NOT NULL, ";
	public static final String DATA_TEXT_END = " TEXT ); ";
	public static final String DATA_REAL = " REAL, ";
	public static final String DATA_REAL_END = " REAL ) ";
	public static final String DATA_INTEGER = " INTEGER, ";
	public static final String DATA_INTEGER_END = " INTEGER )";
	public static final String DATA_FLOAT= " FLOAT, ";
	/**
	 * SQLite accepts any type name. FLOAT gets REAL affinity, while LONG contains none of INT,
	 * CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so it gets NUMERIC affinity.
	 */
	public static final String DATA_LONG = " LONG, ";

	/**
	 * A null CursorFactory selects the default cursors. No database is opened here; opening waits
	 * for the first getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this inside a transaction, so if any statement throws, no table
		// from this pass is kept and the version is not recorded.
		db.execSQL(getCreateGatesTableQuery());
		db.execSQL(getCreateRefuelPointsTableQuery());
		db.execSQL(getCreateProductsTableQuery());
		db.execSQL(getCreateSubProductsTableQuery());
		db.execSQL(getCreateProductCategoryTableQuery());
		db.execSQL(getCreateProductSubcategoryTableQuery());
		db.execSQL(getCreateFacilityTableQuery());
		db.execSQL(getCreateBookmarksTableQuery());
		db.execSQL(getRecentTableQuery());
		db.execSQL(getShoppingCartTableQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For databases at version 5 or below, bookmarks and recent are dropped, losing their
		// rows, so that onCreate recreates them with the current columns; the other tables keep
		// their existing shape. From version 6, nothing is dropped, and onCreate only adds tables
		// that are missing.
		if(oldVersion <=5) {
			db.execSQL("DROP TABLE IF EXISTS " +BOOKMARKS);
			db.execSQL("DROP TABLE IF EXISTS " +RECENT);
		}
		onCreate(db);
	}
	
	private String getCreateGatesTableQuery() {
		// For example, this builds: CREATE TABLE IF NOT EXISTS gates(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, name TEXT, description TEXT, x_coord REAL, y_coord REAL, fac_name TEXT,
		// gate_name TEXT );
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(GATES).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(NAME).append(DATA_TEXT);
		query.append(DESCRIPTION).append(DATA_TEXT);
		query.append(X_COORD).append(DATA_REAL);
		query.append(Y_COORD).append(DATA_REAL);
		query.append(FAC_NAME).append(DATA_TEXT);
		query.append(GATE_NAME).append(DATA_TEXT_END);
		return query.toString();
	}
	private String getCreateRefuelPointsTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(REFUEL_POINTS).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(NAME).append(DATA_TEXT);
		query.append(DESCRIPTION).append(DATA_TEXT);
		query.append(X_COORD).append(DATA_REAL);
		query.append(Y_COORD).append(DATA_REAL);
		query.append(STREET).append(DATA_TEXT);
		query.append(CITY).append(DATA_TEXT);
		// postcode is the last column, so it takes DATA_INTEGER_END and is stored with INTEGER
		// affinity rather than as text.
		query.append(POSTCODE).append(DATA_INTEGER_END);
		return query.toString();
	}
	
	private String getCreateProductsTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(PRODUCTS).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(HASSUB_PRODUCTS).append(DATA_INTEGER);
		query.append(DISPLAY_ORDER).append(DATA_INTEGER);
		query.append(SUBCATEGORY).append(DATA_INTEGER);
		query.append(TITLE).append(DATA_TEXT_END);
		return query.toString();
	}
	
	private String getCreateSubProductsTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(SUB_PRODUCTS).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(DISPLAY_ORDER).append(DATA_INTEGER);
		query.append(PRODUCT).append(DATA_INTEGER);
		query.append(TITLE).append(DATA_TEXT_END);
		return query.toString();
	}
	
	private String getCreateProductCategoryTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(PRODUCT_CATEGORY).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(DISPLAY_ORDER).append(DATA_INTEGER);
		query.append(TITLE).append(DATA_TEXT_END);
		return query.toString();
	}
	
	private String getCreateProductSubcategoryTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(PRODUCT_SUBCATEGORY).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(DISPLAY_ORDER).append(DATA_INTEGER);
		query.append(CATEGORY).append(DATA_INTEGER);
		query.append(DETAILS).append(DATA_TEXT);
		query.append(TITLE).append(DATA_TEXT_END);
		return query.toString();
	}
	
	/**
	 * facility shares _id, name, description, fac_name, x_coord and y_coord with gates. These are
	 * the only columns a projection or selection can name for the merged facility-gates query.
	 */
	private String getCreateFacilityTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(FACILITY).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(NAME).append(DATA_TEXT);
		query.append(DESCRIPTION).append(DATA_TEXT);
		query.append(FAC_NAME).append(DATA_TEXT);
		query.append(TSC).append(DATA_TEXT);
		query.append(TSC_DSN).append(DATA_TEXT);
		query.append(TSC_CIV).append(DATA_TEXT);
		query.append(USAG_URL).append(DATA_TEXT);
		query.append(HQ).append(DATA_TEXT);
		query.append(SHAPE_LENG).append(DATA_REAL);
		query.append(SHAPE_AREA).append(DATA_REAL);
		query.append(USAG).append(DATA_TEXT);
		query.append(X_COORD).append(DATA_REAL);
		query.append(Y_COORD).append(DATA_REAL);
		query.append(POLYGON_OUTER_COORD).append(DATA_TEXT);
		query.append(POLYGON_INNER_COORD).append(DATA_TEXT_END);
		return query.toString();
	}
	
	private String getCreateBookmarksTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(BOOKMARKS).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		// With name NOT NULL, an insert that lacks a name fails inside SQLiteDatabase.insert, and
		// the provider then returns null.
		query.append(NAME).append(DATA_TEXT_NOT_NULL);
		query.append(POI_ID).append(DATA_LONG);
		query.append(DETAILS).append(DATA_TEXT);
		query.append(X_COORD).append(DATA_REAL);
		query.append(Y_COORD).append(DATA_REAL);
		query.append(DISPLAY_ORDER).append(DATA_INTEGER);
		query.append(BOOKMARK_TYPE).append(DATA_INTEGER_END);
		return query.toString();
	}
	
	private String getRecentTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(RECENT).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		query.append(NAME).append(DATA_TEXT_NOT_NULL);
		// Unlike bookmarks, recent declares poi_id and its type column as TEXT NOT NULL, so an
		// insert must supply name, poi_id and recent_type to succeed.
		query.append(POI_ID).append(DATA_TEXT_NOT_NULL);
		query.append(RECENT_TYPE).append(DATA_TEXT_NOT_NULL);
		query.append(X_COORD).append(DATA_REAL);
		// y_coord is the last column, so DATA_REAL_END closes the list.
		query.append(Y_COORD).append(DATA_REAL_END);
		return query.toString();
	}
	
	private String getShoppingCartTableQuery() {
		StringBuffer query = new StringBuffer(CREATE_QUERY) ; 
		query.append(SHOPPING_CART).append(OPEN_PARENTHESES);
		query.append(ID).append(DATA_INT_PK);
		// shopping_cart has no NOT NULL columns, so an insert with at least one of title, category
		// and quantity succeeds, and the others are left null.
		query.append(TITLE).append(DATA_TEXT);
		query.append(CATEGORY).append(DATA_TEXT);
		query.append(QUANTITY).append(DATA_INTEGER_END);
		return query.toString();
	}

	
}
