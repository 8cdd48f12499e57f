/*
 * Cursor adapter for product rows, built on IndexedCursorAdapter, which receives the given column
 * name and flags 0. newView inflates a card row, gives it a bordered background and arrow image,
 * and stores a holder under key_holder. bindView fills the title and tags the row with its "_id"
 * under key_position. For top-level products it also tags whether "hassub_products" is nonzero
 * under key_has_sub_products. getProductName and getCategoryInfo move the adapter's cursor to a
 * position and read columns from it.
 */
package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.IndexedCursorAdapter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbeno.arm.R;

public class ProductsListAdapter extends IndexedCursorAdapter {
    
    /**
     * Holds only the title of the most recently bound row; each bind overwrites it.
     */
    private String mTitle;
    /**
     * When true, "hassub_products" is never read, so the cursor need not have that column.
     */
    private boolean mIsSubProduct = false;
    
    public ProductsListAdapter(Context aContext,Cursor aCursor, String aUseColumnName,
            boolean isSubProduct) {
        super(aContext, aCursor, 0, aUseColumnName);        
        mIsSubProduct = isSubProduct;
    }
    
    @Override
    public View newView(Context aContext, Cursor cursor, ViewGroup parent) { 
        View row = View.inflate(aContext, R.layout.field_card_list_item, null);        
        ViewHolder holder = new ViewHolder();
        holder.mParentLayout = (RelativeLayout)row.findViewById(R.id.layout);
        holder.mParentLayout.setBackgroundResource(R.drawable.gray_btn_with_border);
        holder.mTitleTextView = (TextView)row.findViewById(R.id.field_card_title);
        holder.mFavorite = (ImageView)row.findViewById(R.id.toggle_favorite);
        holder.mFavorite.setImageResource(R.drawable.arrow);
        row.setTag(R.string.key_holder, holder);
        return row; 
    }

    @Override
    public void bindView(View row, Context aContext,
            Cursor cursor) {
        ViewHolder holder = (ViewHolder) row.getTag(R.string.key_holder);
        
        // Allow the text view to display multiple lines of text
        holder.mTitleTextView.setEllipsize(null);
        holder.mTitleTextView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        holder.mTitleTextView.setSingleLine(false);
        
        final int indexName = cursor.getColumnIndex("title");
        mTitle = cursor.getString(indexName);
        holder.mTitleTextView.setText(mTitle);
        // Example: a row with _id 42 is tagged with the Integer 42, which a click handler can read
        // back from the view.
        row.setTag(R.string.key_position, cursor.getInt(cursor.getColumnIndex("_id")));
        if(!mIsSubProduct) {
            int hassubProduct = cursor.getInt(cursor.getColumnIndex("hassub_products"));
            // Any nonzero value, such as 2, is tagged as true; on sub-product lists this tag is
            // never set, so a recycled row keeps whatever tag it had.
            if(hassubProduct == 0)
                row.setTag(R.string.key_has_sub_products, false);
            else
                row.setTag(R.string.key_has_sub_products, true);
        }
    }
    
    public String getProductName(int position) {
        // The position is a cursor row, and the call leaves the shared cursor moved there.
        mCursor.moveToPosition(position);
        return mCursor.getString(mCursor.getColumnIndex("title"));
    }
    
    public String[] getCategoryInfo(int groupPosition) {         
        mCursor.moveToPosition(groupPosition);
        // Five entries, all read as strings: _id, title, category, details, and the title again at
        // index 4.
        String[] categoryInfo = new String[5];
        categoryInfo[0] = mCursor.getString(mCursor.getColumnIndex("_id"));
        categoryInfo[1] = mCursor.getString(mCursor.getColumnIndex("title"));
        categoryInfo[2] = mCursor.getString(mCursor.getColumnIndex("category"));
        categoryInfo[3] = mCursor.getString(mCursor.getColumnIndex("details"));
        categoryInfo[4] = mCursor.getString(mCursor.getColumnIndex("title"));
        return categoryInfo;
    }
}
