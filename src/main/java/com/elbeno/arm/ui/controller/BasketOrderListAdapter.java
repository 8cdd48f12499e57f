package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.IndexedCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeno.arm.R;

import java.text.MessageFormat;

/**
 * This is custom adapter class for populating My Order list with Category,
 * Product name and Quantity.
 * 
 */
public class BasketOrderListAdapter extends IndexedCursorAdapter {
    /* Format of the message. */
    private static final String MSG_QUANTITY = "{0}";

    /**
     * This is the View Holder class to minimize cpu load by minimizing calls to
     * findViewById() method.
     */
    private static final class ViewHolder {
        public TextView productTextView;
        public TextView quantityTextView;
        public TextView categoryTextView;
        public ImageView minusImageView;
        public ImageView addImageView;
    }

    /** This is the LayoutInflater instance. */
    private LayoutInflater mInflater;
    /** This is ViewHolder instance. */
    private ViewHolder mHolder;
    /**
     * This is the call back interface for listening touch events on the view in
     * the item.
     */
    private View.OnClickListener mActionClickListener;
    /** This is the quantity of the product. */
    private int mQuantity;

    /**
     * This is the constructor of this class. This will initiate the
     * BasketOrderListAdapter.
     * 
     * @param context
     *            Context of the application.
     * @param c
     *            Cursor instance containing the selected product details.
     * @param indexColumn
     *            Index column of the Cursor.
     * @param actionClickListener
     *            Click listener for the add and minus buttons of each item.
     */
    public BasketOrderListAdapter(Context context, Cursor c, String indexColumn,
            View.OnClickListener actionClickListener) {
        // Flag 0 means no automatic requery or content observer is registered on the cursor.
        super(context, c, 0, indexColumn);
        mInflater = LayoutInflater.from(context);
        mActionClickListener = actionClickListener;
    }

    /**
     * This will bind the data to be shown about the product in the list.
     * 
     * @param view
     *            This is the View instance returned from
     *            BasketOrderListAdapter#newView(Context, Cursor, ViewGroup)
     * @param context
     *            This is the Context of the application.
     * @param cursor
     *            This is the cursor method containing the product information.
     * @see android.support.v4.widget.IndexedCursorAdapter#bindView(
     *      android.view.View, android.content.Context,
     *      android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder is stored under R.string.key_holder by newView, and a view from elsewhere
        // would fail here.
        mHolder = (ViewHolder) view.getTag(R.string.key_holder);

        mHolder.productTextView.setText(cursor.getString(cursor
                .getColumnIndex("title")));

        mHolder.categoryTextView.setText(cursor.getString(cursor
                .getColumnIndex("category")));

        // The quantity is kept in the field only for formatting this row; it is overwritten on
        // every bind.
        mQuantity = cursor.getInt(cursor
                .getColumnIndex("quantity"));
        // The quantity is passed through MessageFormat, so locale grouping applies, for example
        // 1234 may show as "1,234".
        mHolder.quantityTextView
                .setText(MessageFormat.format(MSG_QUANTITY, mQuantity));
        // Both buttons carry the cursor position so the shared click listener can call
        // getInfoForPosition.
        mHolder.minusImageView.setTag(R.string.key_position,
                cursor.getPosition());
        mHolder.addImageView.setTag(R.string.key_position,
                cursor.getPosition());
    }

    /**
     * This will inflate the basket order item.
     * 
     * @param context
     *            This is the Context of the application.
     * @param cursor
     *            This is the cursor instance containing the details of the
     *            product.
     * @param parent
     *            This is the view on which the order items will be laid.
     * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context
     *      , android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        mHolder = new ViewHolder();
        View v = mInflater.inflate(R.layout.basket_oder_list_item, null);
        mHolder.categoryTextView = (TextView) v
                .findViewById(R.id.basket_category_name);
        mHolder.productTextView = (TextView) v
                .findViewById(R.id.basket_product_name);
        mHolder.quantityTextView = (TextView) v
                .findViewById(R.id.quantity);
        // Both buttons share one listener, which tells them apart by their view id.
        mHolder.minusImageView = (ImageView) v
                .findViewById(R.id.minus);
        mHolder.addImageView = (ImageView) v.findViewById(R.id.add);

        mHolder.minusImageView.setOnClickListener(mActionClickListener);
        mHolder.addImageView.setOnClickListener(mActionClickListener);

        v.setTag(R.string.key_holder, mHolder);
        return v;
    }

    /**
     * This method will return the id and quantity of the product at the
     * position.
     * 
     * @param position
     *            This is the position of product in the list.
     * @return int[] This will return the id and quantity of product at the
     *         given position.
     */
    public int[] getInfoForPosition(final int position) {
        int[] returnArray = new int[2];
        // This moves the adapter's shared cursor, so it must not run while a bind is using the
        // cursor. The return value is ignored, and an out of range position makes the reads below
        // fail.
        mCursor.moveToPosition(position);

        // Index 0 holds the row _id and index 1 holds the quantity.
        returnArray[0] = mCursor.getInt(mCursor
                .getColumnIndex("_id"));
        returnArray[1] = mCursor.getInt(mCursor
                .getColumnIndex("quantity"));
        return returnArray;
    }
}
