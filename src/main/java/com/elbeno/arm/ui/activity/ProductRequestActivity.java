/*
 * Shows product categories from the content provider as an expandable list and keeps the cart
 * badge in the action bar up to date. Three loaders run here: categories, subcategories and the
 * shopping cart. The subcategory load starts only after a non-empty category cursor arrives, and
 * the adapter is built from both cursors. Group and child clicks open detail screens, and the
 * expand and collapse listeners keep at most one group open.
 */
package com.elbeno.arm.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.ui.controller.ExpandableProductRequestAdapter;
import com.elbeno.arm.utils.AppConstants;
import com.elbeno.arm.utils.AppPreferences;

import java.util.Locale;

public class ProductRequestActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {

	private ExpandableListView mExpListView;
	private ExpandableProductRequestAdapter mProductAdapter;
	private Cursor mCategoryCursor;
	private Cursor mSubCategoryCursor;
	/**
	 * Last group opened or collapsed; onGroupExpand collapses it when a different group opens.
	 */
	private int mLastExpandedGroupPosition;
	private AppPreferences mAppPreference;
	/**
	 * Sorts subcategory rows by category, then by display_order within each category.
	 */
	private static final String ORDER_SUBCATEGORY = "category"
			+ "," + "display_order";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_request_basket_screen);
		mAppPreference = AppPreferences.getInstance(this);

		mExpListView = (ExpandableListView) findViewById(R.id.exp_list_view);
		mExpListView.setOnGroupClickListener(this);
		mExpListView.setOnChildClickListener(this);
		mExpListView.setGroupIndicator(null);

		mExpListView.setOnGroupCollapseListener(this);
		mExpListView.setOnGroupExpandListener(this);
		// Only categories are requested here; subcategories are requested from onLoadFinished once
		// categories exist.
		load(AppConstants.LoaderId.LOAD_PRODUCT_CATEGORIES, null);
		load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
		getActionBar().setTitle(R.string.product_request);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Going home resets an initial count of 1 to 0; other values are left as they are.
				if (mAppPreference.getInitialCount() == 1) {
					mAppPreference.setInitialCount(0);
				}
				Intent intentHome = new Intent(this, HomeActivity.class);
				// CLEAR_TOP returns to a HomeActivity already on the back stack and finishes the
				// screens above it.
				intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentHome);
				break;
			case R.id.cartMenuItem:
				Intent intent = new Intent(this, BasketOrderListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cart so the badge reflects items added on screens opened from here.
		load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
	}

	@Override
	protected Adapter getAdapter(int id) {
		return null;
	}

	private MenuItem menuItem = null;

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		// value[0] is the child's name and value[1] its description.
		String value[] = mProductAdapter.getCategoryInfo(groupPosition, childPosition);
		// Builds the image path from the name, e.g. "Hair Care" becomes "hair_care.png", which is
		// passed on as "products/hair_care.png".
		String productName = value[0].replace(" ", "_").toLowerCase(Locale.ENGLISH)
				+ ".png";
		String desc = value[1];
		// Child clicks in groups 3 and 4 open nothing but are still consumed by the true return.
		boolean athleticFigureBusiness = groupPosition == 3 || groupPosition == 4;
		if (!athleticFigureBusiness) {
			openCategoryView(value[0], desc, mProductAdapter.getChildId(groupPosition, childPosition),
					athleticFigureBusiness, "products/" + productName);
		}

		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		boolean result = false;
		// Groups above 3 open a product list instead of expanding. They read category info at
		// groupPosition - 1, where value[0] must parse as an integer key.
		if (groupPosition > 3) {
			String value[] = mProductAdapter.getCategoryInfo(groupPosition - 1);
			startInterMediateView(value[0], value[1]);
			result = true;
		} else if (groupPosition == 3) {
			mLastExpandedGroupPosition = groupPosition;
			result = true;
		}
		return result;
	}

	/**
	 * Displays the Sub category product list
	 *
	 * @param name
	 */
	private void openCategoryView(String name, String desc, long id, boolean isLink, String imageName) {
		Intent intent = new Intent(this, CategoryViewActivity.class);
		intent.putExtra("category_title", name);
		intent.putExtra("category_image", imageName);
		intent.putExtra("category_desc", desc);
		intent.putExtra("product_name", name);
		intent.putExtra("category_id", (int) id);
		intent.putExtra("isLink", isLink);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 1001);

	}

	private void startInterMediateView(String categoryPk, String categoryName) {

		Intent intent = new Intent(this, OnlineProductItemActivity.class);
		// Throws NumberFormatException if the category key is not numeric.
		intent.putExtra("category_pk", Integer.parseInt(categoryPk));
		intent.putExtra("isSub_product", true);
		intent.putExtra("category_title", categoryName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 1001);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if (id == AppConstants.LoaderId.LOAD_PRODUCT_CATEGORIES.id) {
			loader = loadCategories();
		} else if (id == AppConstants.LoaderId.LOAD_PRODUCT_SUBCATEGORIES.id) {
			loader = loadSubCategories();
		} else if (id == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id) {
			loader = loadBasket();
		}
		return loader;
	}

	private Loader<Cursor> loadSubCategories() {
		return new CursorLoader(this, DatabaseConstants.URI_PRODUCT_SUBCATEGORY, null, null, null, ORDER_SUBCATEGORY);
	}

	private Loader<Cursor> loadCategories() {
		return new CursorLoader(this, DatabaseConstants.URI_PRODUCT_CATEGORY, null, null, null, "display_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The category loader must finish first, because the adapter below needs mCategoryCursor.
		// If the category cursor is empty, the subcategory load never starts and no adapter is
		// set.
		int loaderId = loader.getId();
		if (loaderId == AppConstants.LoaderId.LOAD_PRODUCT_CATEGORIES.id) {
			if (data.getCount() > 0) {
				mCategoryCursor = data;
				load(AppConstants.LoaderId.LOAD_PRODUCT_SUBCATEGORIES, null);
			}
		} else if (loaderId == AppConstants.LoaderId.LOAD_PRODUCT_SUBCATEGORIES.id) {
			mSubCategoryCursor = data;
			// Builds a new adapter on every subcategory reload, so the list always reflects the
			// latest pair of cursors.
			mProductAdapter = new ExpandableProductRequestAdapter(mCategoryCursor, mSubCategoryCursor);
			mExpListView.setAdapter(mProductAdapter);
		} else if (loaderId == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id && data != null) {
			setBasketCount(data.getCount());
		} else {
			super.onLoadFinished(loader, data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int loaderId = loader.getId();
		if (loaderId == AppConstants.LoaderId.LOAD_PRODUCT_CATEGORIES.id
				|| loaderId == AppConstants.LoaderId.LOAD_PRODUCT_SUBCATEGORIES.id) {
			// The adapter is null until both cursors have loaded once.
			if (mProductAdapter != null) {
				mProductAdapter.clearData();
			}

		} else {
			super.onLoaderReset(loader);
		}
	}

	private Loader<Cursor> loadBasket() {
		return new CursorLoader(this, DatabaseConstants.URI_SHOPPING_CART, null, null, null, null);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		mLastExpandedGroupPosition = groupPosition;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapsing the old group makes this an accordion: opening group 2 while 1 is open
		// collapses 1, and 2 is then recorded.
		if (groupPosition != mLastExpandedGroupPosition) {
			mExpListView.collapseGroup(mLastExpandedGroupPosition);
		}
		mLastExpandedGroupPosition = groupPosition;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cart, menu);

		menuItem = menu.findItem(R.id.cartMenuItem);
		// A custom action view does not pass its clicks to onOptionsItemSelected, so they are
		// forwarded here.
		menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(menuItem);
			}
		});
		// Loads the cart again because a result that arrived before the menu existed could not set
		// the badge.
		load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);

		return true;
	}

	protected void setBasketCount(int count) {

		// menuItem is null until onCreateOptionsMenu runs; counts that arrive earlier are dropped.
		if (menuItem != null) {
			View actionView = menuItem.getActionView();
			LinearLayout actionLayout = (LinearLayout) actionView;
			// A count of zero hides the badge rather than showing 0.
			if (count > 0) {
				TextView tvMenuCount = (TextView) actionLayout.findViewById(R.id.cartcount);
				tvMenuCount.setText(String.valueOf(count));
				tvMenuCount.setVisibility(View.VISIBLE);
			} else {
				TextView tvMenuCount = (TextView) actionLayout.findViewById(R.id.cartcount);
				tvMenuCount.setVisibility(View.GONE);
			}
		}
	}

}
