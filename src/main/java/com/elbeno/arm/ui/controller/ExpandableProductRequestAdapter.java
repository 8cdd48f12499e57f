/*
 * Backs an expandable list with two cursors: category rows become groups and subcategory rows
 * become children. The constructor calls mapPositions, which builds a sparse array from each
 * category's cursor row to the subcategory rows whose "category" column equals that category's
 * "_id". Child lookups use that array to move the subcategory cursor before reading it. Group
 * position 3 is a made-up "Other Services" header, so getGroupId and getGroupView read category
 * row position - 1 from position 4 on. getChild and getGroup move the shared cursors, and
 * clearData drops the cursors and the mapping, then invalidates the list.
 */
package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbeno.arm.R;

import java.util.ArrayList;

public class ExpandableProductRequestAdapter extends BaseExpandableListAdapter {
	
	private Cursor mCategoryCursor = null;
	private Cursor mSubCategoryCursor = null;
	/**
	 * Scratch reference that several methods reuse for one group's list of child rows; every
	 * method assigns it before reading it.
	 */
	private ArrayList<Integer> mPositions = null;
	/**
	 * Keys are category cursor row indexes and values are subcategory cursor row indexes in
	 * ascending order; a category with no matching subcategory has no entry, so get returns null
	 * for it.
	 */
	private SparseArray<ArrayList<Integer>> mSubCategoryArray = null;
	/**
	 * Rebuilt on every getGroupView call.
	 */
	private RelativeLayout.LayoutParams mParams;
	
	/**
	 * Both cursors must be non-null, because mapPositions calls getCount on each.
	 */
	public ExpandableProductRequestAdapter(Cursor aCategoryCursor, Cursor aSubCategoryCursor) {
		mCategoryCursor = aCategoryCursor;
		mSubCategoryCursor = aSubCategoryCursor;
		mapPositions();
	}
	
	/**
	 * Compares every category row with every subcategory row. Example: categories with _id 5 and 9
	 * at rows 0 and 1, and subcategory rows whose category values are 9, 5, 9, give {0:[1],
	 * 1:[0,2]}.
	 */
	private void mapPositions() {

		// Clearing first sets the field to null, so an empty category cursor leaves no mapping and
		// getChildrenCount then returns 0.
		clearArray();
		
		int indexCategory = mCategoryCursor.getColumnIndex("_id"); 
	    
	    int categoryLength = mCategoryCursor.getCount();
	    int subCategoryLength = mSubCategoryCursor.getCount();
	    
	    if(categoryLength != 0) {
	    	
	    	mSubCategoryArray = new SparseArray<ArrayList<Integer>>(categoryLength);
	    	
	    	for(int i = 0 ; i < categoryLength ; i++) {
				mCategoryCursor.moveToPosition(i);
				int categoryId = mCategoryCursor.getInt(indexCategory);
			
				for(int j = 0 ; j < subCategoryLength ; j++)  {
					mSubCategoryCursor.moveToPosition(j);
					int category = mSubCategoryCursor.getInt(mSubCategoryCursor.getColumnIndex("category"));
					if(category == categoryId) {
						// Gets the list for row i, or creates and stores it on the first match.
						mPositions = mSubCategoryArray.get(i);
						if(mPositions == null) {
							mPositions = new ArrayList<Integer>();
							mSubCategoryArray.put(i,mPositions);
						}
						mPositions.add(j);
					}
				}
			}
	    }
	}
	
