/*
 * Lists the sub-product items of one product category and keeps a shopping-basket count badge on
 * the action bar. Two cursor loaders feed it through BaseActivity's load calls: one reads
 * sub-products for the category key, the other reads the shopping cart only to count its rows.
 * Sub-products are loaded only when the "isSub_product" extra is true. Tapping an item opens
 * CategoryViewActivity with that row's details.
 */
package com.elbeno.arm.ui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.ui.controller.ProductsListAdapter;
import com.elbeno.arm.utils.AppConstants.LoaderId;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Displays the sub product items of a product category.
 * 
 */
public class OnlineProductItemActivity extends BaseActivity {
	/**
	 * Matches the category column against one bound argument, which loadSubProducts fills with
	 * mProductPK.
	 */
	private static final String SELECT_SUB_PRODUCTS = DatabaseConstants.CATEGORY + "=?";
	/**
	 * Null until onCreateOptionsMenu runs; setBasketCount does nothing before that.
	 */
	private MenuItem menuItem = null;
	
	private String mCategoryName;
	private String mCategoryImageUrl;
	private boolean mIsSubProduct ;
	private int mProductPK;
	private ListView mProductsList;
	private ProductsListAdapter mProductAdapter;
	private ImageView mCategoryImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_list_screen);
		// Set the title of Action Bar
		Bundle bundle = getIntent().getExtras();
		mCategoryName = bundle.getString("category_title");
		mIsSubProduct = bundle.getBoolean("isSub_product", false);
		// Without the extra the key is 0, so the sub-product query is run for category 0.
		mProductPK = bundle.getInt("category_pk", 0);
		// Creates the adapter before any load so that getAdapter can hand it out when the loader
		// finishes.
		setAdapter();
		if(mIsSubProduct){
			load(LoaderId.LOAD_PRODUCT_SUBCATEGORIES, null);
		}
		// The menu may not exist yet at this point; onCreateOptionsMenu reloads the basket so the
		// badge gets filled.
		load(LoaderId.LOAD_SHOPPING_BASKET, null);
		getActionBar().setTitle(mCategoryName);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if((mCategoryImageUrl!=null && mCategoryImageUrl.length()>0)){
				mCategoryImage.setImageBitmap(getBitmapFromAsset(mCategoryImageUrl));
			}
		} catch (Exception e) {
			
		}
		// Reloads on each resume so the badge reflects items added or removed on other screens.
		load(LoaderId.LOAD_SHOPPING_BASKET, null);
	}
	
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
	    AssetManager assetManager = getAssets();
	    InputStream istr = assetManager.open(strName);
	    return BitmapFactory.decodeStream(istr);
	}
	
	
	private void setAdapter(){
		mProductsList = (ListView)findViewById(R.id.list_view);
		mProductsList.setOnItemClickListener(this);
		// Starts without a cursor; rows appear once the sub-product loader delivers one.
		mProductAdapter = new ProductsListAdapter(this, null, "_id", mIsSubProduct);
		mProductsList.setAdapter(mProductAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView == mProductsList) {
			String[] info = mProductAdapter.getCategoryInfo(position);
			Intent intent = new Intent(this, CategoryViewActivity.class);
	    	intent.putExtra("category_title", mCategoryName);
	    	intent.putExtra("category_desc", info[3]);
	    	// Builds an asset path from the item name. For example, "Jet Fuel A" becomes
	    	// "products/jet_fuel_a.png".
	    	String categoryDrawableName = "products/" + (info[1].replace(" ", "_")).toLowerCase(Locale.ENGLISH)+".png";
	    	intent.putExtra("category_image", categoryDrawableName);
	    	intent.putExtra("product_name", info[1]);
	    	// Index 0 holds the row key, which is parsed as an int and sent as both category_id
	    	// and sub_category_pk; a non-numeric value makes parseInt throw.
	    	intent.putExtra("category_id", Integer.parseInt(info[0]));
	    	intent.putExtra("sub_category_pk", Integer.parseInt(info[0]));
	    	intent.putExtra("isLink", true);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivityForResult(intent, 1001);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Adapter getAdapter(int id) {
		// Only the sub-product loader is tied to the list; the basket loader has no adapter.
		return (id == LoaderId.LOAD_PRODUCT_SUBCATEGORIES.id) ? mProductAdapter : null;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any other loader id yields no loader.
		return (id == LoaderId.LOAD_PRODUCT_SUBCATEGORIES.id) ? loadSubProducts() : (id == LoaderId.LOAD_SHOPPING_BASKET.id) ? loadBasket() : null;
	}
	
	private Loader<Cursor> loadBasket() {
		return new CursorLoader(this, DatabaseConstants.URI_SHOPPING_CART, null, null, null, null);
	}
	
	private Loader<Cursor> loadSubProducts(){
		// Rows come back ordered by display_order.
		return new CursorLoader(this, DatabaseConstants.URI_PRODUCT_SUBCATEGORY, null, SELECT_SUB_PRODUCTS,new String[]{String.valueOf(mProductPK)}, "display_order");
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LoaderId.LOAD_SHOPPING_BASKET.id) {
			// The badge shows the number of cart rows. The call then still goes to super so the
			// shared loader handling runs.
			if (cursor != null) setBasketCount(cursor.getCount());
		}
		super.onLoadFinished(loader, cursor);
	}

	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
            		/* Closes this screen on pressing home button */
                    case android.R.id.home:
                            finish();
                            break;
                            
                    case R.id.cartMenuItem:
                        Intent mBasketIntent = new Intent(OnlineProductItemActivity.this,
                                BasketOrderListActivity.class);
                        mBasketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(mBasketIntent);

                        break;
                        
                    default:
                            result = super.onOptionsItemSelected(item);
                            break;
            }
            return result;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
			
		getMenuInflater().inflate(R.menu.cart, menu);
		menuItem = menu.findItem(R.id.cartMenuItem);
		// The cart item uses a custom action view, so its clicks are passed on to
		// onOptionsItemSelected to open the basket.
		menuItem.getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
            }
		});
			
		load(LoaderId.LOAD_SHOPPING_BASKET, null);
		
		return true;
	}
	
	protected void setBasketCount(int count){
        if(menuItem!=null)
        {
               View actionView = menuItem.getActionView();
               LinearLayout actionLayout = (LinearLayout) actionView;
               // A count above zero is shown as text (3 shows "3"); zero hides the badge.
               if(count>0)
               {
                    TextView tvMenuCount = ((TextView) actionLayout.findViewById(R.id.cartcount));
                    tvMenuCount.setText(String.valueOf(count));
                    tvMenuCount.setVisibility(View.VISIBLE);
               }
               else {
               		((TextView) actionLayout.findViewById(R.id.cartcount)).setVisibility(View.GONE);
               	}
        }
	}
}
