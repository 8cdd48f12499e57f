/*
 * Shows one product and lets the user pick a quantity from 1 to 5, then inserts or updates the
 * matching shopping cart row and closes. Products flagged as links show a URL taken from the
 * product name instead of the quantity controls, and a tap opens that URL. The title, category and
 * link flag come from the launching intent. A cart loader updates the badge on the action bar
 * menu.
 */
package com.elbeno.arm.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.utils.AppConstants;

public class ProductViewActivity extends BaseActivity {

	private TextView mProductNameView;
	private TextView mCategoryNameView;
	private String mProductName;
	private String mCategoryName;
	private ImageView mAddProduct;
	private ImageView mMinusProduct;
	private TextView mProductQuantity;
	private int mQuantity;
	private int mIntialQuantity;
	private Button mAddToBasketButton;
	private int mRowId;
	/**
	 * Selects a cart row by its _id for quantity updates.
	 */
	private static final String FIELD_ID_SELECT = DatabaseConstants.ID + "=?";
	/**
	 * Matches a cart row by product title and category, the same two values insert writes.
	 */
	private static final String PRODUCT_SELECT = DatabaseConstants.TITLE
			+ "=?"
			+ " AND "
			+ DatabaseConstants.CATEGORY + "=?";
	/**
	 * True when a cart row already exists for this product, so the button updates it rather than
	 * adding a new one.
	 */
	private boolean mIsUpdateBasket = false;
	private boolean mIsLink;
	private TextView mLinkTextView;
	private String mWebUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_view);
		Bundle bundle = getIntent().getExtras();
		mIsLink = bundle.getBoolean("isLink");
		mCategoryName = bundle.getString("category_title");
		mCategoryNameView = (TextView) findViewById(R.id.product_subcategory);
		mCategoryNameView.setText(mCategoryName);

		mProductName = bundle.getString("product_name");
		mProductNameView = (TextView) findViewById(R.id.product_name);
		mProductNameView.setText(mProductName);

		// Must run after mProductName and mCategoryName are set, because init() queries the cart
		// with them.
		initCheck();
		load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
		getActionBar().setTitle(R.string.product_request);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

	}

	public void initCheck() {
		if (!mIsLink) {
			init();
			mAddProduct = (ImageView) findViewById(R.id.add_product);
			mMinusProduct = (ImageView) findViewById(R.id.minus_product);
			mAddProduct.setOnClickListener(this);
			mMinusProduct.setOnClickListener(this);
			mProductQuantity = (TextView) findViewById(R.id.product_quantity);
			mProductQuantity.setText(String.valueOf(mQuantity));
			mAddToBasketButton = (Button) findViewById(R.id.add_to_basket);
			mAddToBasketButton.setOnClickListener(this);
			// A positive row id means the product is already in the cart.
			if (mRowId > 0) {
				mIsUpdateBasket = true;
				mAddToBasketButton.setText(R.string.update_basket);
			} else {
				mIsUpdateBasket = false;
			}
		} else {
			findViewById(R.id.add_to_basket_container).setVisibility(View.GONE);
			findViewById(R.id.add_to_basket).setVisibility(View.GONE);
			mLinkTextView = (TextView) findViewById(R.id.link_text_view);
			mLinkTextView.setVisibility(View.VISIBLE);
			mLinkTextView.setOnClickListener(this);
			// Takes the text after the first "(" up to the next comma, e.g. "Name (abc, def)"
			// gives "abc". With no "(", mWebUrl stays null.
			String[] splitArray = mProductName.split("\\(");
			if (splitArray.length > 1) {
				mWebUrl = splitArray[1].split(",")[0].trim();
			}
			mLinkTextView.setText(mWebUrl);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
	}

	private void init() {
		// Runs a synchronous query on the calling thread before the quantity controls are filled.
		Cursor c = getContentResolver().query(DatabaseConstants.URI_SHOPPING_CART, null,
				PRODUCT_SELECT,
				new String[]{mProductName, mCategoryName}, null);
		if (c.moveToFirst()) {
			mRowId = c.getInt(c.getColumnIndex("_id"));
			mQuantity = c.getInt(c
					.getColumnIndex("quantity"));
			mIntialQuantity = mQuantity;
		} else {
			// No matching row: row id 0 marks an insert, and the quantity starts at 1.
			mRowId = 0;
			mQuantity = 1;
			mIntialQuantity = 1;
		}
		c.close();
	}

	@Override
	protected Adapter getAdapter(int id) {
		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.link_text_view:
				try {
					openUrl(mWebUrl, this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;

			case R.id.add_product:
				// Quantity is capped at 5; a further tap shows a message instead.
				if (mQuantity < 5) {
					mQuantity += 1;
					mProductQuantity.setText(String.valueOf(mQuantity));
				} else {
					Toast.makeText(ProductViewActivity.this, R.string.adding_item_error, Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.minus_product:
				// Quantity never drops below 1.
				if (mQuantity > 1) {
					mQuantity -= 1;
					mProductQuantity.setText(String.valueOf(mQuantity));
				}
				break;
			case R.id.add_to_basket:
				if (mIsUpdateBasket) {
					// In update mode, writes only when the quantity has changed from the stored
					// value; otherwise a message is shown.
					if (mIntialQuantity != mQuantity) {
						addToBasket();
					} else {
						Toast.makeText(this, R.string.update_basket_message, Toast.LENGTH_SHORT).show();
					}

				} else {
					addToBasket();
				}
				break;
			default:
				super.onClick(v);
				break;
		}

	}

	private void addToBasket() {
		if (mQuantity == 0) {
			Toast.makeText(ProductViewActivity.this, getResources().getString(R.string.zero_quantity), Toast.LENGTH_SHORT).show();
		} else {
			ContentValues values = new ContentValues();
			values.put("quantity", mQuantity);
			Uri uri = null;
			int updatedRowCount = 0;
			// New rows store category and title so init() can find them on a later visit; updates
			// change only the quantity, selected by _id.
			if (mRowId == 0) {
				values.put("category", mCategoryName);
				// Product
				values.put("title", mProductName);
				uri = getContentResolver().insert(
						DatabaseConstants.URI_SHOPPING_CART, values);
				if (uri != null) {
					// The screen closes only when the write succeeds; on failure it stays open
					// with the quantity unchanged.
					finish();
				}
			} else {
				updatedRowCount = getContentResolver()
						.update(DatabaseConstants.URI_SHOPPING_CART,
								values, FIELD_ID_SELECT,
								new String[]{String
										.valueOf(mRowId)});
				if (updatedRowCount > 0) {
					finish();
				}

			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return id == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id ? loadBasket() : super
				.onCreateLoader(id, args);

	}

	private Loader<Cursor> loadBasket() {
		return new CursorLoader(this, DatabaseConstants.URI_SHOPPING_CART, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id) {
			if (data != null) {
				setBasketCount(data.getCount());
			}
		}
		// Runs for every loader, including the cart loader already handled above.
		super.onLoadFinished(loader, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Closes this screen and returns to the one that launched it.
				finish();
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

	private MenuItem menuItem = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cart, menu);

		// Modify the menu item

		menuItem = menu.findItem(R.id.cartMenuItem);
		// A custom action view does not pass its clicks to onOptionsItemSelected, so they are
		// forwarded here.
		menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(menuItem);
			}
		});
		// Loads the cart again so the badge is set now that the menu item exists.
		load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);

		return true;
	}

	protected void setBasketCount(int count) {

		// menuItem is null until the options menu is created; counts that arrive earlier are
		// dropped.
		if (menuItem != null) {
			View actionView = menuItem.getActionView();
			LinearLayout actionLayout = (LinearLayout) actionView;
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