	/**
	 * Walks keys from 0 upward, emptying each list, and stops at the first key that has no list;
	 * the array itself is cleared and nulled afterwards in either case.
	 */
	private void clearArray() {
		
		if(mSubCategoryArray == null || mSubCategoryArray.size() == 0) return;
		
		for(int i = 0; i < mSubCategoryArray.size(); i++)  {
			
			mPositions = mSubCategoryArray.get(i);
			if(mPositions == null) break; 
			
			mPositions.clear();
			mPositions = null;
		}
		
		mSubCategoryArray.clear();
		mSubCategoryArray =  null;
		
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// With the mapping {1:[0,2]}, getChild(1, 1) moves the cursor to subcategory row 2.
		mPositions = mSubCategoryArray.get(groupPosition);
		mSubCategoryCursor.moveToPosition(mPositions.get(childPosition));
		// Returns the cursor itself, so its row must be read before any other call moves it.
		return mSubCategoryCursor;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the mapped row's "_id" column, read as an int and widened to long.
		mPositions = mSubCategoryArray.get(groupPosition);
		mSubCategoryCursor.moveToPosition(mPositions.get(childPosition));
		int indexId = mSubCategoryCursor.getColumnIndex("_id");
		return mSubCategoryCursor.getInt(indexId);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int length = 0; 
		// Returns 0 when there is no mapping or the group key has no list.
		if(mSubCategoryArray != null) {
			
			mPositions = mSubCategoryArray.get(groupPosition);
			length =  mPositions == null?0:mPositions.size();
			
		}
		 
		return length;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		
		ViewHolder holder = null;
		
		// A new row is inflated only when no view is recycled; a recycled row gets its holder back
		// from the key_holder tag.
		if(row == null) {
			
			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			row = inflater.inflate(R.layout.field_card_child_list_item, null);
			holder = new ViewHolder();
			holder.mFavorite = (ImageView)row.findViewById(R.id.toggle_favorite);				
			holder.mTitleTextView = (TextView)row.findViewById(R.id.field_card_child_title);	
			// The arrow image is set only at inflation, and recycled rows keep it.
			holder.mFavorite.setImageResource(R.drawable.arrow);	
			row.setTag(R.string.key_holder, holder);
		}
		else {
			holder = (ViewHolder)row.getTag(R.string.key_holder);
		}

		int indexName = 0;
		mPositions = mSubCategoryArray.get(groupPosition);
		mSubCategoryCursor.moveToPosition(mPositions.get(childPosition));
		indexName = mSubCategoryCursor.getColumnIndex("title");
		String productName = mSubCategoryCursor.getString(indexName);
		holder.mTitleTextView.setText(productName);
		// Puts the title on the row view, so code that holds only the view can read it.
		row.setTag(R.string.key_product_name, productName);

		return row;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Uses groupPosition directly as the cursor row, without the header offset used in
		// getGroupId and getGroupView.
		mCategoryCursor.moveToPosition(groupPosition);
		return mCategoryCursor;
	}

	@Override
	public int getGroupCount() {
		// One more group than there are category rows, because position 3 is the inserted "Other
		// Services" header. Categories from cursor row 3 onward show at position + 1. With fewer
		// than three rows there is no position 3, so no header is added.
		return mCategoryCursor == null?0:(mCategoryCursor.getCount()
				+ (mCategoryCursor.getCount() < 3 ? 0 : 1));
	}

