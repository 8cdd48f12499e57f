/*
 * Shows either a category's products or one product's sub-products, chosen from intent extras,
 * together with a cart badge on the menu item. When isSub_product is set, the sub-products loader
 * filters URI_SUB_PRODUCTS by product id; otherwise the products loader filters URI_PRODUCT by
 * category id, and both sort by display_order. Tapping a row that has sub-products opens another
 * instance of this activity in sub-product mode, and any other row opens ProductViewActivity. When
 * isLink is set, the list is hidden and the first product title is parsed into a web link or an
 * app-store link shown in a clickable text view.
 */
package com.elbeno.arm.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.elbeno.arm.utils.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

public class CategoryViewActivity extends BaseActivity {

    /**
     * Filters sub-product rows by their parent product id, which is taken from mProductId.
     */
    private static final String SELECT_SUB_PRODUCTS = DatabaseConstants.PRODUCT + "=?";
    /**
     * Filters product rows by their subcategory column, which is matched against mCategoryId.
     */
    private static final String SELECT_PRODUCTS = DatabaseConstants.SUBCATEGORY + "=?";
    /**
     * Combines a sub-product name with its parent name, for example "A" and "B" give "A (B)".
     */
    private static final String PRODUCT_MSG = "{0} ({1})";
    private TextView mCategoryDescView;
    private TextView mCategoryNameView;
    private String mCategoryName;
    private String mCategoryDesc;
    private ListView mProductsList;
    private ProductsListAdapter mProductAdapter;
    private String mProductName;
    private boolean mIsSubProduct;
    /**
     * Ids default to 0 when the extras omit them, so the filters then match the value 0.
     */
    private int mProductId;
    private int mCategoryId;
    private boolean mIsLink;
    private ImageView mCategoryImage;
    private String mCategoryImageUrl;
    private TextView mLinkTextView;
    /**
     * Set only by setLink when the product title contains a parenthesised URL.
     */
    private String mWebUrl;

    /**
     * Set by setLink for store links, so that a tap on the link opens the app store instead of
     * mWebUrl.
     */
    private boolean isAPP = false;

