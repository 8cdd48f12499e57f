package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.utils.Utils;

import java.util.ArrayList;

/**
 * Flat facility list with section headers by first letter, TSC or garrison, chosen by the last
 * set… call.
 */
public class PickListAdapter extends BaseAdapter {

	private Context mCallerContext = null;
	private ArrayList<Facility> mFacilities = null;
	/**
	 * '@', " " and " " mean "no header shown yet"; each set… call resets the marker for its own
	 * mode.
	 */
	private char mPreviousChar = '@';
	private String mTscName = " ";
	private String mGarrisonName = " ";
	private int mFilterBy = -1;
	private BookmarkSelection mPickSelection = null;
	 
	public PickListAdapter(Context callerContext,BookmarkSelection pickSelection){
		mCallerContext = callerContext;
		mPickSelection = pickSelection;
	}
	@Override
	public int getCount() {
		int count = 0;
		if(mFacilities != null){
			count = mFacilities.size();
		}else{
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mFacilities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		FacilityHolder facilityHolder = null;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mCallerContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pick_list_listitem, parent, false);

			facilityHolder = new FacilityHolder();
			facilityHolder.tvFacilityName = (TextView) view
					.findViewById(R.id.plf_textview_facility_name);
			facilityHolder.tvFacilityAlphabet = (TextView) view
					.findViewById(R.id.plf_textview_facility_alphabet);
			
			facilityHolder.tvHq = (TextView) view
					.findViewById(R.id.plf_textview_facility_hq);
			
			facilityHolder.alphabetSeparator = view
					.findViewById(R.id.plf_view_separator_alphabet);
			facilityHolder.nameSeparator = view
					.findViewById(R.id.plf_view_separator_name);
			
			view.setTag(facilityHolder);

		} else {
			view = convertView;
			facilityHolder = (FacilityHolder) view.getTag();
		}
		facilityHolder.tvFacilityName
				.setText(mFacilities.get(position).getFacilityName());

		// Resets every optional part first, because recycled views keep whatever the last row
		// showed.
		facilityHolder.tvFacilityAlphabet.setVisibility(View.GONE);
		facilityHolder.alphabetSeparator.setVisibility(View.GONE);
		facilityHolder.nameSeparator.setVisibility(View.VISIBLE);
		facilityHolder.tvHq.setVisibility(View.GONE);
		
