/*
 * Spinner adapter over a fixed array of category names. It marks the currently selected name with
 * an image and gives the last row the bottom-cell background of a dropdown. The selected position
 * is set separately through setCurrentCategoryPosition and is only used when rows are drawn. Rows
 * are recycled through a holder kept in the view tag.
 */
package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeno.arm.R;

public class PickListSpinnerAdapter extends BaseAdapter {

	private Context mCallerContext = null;
	private String[] mCategoryNames = null;
	/**
	 * Starts at -1, which matches no row, so no mark shows until a position is set.
	 */
	private int mCurrentCategoryPosition = -1;
	
	public PickListSpinnerAdapter(Context callerContext, String[] categoryNames){
		
		mCallerContext = callerContext;
		mCategoryNames = categoryNames;
	}
	
	public void setCurrentCategoryPosition(int currentPosition){
		mCurrentCategoryPosition = currentPosition;
	}
	
	public int getCurrentCategoryPosition(){
		return mCurrentCategoryPosition;
	}
	
	@Override
	public int getCount() {
		// The names array must be non-null, because its length is read directly.
		return mCategoryNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mCategoryNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		SpinnerHolder spinnerHolder = null;
		
		if(convertView == null){
			
			LayoutInflater inflater = (LayoutInflater)mCallerContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pick_list_drop_down, parent, false);
			
			spinnerHolder = new SpinnerHolder();
			spinnerHolder.tvCategoryName = (TextView)view.findViewById(R.id.pldd_textview_category_name);
			spinnerHolder.ivCurrentCategory = (ImageView)view.findViewById(R.id.pldd_imageview_selected);
			
			view.setTag(spinnerHolder);
		
		}else{
			
			view = convertView;
			spinnerHolder = (SpinnerHolder)view.getTag();
		}
			
		spinnerHolder.tvCategoryName.setText(mCategoryNames[position]);
		
		// Sets visibility both ways, because a recycled row may still show the mark from another
		// position.
		if(position == mCurrentCategoryPosition){
			spinnerHolder.ivCurrentCategory.setVisibility(View.VISIBLE);
		}else{
			spinnerHolder.ivCurrentCategory.setVisibility(View.GONE);
		}
		
		// With four names, only row 3 gets the bottom background and rows 0 to 2 get the middle
		// one.
		if(position == mCategoryNames.length-1){
			view.setBackgroundResource(R.drawable.dropdown_cell_bottom);
		}else{
			view.setBackgroundResource(R.drawable.dropdown_cell_middle);
		}
		return view;
	}
	
	private class SpinnerHolder{
		
		TextView tvCategoryName;
		ImageView ivCurrentCategory;
	}

}