    private MenuItem menuItem = null;
    private String productDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_view);
        Bundle extras = getIntent().getExtras();
        // Missing boolean extras default to false, so the screen falls back to the plain product
        // list.
        mIsLink = extras
                .getBoolean("isLink");
        mCategoryName = extras
                .getString("category_title");
        mCategoryDesc = extras.getString("category_desc");
        mProductName = extras.getString("product_name");
        mIsSubProduct = extras.getBoolean("isSub_product",
                false);
        mProductId = extras.getInt("product_id", 0);
        mCategoryId = extras.getInt("category_id", 0);
        mCategoryImageUrl = extras.getString("category_image");
        mCategoryImage = (ImageView) findViewById(R.id.category_image);
        mCategoryNameView = (TextView) findViewById(R.id.category_heading);
        mCategoryDescView = (TextView) findViewById(R.id.category_desc);
        // The heading shows the product name from the extras rather than the category title.
        mCategoryNameView.setText(mProductName);
        mCategoryNameView.setTypeface(null, Typeface.NORMAL);
        mCategoryDescView.setText(mCategoryDesc);
        mProductsList = (ListView) findViewById(R.id.list_view);
        
        setImage();
        setAdapter();

        // Link mode hides the list before any data arrives; setLink later shows the link
        // container.
        if (mIsLink) {
            findViewById(R.id.listContainer).setVisibility(View.GONE);
        }
        // Exactly one of the product loaders runs, depending on the sub-product flag.
        if (mIsSubProduct) {
            load(AppConstants.LoaderId.LOAD_SUB_PRODUCTS, null);
        } else {
            load(AppConstants.LoaderId.LOAD_PRODUCTS, null);
        }

        // The basket loader only feeds the cart badge count.
        load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
        
        // initialize the action bar.
        getActionBar().setTitle(R.string.product_request);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setImage() {

        // Any failure, such as a missing or unreadable asset, is swallowed and leaves the image
        // view as it was.
        try {
            if (mCategoryImageUrl != null
                    && mCategoryImageUrl.length() > 0) {
                mCategoryImage.setImageDrawable(getBitmapFromAsset(mCategoryImageUrl));
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        
        // Repeats the image load and reloads the basket on each resume, so the badge reflects
        // changes made on the basket screen.
        try {
            if (mCategoryImageUrl != null
                    && mCategoryImageUrl.length() > 0) {
                mCategoryImage.setImageDrawable(getBitmapFromAsset(mCategoryImageUrl));
            }
        } catch (Exception e) {
        }

       
        load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);


    }

    /**
     * To get the bitmap from the assets folder.
     * @param fileName Name of the image need to be loaded from assets folder
     * @return An instance of <code>Drawable</code>
     * @throws IOException
     */
    private Drawable getBitmapFromAsset(String fileName) throws IOException {
        // try-with-resources closes the asset stream once the drawable has been decoded.
        try (InputStream is = getAssets().open(fileName)) {
            return Drawable.createFromStream(is, null);
        }
    }
    
    private void setAdapter() {
        // In link mode no adapter is created, so mProductAdapter stays null and the list stays
        // hidden.
        if (!mIsLink) {
            mProductsList.setOnItemClickListener(this);
            mProductsList.setVisibility(View.VISIBLE);
            mProductAdapter = new ProductsListAdapter(this, null,
                    "_id", mIsSubProduct); 
            mProductsList.setAdapter(mProductAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clicks from any other list are passed to the base activity.
        if (parent == mProductsList) {
            if (mIsSubProduct) {
                openProductDetails(mProductAdapter.getProductName(position));
            } else {
                // The adapter tags each row with whether it has sub-products.
                boolean isSubProducts = (Boolean) view
                        .getTag(R.string.key_has_sub_products);
                
                if (isSubProducts) {
                    Intent intent = new Intent(this,
                            CategoryViewActivity.class);
                    intent.putExtra("isSub_product", true);
                    intent.putExtra("category_desc",
                            mCategoryDesc);
                    intent.putExtra("category_title",
                            mCategoryName);
                    intent.putExtra("category_image",
                            mCategoryImageUrl);
                    intent.putExtra("category_id",
                            mCategoryId);
                    // The product id for the child screen is the value the adapter tagged under
                    // key_position.
                    intent.putExtra("product_id",
                            (Integer) view.getTag(R.string.key_position));
                    intent.putExtra("product_name",
                            mProductAdapter.getProductName(position));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Request code 1001; onActivityResult here only forwards to the superclass.
                    startActivityForResult(intent, 1001);
                } else {
                    openProductDetails(mProductAdapter.getProductName(position));
                }
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void openProductDetails(String productName) {
        Intent intent = new Intent(this, ProductViewActivity.class);
        intent.putExtra("category_title",
                mCategoryName);
        String value = productName;
        // Sub-product names get the parent product name appended through PRODUCT_MSG before being
        // passed on.
        if (mIsSubProduct) {
            value = MessageFormat.format(PRODUCT_MSG, productName, mProductName);
        }
        intent.putExtra("product_name", value);
        // The link flag is forwarded so that the product screen knows the mode.
        intent.putExtra("isLink", mIsLink);
        
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected Adapter getAdapter(int id) {
        Adapter adapter = null;
        // setAdapter runs again here, so outside link mode a new adapter is created and set on the
        // list before it is returned; in link mode the result is null.
        if (id == AppConstants.LoaderId.LOAD_PRODUCTS.id
                || id == AppConstants.LoaderId.LOAD_SUB_PRODUCTS.id) {
            setAdapter();
            adapter = mProductAdapter;
        }
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other loader id yields null rather than a loader from the base class.
        return id == AppConstants.LoaderId.LOAD_PRODUCTS.id ? loadProducts()
                : id == AppConstants.LoaderId.LOAD_SUB_PRODUCTS.id ? loadSubProducts()
                        : id ==  AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id ? loadBasket() : null;   
                      
    }

    private Loader<Cursor> loadBasket() {
        return new CursorLoader(this, DatabaseConstants.URI_SHOPPING_CART,
                null, null, null, null);
    }

    private Loader<Cursor> loadSubProducts() {
        // Sub-products of mProductId in display_order.
        return new CursorLoader(this, DatabaseConstants.URI_SUB_PRODUCTS, null,
                SELECT_SUB_PRODUCTS,
                new String[] { String.valueOf(mProductId) },
                "display_order");
    }

    private Loader<Cursor> loadProducts() {
        // Products of mCategoryId in display_order.
        return new CursorLoader(this, DatabaseConstants.URI_PRODUCT,
                null, SELECT_PRODUCTS,
                new String[] { String.valueOf(mCategoryId)}, 
                "display_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Link parsing runs only for the products loader in link mode; in link mode a sub-products
        // result is never parsed.
        if (loader.getId() == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id
                && cursor != null) {
            setBasketCount(cursor.getCount());
        } else if (loader.getId() == AppConstants.LoaderId.LOAD_PRODUCTS.id
                && cursor != null && mIsLink) {
            setLink(cursor);
        }
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.link_text_view) {
            try {
            // Outside store mode the parsed URL is opened through openUrl; in store mode a package
            // id is chosen from the product name.
            if (!isAPP) {
                openUrl(mWebUrl, this);
            } else {
                String id = "";
                // Only two product names map to package ids; any other name leaves the id empty.
                if (mProductName.equals("Soldier's Field Card")) {
                    id = "com.elbeno.sfc";
                } else if (mProductName.equals("USAREUR EO Guide")) {
                    id = "com.elbeno.eo";
                }
                // Tries the market: URI first and falls back to the Google Play web page when no
                // app handles it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
                }
            }
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from opening the link is only printed.
                ex.printStackTrace();
            }
            
        }
        // The superclass receives every click, including the link text view.
        super.onClick(view);
    }

    private void setLink(Cursor cursor) {
        // Only the first row is used; an empty cursor leaves the link container hidden and the
        // list gone.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            findViewById(R.id.open_link_container).setVisibility(View.VISIBLE);
            findViewById(R.id.listContainer).setVisibility(View.GONE);
            mLinkTextView = (TextView) findViewById(R.id.link_text_view);
            mLinkTextView.setVisibility(View.VISIBLE);
            mLinkTextView.setOnClickListener(this);
            
            productDesc = cursor.getString(cursor
                    .getColumnIndex("title"));
            
            // Title has the form "name (url, description)" for web links, or "name (url)"
            String[] splitArray = productDesc.split("\\(");
            
             // For "Name (example.org, A guide)" the split gives "Name " and "example.org, A
             // guide)", and the second part splits at the first comma or ")" into "example.org"
             // and " A guide)".
             if (splitArray.length > 1) {
                 // The url ends at the first comma or closing parenthesis; without a description
                 // the info text stays empty.
                 String[] subSplit = splitArray[1].split("[,)]", 2);
                 // With the example above, mWebUrl becomes "example.org".
                 mWebUrl = subSplit[0].trim();
                 TextView infoText = (TextView) findViewById(R.id.info);
                 // The info text becomes "Website (A guide)" because the closing parenthesis is
                 // still part of the second piece; with "Name (example.org)" the piece is empty
                 // and the info text is left unchanged.
                 if (subSplit.length > 1 && subSplit[1].trim().length() > 0)
                     infoText.setText("Website (" + subSplit[1].trim()); 
                 mLinkTextView.setText(mProductName.concat("\n(").concat(mWebUrl)
                         .concat(")"));
            } else if (splitArray[0].contains(getResources().getString(R.string.google)) 
                    || splitArray[0].contains(getResources().getString(R.string.apple))) {
                // One product name shows arm_info_text in place of a link; any other store title
                // becomes a store link.
                if(mProductName.equalsIgnoreCase("ARM Mobile")) {
                    mLinkTextView.setVisibility(View.GONE);
                    findViewById(R.id.arm_info_text).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.arm_info_text).setVisibility(View.GONE);
                    mLinkTextView.setVisibility(View.VISIBLE);
                    mLinkTextView.setText(mProductName.concat(" on Google Play"));
                    // Turns the link into a store link for onClick.
                    isAPP = true;
                }
            
                 
            }  else {
                // A title with no parenthesis and no store name shows only the product name, and
                // mWebUrl is not set here.
                mLinkTextView.setText(mProductName);
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the cart item consume the event by keeping true; other items use the superclass
        // result.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cartMenuItem:
            // The cart item opens the basket screen without a transition animation.
            Intent intent = new Intent(this, BasketOrderListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            break;
            default: returnValue = super.onOptionsItemSelected(item);
           break;

        }
        return returnValue;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        menuItem = menu.findItem(R.id.cartMenuItem);
                
        // The custom action view does not trigger onOptionsItemSelected itself, so its clicks are
        // forwarded.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        // Reloads after the menu exists, because a basket load that finished earlier found
        // menuItem null and left the badge unset.
        load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
        return true;
    }
    
    /**
     * Shows the basket count on the cart badge and hides the badge at zero; does nothing before
     * the menu is created.
     */
    protected void setBasketCount(int value) {
        if (menuItem != null) {
            View actionView = menuItem.getActionView();
            LinearLayout actionLayout = (LinearLayout) actionView;
           
            if (value > 0) {
                TextView  tvCount = (TextView) actionLayout.findViewById(R.id.cartcount);
                tvCount.setText(String.valueOf(value));
                tvCount.setVisibility(View.VISIBLE);
            } else {
                TextView  tvCount = (TextView) actionLayout.findViewById(R.id.cartcount);
                tvCount.setVisibility(View.GONE);
            }
        }
    }
}