		// 2 = by name, 1 = by TSC, 0 = by garrison
		if (mFilterBy == 2) {

			// Only a first bind at the top row takes this path and shows its letter as a header;
			// a first bind further down compares with the row above like any other.
			if (mPreviousChar == '@' && position == 0) {
				mPreviousChar = mFacilities.get(position).getFacilityName()
						.charAt(0);
				facilityHolder.tvFacilityAlphabet.setText("" + mPreviousChar);
				facilityHolder.tvFacilityAlphabet.setVisibility(View.VISIBLE);
				facilityHolder.alphabetSeparator.setVisibility(View.VISIBLE);
				facilityHolder.nameSeparator.setVisibility(View.INVISIBLE);
			} else {

				char currentChar = mFacilities.get(position).getFacilityName()
						.charAt(0);
				char prevChar = '@';

				boolean showFacilityAlphabet = false;
				/* If there's a previous value */
				if (position > 0) {
					/* Get the previous value */
					prevChar = mFacilities.get(position - 1).getFacilityName()
							.charAt(0);

					// A header is shown where the first letter differs from the row above.
					// Example: "Alpha", "Bravo", "Baker" give headers A and B.
					if (currentChar != prevChar) {
						showFacilityAlphabet = true;
					} 
				} else {
					/*
					 * If there is no previous value then this is the first
					 * item. And the first character will always be added
					 */
					if (!showFacilityAlphabet && position == 0) {
						showFacilityAlphabet = true;
					}
				}

				// The marker is only used to detect the first bind; the decision itself compares
				// with the list itself.
				mPreviousChar = currentChar;
				if (showFacilityAlphabet) {
					facilityHolder.tvFacilityAlphabet.setText("" + mPreviousChar);
					facilityHolder.tvFacilityAlphabet.setVisibility(View.VISIBLE);
					facilityHolder.alphabetSeparator.setVisibility(View.VISIBLE);
					facilityHolder.nameSeparator.setVisibility(View.INVISIBLE);
				}
			}
		} else if (mFilterBy == 1)  {
			// Each facility name must have at least one character, since charAt(0) is used in
			// letter mode.
			if (mTscName.equals(" ") && position == 0) {				
				mTscName = mFacilities.get(position).getTsc();
				facilityHolder.tvFacilityAlphabet.setText("" + mTscName);
				facilityHolder.tvFacilityAlphabet.setVisibility(View.VISIBLE);
				facilityHolder.alphabetSeparator.setVisibility(View.VISIBLE);
				facilityHolder.nameSeparator.setVisibility(View.INVISIBLE);
			} else {

				String currentTsc = mFacilities.get(position).getTsc();
				/*
				 * Suppose we sort on TSC. We display the TSC value on top
				 * followed by all of the facilities listed alphabetically. If we
				 * have more than one value that has TSC '7A' then we want that
				 * TSC is displayed one time. So let's compare the previous item
				 * and the current item. If they are equal then we don't print
				 * the TSC else we print it again
				 */
				String prevTsc = "@@@";
				
				boolean showFacilityTsc = false;
				/* If there's a previous value */
				if (position > 0) {
					/* Get the previous value */
					prevTsc = mFacilities.get(position - 1).getTsc();

					// Assumes the list is sorted by TSC. Unsorted input repeats headers, and a
					// null TSC throws here.
					if (!currentTsc.equals(prevTsc)) {
						showFacilityTsc = true;
					}
				} else {
					/*
					 * If there is no previous value then this is the first
					 * item. And the first TSC will always be added
					 */
					if (!showFacilityTsc && position == 0) {
						showFacilityTsc = true;
					}
				}

				mTscName = currentTsc;
				if (showFacilityTsc) {
					facilityHolder.tvFacilityAlphabet.setText("" + mTscName);
					facilityHolder.tvFacilityAlphabet.setVisibility(View.VISIBLE);
					facilityHolder.alphabetSeparator.setVisibility(View.VISIBLE);
					facilityHolder.nameSeparator.setVisibility(View.INVISIBLE);
				}
			}
			// The HQ label is only shown in TSC mode, and only when the HQ text contains "TSC".
			if(mFacilities.get(position).getHQ() != null){
				if(mFacilities.get(position).getHQ().contains("TSC")){
					facilityHolder.tvHq.setText("- TSC HQ");
					facilityHolder.tvHq.setVisibility(View.VISIBLE);
				}
			}
		} else if(mFilterBy == 0){
			if (mGarrisonName.equals(" ") && position == 0) {				
				mGarrisonName = mFacilities.get(position).getUSAG();
				facilityHolder.tvFacilityAlphabet.setText("" + mGarrisonName);
				facilityHolder.tvFacilityAlphabet.setVisibility(View.VISIBLE);
				facilityHolder.alphabetSeparator.setVisibility(View.VISIBLE);
				facilityHolder.nameSeparator.setVisibility(View.INVISIBLE);
			} else {

				String currentUsag = mFacilities.get(position).getUSAG();
				/*
				 * The garrison name is shown once on top of its group of
				 * facilities. Compare the previous item and the current item;
				 * if they are equal the garrison is not printed again.
				 */
				String prevUsag = "@@@";
				
				boolean showFacilityUsag = false;
				/* If there's a previous value */
				if (position > 0) {
					/* Get the previous value */
					prevUsag = mFacilities.get(position - 1).getUSAG();

					// Assumes the list is sorted by garrison; equal neighbours share one header.
					if (!currentUsag.equals(prevUsag)) {
						showFacilityUsag = true;
					}
				} else {
					/*
					 * If there is no previous value then this is the first
					 * item. And the first garrison will always be added
					 */
					if (!showFacilityUsag && position == 0) {
						showFacilityUsag = true;
					}
				}

				mGarrisonName = currentUsag;
				if (showFacilityUsag) {
					facilityHolder.tvFacilityAlphabet.setText("" + mGarrisonName);
					facilityHolder.tvFacilityAlphabet.setVisibility(View.VISIBLE);
					facilityHolder.alphabetSeparator.setVisibility(View.VISIBLE);
					facilityHolder.nameSeparator.setVisibility(View.INVISIBLE);
				}
			}
		}		
		// The facility is kept on the name view so the click listener can read it without the
		// position.
		facilityHolder.tvFacilityName.setTag(mFacilities.get(position));
		facilityHolder.tvFacilityName.setOnClickListener(facilityNameClickListener);
		return view;
	}

	View.OnClickListener facilityNameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    Facility tappedFacility = (Facility) v.getTag();
		    
		    String polygon = tappedFacility.getPolygonOuterCoord();
		    
		    POIData tappedFacilityData = new POIData();
		    
		    String[] locationPoints = Utils.calculateFacilityCoords(polygon);
		    
		    // Coordinates come back as longitude at index 0 and latitude at index 1.
		    tappedFacilityData.setLatitude(Double.valueOf(locationPoints[1]));
		    tappedFacilityData.setLongitude(Double.valueOf(locationPoints[0]));
		    tappedFacilityData.setName(tappedFacility.getFacilityName());
		    tappedFacilityData.setPOIType(Utils.PointsCategory.TYPE_FACILITY.id);
		    tappedFacilityData.setPOIId(tappedFacility.getId());
		    
		    ArrayList<POIData> poiData = new ArrayList<POIData>();
		   poiData.add(tappedFacilityData);
		   
		   // A null callback drops the tap without doing anything.
		   if(mPickSelection != null){
			   mPickSelection.selectedData(poiData);
		   }
		}
	};
	
	private class FacilityHolder {
		TextView tvFacilityName;
		TextView tvFacilityAlphabet;
		View alphabetSeparator;
		View nameSeparator;
		TextView tvHq;
	}

	/**
	 * A null list is ignored and the current data and mode are kept. A non-null list is copied
	 * into the adapter's own list.
	 */
	public void setFacilitiesByName(ArrayList<Facility> facilities) {
		if (facilities != null) {
			if (mFacilities == null) {
				mFacilities = new ArrayList<Facility>();
			} else {
				mFacilities.clear();
			}
			mFacilities.addAll(facilities);	
			mPreviousChar='@';	
			mFilterBy = 2;		
		}
	}
	
	public void setFacilitiesByTSC(ArrayList<Facility> facilities){
		if (facilities != null) {
			if (mFacilities == null) {
				mFacilities = new ArrayList<Facility>();
			} else {
				mFacilities.clear();
			}
			mFacilities.addAll(facilities);	
			mTscName = " ";	
			mFilterBy = 1;		
		}
	}
	
	public void setFacilitiesByGarrison(ArrayList<Facility> facilities){
		if (facilities != null) {
			if (mFacilities == null) {
				mFacilities = new ArrayList<Facility>();
			} else {
				mFacilities.clear();
			}
			mFacilities.addAll(facilities);	
			mGarrisonName = " ";	
			mFilterBy = 0;		
		}
	}
	
	/**
	 * 
	 * Interface to provide selected bookmark data
	 */
	public interface BookmarkSelection{
		
		public void selectedData(ArrayList<POIData> pickListSelectedItems);
	}
}
