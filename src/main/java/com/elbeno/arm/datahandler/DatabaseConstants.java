/*
 * Names shared by the SQLite schema and the content provider: the database file name and version,
 * table and column names, content URIs built from one authority, and the integer codes the URI
 * matcher returns for each path. DatabaseHelper builds its CREATE statements from the table and
 * column strings. The provider registers each table path under AUTHORITY with the matching
 * DBContentType code, then maps codes back to table names when it handles a request.
 */
package com.elbeno.arm.datahandler;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DatabaseConstants {
	
	public static final String STR_CONTENT = "content://";
	/**
	 * Each content URI below joins the prefix, this authority, a slash and a table name. AUTHORITY
	 * must therefore equal the authority the provider is registered under, or those URIs do not
	 * reach it.
	 */
	public static final String AUTHORITY = "com.elbeno.itam.provider";
	
	public static final String OLD_DATABASE_NAME = "itam.sqlitelite";
	public static final String DATABASE_NAME = "new_itam.sqlitelite";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
	 * makes DatabaseHelper.onUpgrade run with the stored value as oldVersion. Setting it below the
	 * stored value makes opening fail, because the default downgrade handling throws.
	 */
	public static final int DATABASE_VERSION = 7;
	
	
	public static final String APP_DATABASE_PATH ="data/data/com.elbeno.arm/databases";
	/**
	 * Evaluated once, when the class is first loaded, from the external storage root; a root of
	 * /sdcard gives /sdcard/ARM Mobile, with the space kept in the folder name.
	 */
	public static final String EXTERNAL_DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "ARM Mobile" ;
	
	/**
	 * Every table DatabaseHelper creates uses this as its autoincrement primary key.
	 */
	public static final String ID = "_id";
	
	public static final String GATES    		 	 = "gates";
	public static final String REFUEL_POINTS	 	 = "refuel_points";
	public static final String PRODUCTS 		 	 = "products";
	public static final String SUB_PRODUCTS 	 	 = "sub_products";
	public static final String PRODUCT_CATEGORY 	 = "product_category";
	public static final String PRODUCT_SUBCATEGORY  = "product_subcategory";
	public static final String FACILITY 	 	 	 = "facility";
	public static final String BOOKMARKS 	 		 = "bookmarks";
	public static final String RECENT 	 		 = "recent";
	public static final String SHOPPING_CART 		 = "shopping_cart";
	public static final String FACILITY_GATES 		 = "facility_gates";
	
	/**
	 * A column of the products table, not a table, so it has no URI and no content type.
	 */
	public static final String HASSUB_PRODUCTS	 	 = "hassub_products";
	
	//Content Uri
	public static final Uri URI_GATES    		   	 = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + GATES);
	public static final Uri URI_REFULE_POINTS       = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + REFUEL_POINTS);
	public static final Uri URI_PRODUCT  		   = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + PRODUCTS);
	public static final Uri URI_SUB_PRODUCTS   	   = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + SUB_PRODUCTS);
	public static final Uri URI_PRODUCT_CATEGORY    = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + PRODUCT_CATEGORY);
	public static final Uri URI_PRODUCT_SUBCATEGORY = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + PRODUCT_SUBCATEGORY);
	public static final Uri URI_FACILITY 	   	 	 = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + FACILITY);
	public static final Uri URI_BOOKMARKS 	   	 	 = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + BOOKMARKS);
	public static final Uri URI_RECENTS 	   	 	 = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + RECENT);
	public static final Uri URI_SHOPPING_CART 	   	 	 = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + SHOPPING_CART);
	/**
	 * No facility_gates table is ever created; the provider's query answers this URI by merging
	 * facility rows and gates rows.
	 */
	public static final Uri URI_FACILITY_GATES 		 = Uri.parse(STR_CONTENT+ AUTHORITY +"/" + FACILITY_GATES);
	
	/**
	 * These are the codes UriMatcher returns for each registered path, so they only need to differ
	 * from each other and from UriMatcher.NO_MATCH (-1). Table codes run from 0x1000 to 0x1009,
	 * while the combined facility-gates path sits apart at 0x2001 and is never mapped to a table
	 * name.
	 */
	public interface DBContentType {
		
		int GATES    		    	  = 0x1000;
		int REFUEL_POINTS	   	  = 0x1001;
		int PRODUCTS 		      	  = 0x1002;
		int SUB_PRODUCTS 	      	  = 0x1003;
		int PRODUCT_CATEGORY 	  = 0x1004;
		int PRODUCT_SUBCATEGORY   = 0x1005;
		int FACILITY 	 	  	  = 0x1006;
		int BOOKMARKS 	 				  = 0x1007;
		int RECENT 	 				  = 0x1008;
		int SHOPPING_CART			  = 0x1009;
		
		int FACILITY_GATES    		  = 0x2001;
		
	}
	
	//-------------------------------------------------------------
	//Gates Table
	//------------------------------------------------------------
	public static final String NAME 			    = "name";
	/**
	 * Column names are shared across tables whatever the section headings say: name, x_coord and
	 * y_coord are also columns of refuel_points, facility, bookmarks and recent.
	 */
	public static final String DESCRIPTION 		= "description";
	public static final String X_COORD 			= "x_coord";
	public static final String Y_COORD 			= "y_coord";
	public static final String FAC_NAME 		    = "fac_name";
	public static final String GATE_NAME 		= "gate_name";
	
	
	//-------------------------------------------------------------
	//Refuel points Table
	//------------------------------------------------------------
	public static final String STREET 			    = "street";
	public static final String CITY 		        = "city";
	public static final String POSTCODE 		    = "postcode";
	
	
	//-------------------------------------------------------------
	//Product Table
	//------------------------------------------------------------
	public static final String DISPLAY_ORDER 		= "display_order";
	public static final String SUBCATEGORY 		    = "subcategory";
	public static final String TITLE 			    = "title";
	public static final String PRODUCT        	    = "product";
	/**
	 * category is an INTEGER column in product_subcategory but a TEXT column in shopping_cart.
	 */
	public static final String CATEGORY 	        = "category";
	public static final String DETAILS 	        = "details";
	public static final String QUANTITY 	        = "quantity";
	
	//-------------------------------------------------------------
	//Facility Table
	//------------------------------------------------------------
	public static final String TSC 	            = "tsc";
	public static final String TSC_DSN 	        = "tsc_dsn";
	public static final String TSC_CIV 	        = "tsc_civ";
	public static final String USAG_URL 	        = "usag_url";
	public static final String HQ 	            = "hq";
	public static final String SHAPE_LENG 	    = "shape_leng";
	public static final String SHAPE_AREA 	    = "shape_area";
	public static final String USAG 	        	= "usag";
	public static final String POLYGON_OUTER_COORD = "polygon_outer_coord";
	public static final String POLYGON_INNER_COORD = "polygon_inner_coord";

	//-------------------------------------------------------------
	//Bookmark/Recent Table
	//------------------------------------------------------------
	public static final String POI_ID 	        = "poi_id";
	public static final String BOOKMARK_TYPE 	= "bookmark_type";
	public static final String RECENT_TYPE 	= "recent_type";


}
