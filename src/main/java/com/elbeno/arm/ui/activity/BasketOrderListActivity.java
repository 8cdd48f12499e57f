/*
 * Shows the shopping-cart rows in a list, lets the user change each row's quantity between 1 and 5
 * or remove a row, and turns the cart into a request email. The basket loader queries
 * URI_SHOPPING_CART and onLoadFinished refreshes the empty-state text and the count badge on the
 * cart menu item. Quantity changes go through the content resolver and then reload the basket
 * explicitly. Placing an order builds an HTML body from mCursor and opens an email chooser. When a
 * started activity returns, a delayed prompt offers to clear the cart, and clearing it finishes
 * this activity with result code 1001.
 */
package com.elbeno.arm.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.ui.controller.BasketOrderListAdapter;
import com.elbeno.arm.ui.fragment.AlertDialogFragment;
import com.elbeno.arm.utils.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An activity which display the basket list to user to order products. Also
 * this activity creates a email to send an email to request products.
 */
public class BasketOrderListActivity extends BaseActivity implements DialogInterface.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Selection matching a single row by _id; both delete and update pass the row id, as a string,
     * as its only argument.
     */
    private static final String FIELD_ID_SELECT = "_id=?";
    private static final String STR_SUBJECT = "Product Request";
    private BasketOrderListAdapter mBasketAdapter;
    private ListView mBasketList;
    /**
     * Row id of the last long-pressed item, read by removeFromBasket once the user confirms the
     * remove dialog.
     */
    private long mClickedId;
    private Button mRequestButton;
    private TextView mListEmpty;
    /**
     * Row count from the most recent basket load; place_order sends an email only when it is above
     * zero.
     */
    private int mProductCount;
    /**
     * Stays null until onCreateOptionsMenu runs; setProductCount does nothing while it is null.
     */
    private MenuItem mMenuItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket_order_list_screen);
        mProductCount = 0;
        mBasketList = (ListView) findViewById(R.id.list_view);
        mListEmpty = (TextView) findViewById(R.id.empty_Cart);
        // The adapter starts with no cursor and gets this activity as its click listener, so the
        // add and minus buttons inside rows reach onClick(View).
        mBasketAdapter = new BasketOrderListAdapter(this,
                null, "_id", this);
        mBasketList.setAdapter(mBasketAdapter);
        mBasketList.setOnItemLongClickListener(this);
        mRequestButton = (Button) findViewById(R.id.place_order);
        mRequestButton.setOnClickListener(this);
        // Starts the basket loader; its rows arrive in onLoadFinished, which sets mProductCount.
        load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);

        // initialize the action bar.
        getActionBar().setTitle(R.string.product_request);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The dialog is shown asynchronously, so storing the id on the next line still happens
        // before any button callback can read mClickedId.
        showRemoveDialog();
        mClickedId = id;
        return true;
    }

    /**
     * Asks the user to confirm removing the product from the cart.
     */
    private void showRemoveDialog() {
        AlertDialogFragment removeDialog = new AlertDialogFragment();
        // Passes this activity as the dialog listener, so the OK button arrives at
        // onClick(DialogInterface, int).
        removeDialog.show(0, R.string.remove,
                R.string.remove_from_basket_msg, android.R.string.ok,
                android.R.string.cancel, 0, this, getSupportFragmentManager());
    }

    @Override
    protected Adapter getAdapter(int id) {
        // Only the basket loader has an adapter in this screen; any other loader id gives null.
        return id == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id ? mBasketAdapter
                : null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button removes the row; cancel leaves the cart unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            removeFromBasket();
        }
    }

    /**
     * Removes the product from the cart.
     */
    private void removeFromBasket() {
        // Deletes the one cart row whose _id equals mClickedId; no explicit reload is started
        // here.
        getContentResolver().delete(DatabaseConstants.URI_SHOPPING_CART,
                FIELD_ID_SELECT, new String[] { String.valueOf(mClickedId) });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add:
                // Row buttons carry their list position as a tag; the returned array holds the row
                // id at index 0 and the quantity at index 1, and it is edited in place before
                // being written back.
                int position = (Integer) v.getTag(R.string.key_position);
                int[] info = mBasketAdapter.getInfoForPosition(position);
                // Quantity is capped at 5: at 3 a tap writes 4, while at 5 a tap only shows the
                // error toast.
                if (info[1] < 5) {
                    info[1] = info[1] + 1;
                    updateBasket(info);
                } else {
                    Toast.makeText(this, R.string.adding_item_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.minus:
                position = (Integer) v.getTag(R.string.key_position);
                info = mBasketAdapter.getInfoForPosition(position);
                // Quantity never drops below 1; a minus tap at 1 is ignored without any message.
                if (info[1] > 1) {
                    info[1] = info[1] - 1;
                    updateBasket(info);
                }
                break;

            case R.id.place_order:
                if (mProductCount > 0) {
                    // The recipient comes from a string resource, the subject is STR_SUBJECT and
                    // the body is the HTML built from the current cursor.
                    sendEmail(new String[] { getString(R.string.usareur_srp_contact_us_army_mil)
                    }, STR_SUBJECT, getHtmlTableString());
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.empty_basket),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Any other view id, such as views handled by the base activity, falls through to
                // the superclass.
                super.onClick(v);
                break;
        }
    }

    /**
     * Updates the basket with new quantity.
     * 
     * @param info
     *            row id at index 0 and quantity at index 1
     */
    private void updateBasket(int[] info) {
        ContentValues values = new ContentValues();
        // Only the quantity column changes; the row is picked by the id in info[0].
        values.put("quantity", info[1]);
        final int result = getContentResolver().update(
                DatabaseConstants.URI_SHOPPING_CART, values, FIELD_ID_SELECT,
                new String[] { String.valueOf(info[0]) });
        // The basket is reloaded only when a row was actually updated, so the list and the badge
        // show the new quantity.
        if (result > 0) {
            load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader ids other than the basket are left to the base activity.
        return id == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id ? loadBasket()
                : super.onCreateLoader(id, args);
    }

    /**
     * Creates a loader to load the basket data.
     */
    private Loader<Cursor> loadBasket() {
        // All cart rows and all columns, in the provider's default order.
        return new CursorLoader(this, DatabaseConstants.URI_SHOPPING_CART,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The count and empty-state view change only for a non-null basket result; the superclass
        // is called for every loader.
        if (loader.getId() == AppConstants.LoaderId.LOAD_SHOPPING_BASKET.id && cursor != null) {
            mProductCount = cursor.getCount();
            if (mProductCount <= 0) {
                mListEmpty.setVisibility(View.VISIBLE);
            } else {
                mListEmpty.setVisibility(View.GONE);
            }
            // Keeps the menu badge in step with the row count.
            setProductCount(mProductCount);
        }
        super.onLoadFinished(loader, cursor);
    }

    /**
     * Creates a HTML code with the values in cursor adapter.
     * 
     * @return String type HTML code.
     */
    private String getHtmlTableString() {

        // Starts the email body with a fixed paragraph and two line breaks, before one line per
        // cart row.
        StringBuilder builder = new StringBuilder("<!DOCTYPE html>" + "<html>"
                + "<body>")
                .append("Please contact me regarding my products request detailed below. "
                        + "I understand the following products are For Official Use Only "
                        + "(FOUO) and acknowledge that my order will only be shipped to an "
                        + "official mailing address.")
                .append("<br/>")
                .append("<br/>");

        // Each row appends "quantity x category - title"; for example 2, "Maps" and "City" give "2
        // x Maps - City<br/>". An empty cursor leaves only the fixed text.
        if (mCursor.moveToFirst()) {
            do {
                String category = mCursor
                        .getString(mCursor
                                .getColumnIndex("category"));
                String product = mCursor
                        .getString(mCursor
                                .getColumnIndex("title"));
                int quantity = mCursor
                        .getInt(mCursor
                                .getColumnIndex("quantity"));
                builder.append(quantity).append(" x ").append(category)
                        .append(" - ").append(product).append("<br/>");
            } while (mCursor.moveToNext());
        }

        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBasketList.requestFocus();

        // Timer runs the task on a background thread after 200 ms; the isFinishing check skips the
        // clear-cart prompt when the activity is already closing.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    prepareAlert();
                }
            }
        }, 200);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This function will prepare message to be shown to user.
     */
    private void prepareAlert() {
        // The dialog must be built on the UI thread because prepareAlert is called from the Timer
        // thread.
        runOnUiThread(new Runnable() {

            public void run() {
                final DialogInterface.OnClickListener okOnClickListener = new OkOnClickListener();
                final DialogInterface.OnClickListener cancelOnClickListener = new CancelOnClickListener();

                // Message asks about clearing the basket; OK clears the cart and finishes, Cancel
                // does nothing.
                showDialog(
                        BasketOrderListActivity.this,
                        getResources().getString(R.string.clear_basket),
                        true,
                        true,
                        getResources().getString(android.R.string.ok),
                        okOnClickListener,
                        getResources().getString(android.R.string.cancel),
                        cancelOnClickListener);
            }
        });
    }

    /**
     * Callback for the positive button labeled as ok: clears the cart.
     */
    private final class OkOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog,
                int which) {
            startClearAndFinish();
        }
    }

    /**
     * Callback for the neutral button labeled as cancel: does nothing.
     */
    private final class CancelOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog,
                int which) {
        }
    }

    /**
     * This function will show a dialog to the user.
     */
    private boolean showDialog(Context context, String message,
            boolean okButton, boolean cancelButton, String okButtonTitle,
            DialogInterface.OnClickListener okButtonOnClickListener,
            String cancleButtonTitle,
            DialogInterface.OnClickListener cancleButtonOnClickListener) {
        // The dialog is cancelable, so back dismisses it without calling either listener; the
        // cancel button is set as the neutral button, and the method always returns false.
        AlertDialog.Builder messageAlert = new AlertDialog.Builder(context);
        messageAlert.setCancelable(true);
        messageAlert.setMessage(message);
        if (okButton) {
            messageAlert.setPositiveButton(okButtonTitle, okButtonOnClickListener);
        }
        if (cancelButton) {
            messageAlert.setNeutralButton(cancleButtonTitle,
                    cancleButtonOnClickListener);
        }
        messageAlert.show();
        return false;
    }

    /**
     * This function will clear the previous listed items.
     */
    private void startClearAndFinish() {
        // Remove all the products from cart.

        int affected = getContentResolver().delete(DatabaseConstants.URI_SHOPPING_CART,
                null, null);
        // Result and finish happen only when at least one row was deleted; with an already empty
        // cart the activity stays open and no result is set.
        if (affected > 0) {
            // Returns result code 1001 to the caller together with the intent that started this
            // activity.
            setResult(1001, getIntent());
            finish();
        }
    }

    /**
     * Send an email using <code>Intent</code> with given
     * <code>receiverAddress</code>, <code>subject</code> and <code>body</code>
     * 
     * @param receiverAddress
     *            Email address of the receiver
     * @param subject
     *            Title of the email
     * @param body
     *            Body of the user email
     */
    private void sendEmail(String[] receiverAddress, String subject,
            String body) {
        // ACTION_SENDTO with a bare mailto: URI restricts the chooser to email handlers; the body
        // is converted from HTML to styled text with Html.fromHtml.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, receiverAddress);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        try {
            // Started with request code 1; returning from it reaches onActivityResult, which
            // schedules the clear-cart prompt.
            startActivityForResult(
                    Intent.createChooser(intent,
                            getResources().getString(R.string.send_mail)),
                    1);
        } catch (ActivityNotFoundException e) {
            // When no email handler exists, the exception is only printed and the user sees
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * Shows the number of products on the cart menu item, hidden when zero.
     * 
     * @param value
     *            number of products in the cart
     */
    protected void setProductCount(int value) {
        if (mMenuItem != null) {
            View actionView = mMenuItem.getActionView();
            // The action view is expected to be a LinearLayout that contains the cartcount text
            // view.
            LinearLayout actionLayout = (LinearLayout) actionView;

            // A count of zero hides the badge instead of showing "0".
            if (value > 0) {
                TextView tvCount = (TextView) actionLayout.findViewById(R.id.cartcount);
                tvCount.setText(String.valueOf(value));
                tvCount.setVisibility(View.VISIBLE);
            } else {
                TextView tvCount = (TextView) actionLayout.findViewById(R.id.cartcount);
                tvCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        mMenuItem = menu.findItem(R.id.cartMenuItem);

        // Clicks on a custom action view do not trigger onOptionsItemSelected by themselves, so
        // they are forwarded here.
        mMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMenuItem);
            }
        });
        // Reloads after the menu exists, because a load that finished earlier found mMenuItem null
        // and left the badge unset.
        load(AppConstants.LoaderId.LOAD_SHOPPING_BASKET, null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
        // Home finishes this screen; every other item, including the cart item, goes to the
        // superclass.
        case android.R.id.home:
            finish();
            returnValue = true;
            break;
        default:
            returnValue = super.onOptionsItemSelected(item);
            break;
        }
        return returnValue;
    }
}