	@Override
	public long getGroupId(int groupPosition) {
		int indexId = 0;
		long _id = 0;
		if(mCategoryCursor != null) {
			// Example: position 2 reads row 2, position 5 reads row 4, and the header at position
			// 3 matches neither branch and returns 0.
			if(groupPosition < 3 ) {
				mCategoryCursor.moveToPosition(groupPosition);
				indexId = mCategoryCursor.getColumnIndex("_id");
				_id = mCategoryCursor.getInt(indexId);
			}
			else if(groupPosition > 3) {
				mCategoryCursor.moveToPosition(groupPosition - 1);
				indexId = mCategoryCursor.getColumnIndex("_id");
				_id = mCategoryCursor.getInt(indexId);
			}
		}
		return _id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		ViewHolder holder = null;
		
		if(row == null) {
			
			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			row = inflater.inflate(R.layout.field_card_list_item, null);
			holder = new ViewHolder();
			holder.mFavorite = (ImageView)row.findViewById(R.id.toggle_favorite);				
			holder.mTitleTextView = (TextView)row.findViewById(R.id.field_card_title);
			row.setTag(R.string.key_holder, holder);
		}
		else {
			holder = (ViewHolder)row.getTag(R.string.key_holder);
		}
		// Fresh params start with no rules, so the addRule calls below don't build up from earlier
		// binds.
		mParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Position 3 shows the header text; positions above 3 show category row position - 1 with
		// the icon hidden; positions below 3 use the icon as the expand or collapse indicator.
		if(groupPosition == 3) {
			holder.mFavorite.setVisibility(View.INVISIBLE);
			holder.mTitleTextView.setText("Other Services");
		}
		else if(groupPosition > 3) {
			holder.mFavorite.setVisibility(View.INVISIBLE);
			mCategoryCursor.moveToPosition(groupPosition-1);
			holder.mTitleTextView.setText(mCategoryCursor.getString(mCategoryCursor.getColumnIndex("title")));
		}
		else {
			holder.mFavorite.setVisibility(View.VISIBLE);
			if(isExpanded) {				
				holder.mFavorite.setImageResource(R.drawable.ic_collapse);
				mParams.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.mTitleTextView.setPadding(10, 0, 0, 0);
				holder.mTitleTextView.setTextColor(parent.getContext().getResources().getColor(R.color.gray_text_color));
				holder.mTitleTextView.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.mFavorite.setImageResource(R.drawable.ic_expand);
				mParams.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.mTitleTextView.setPadding(10, 0, 0, 0);		
				holder.mTitleTextView.setTextColor(parent.getContext().getResources().getColor(R.color.text_color_roboto_light));
				holder.mTitleTextView.setTypeface(null, Typeface.NORMAL);
			}
			holder.mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			holder.mTitleTextView.setLayoutParams(mParams);
			// The column index doesn't depend on the row, so it can be read before the cursor is
			// moved.
			int indexName = mCategoryCursor.getColumnIndex("title");
			mCategoryCursor.moveToPosition(groupPosition);
			holder.mTitleTextView.setText(mCategoryCursor.getString(indexName));
		}
		
		if(groupPosition == 3) {
			mParams.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.mTitleTextView.setPadding(10, 0, 0, 0);
			holder.mTitleTextView.setTextColor(parent.getContext().getResources().getColor(R.color.gray_text_color));
			holder.mTitleTextView.setTypeface(null, Typeface.NORMAL);
			holder.mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		}
		else if(groupPosition > 3) {
			mParams.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.mTitleTextView.setPadding(10, 0, 0, 0);
			holder.mTitleTextView.setTypeface(null, Typeface.NORMAL);
			holder.mTitleTextView.setTextColor(parent.getContext().getResources().getColor(R.color.text_color_roboto_light));
			holder.mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		}
		holder.mTitleTextView.setLayoutParams(mParams);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from "_id" columns, except the header, which reports 0.
		return true;
	}

	public synchronized void clearData() {

		// After this, getGroupCount and getChildrenCount both return 0, so the invalidated list
		// shows nothing.
		mCategoryCursor = null;
		mSubCategoryCursor = null;
		clearArray();
		notifyDataSetInvalidated();
	}
	 
	 /**
	  * getChild moves the cursor first; the result holds title, details and an empty third entry.
	  */
	 public String[] getCategoryInfo(int groupPosition,int childPosition) {		 
			Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
			String[] productInfo = new String[3];
			productInfo[0] = cursor.getString(cursor.getColumnIndex("title"));
			productInfo[1] = cursor.getString(cursor.getColumnIndex("details"));
			productInfo[2] = "";
			return productInfo;
	    }

	 /**
	  * getGroup moves the cursor to groupPosition; "_id" is returned as a string next to the
	  * title.
	  */
	 public String[] getCategoryInfo(int groupPosition) {		 
			Cursor cursor = (Cursor) getGroup(groupPosition);
			String[] categoryInfo = new String[2];
			categoryInfo[0] = cursor.getString(cursor.getColumnIndex("_id"));
			categoryInfo[1] = cursor.getString(cursor.getColumnIndex("title"));
			return categoryInfo;
	    }


}
