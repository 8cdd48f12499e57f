/*
 * Shows a name field prefilled from the POIData extra and saves that name with the point's
 * coordinates as a bookmark. Saving has two background stages. A plain thread asks DatabaseManager
 * for an existing bookmark with the same name and coordinates, stores the answer in
 * mExistBookmarkName and posts CHECK_DUPLICATE_MESSAGE to the handler. The handler then either
 * shows a warning dialog or starts an AsyncTask that builds and inserts the Bookmark, closing the
 * screen on success. How the field is prefilled depends on the "calling_class" extra and the POI
 * type.
 */
package com.elbeno.arm.ui.activity;

import static com.elbeno.arm.utils.Utils.PointsCategory.TYPE_CURRENT_LOCATION;
import static com.elbeno.arm.utils.Utils.PointsCategory.TYPE_DROP_PIN;
import static com.elbeno.arm.utils.Utils.PointsCategory.TYPE_ESSO;
import static com.elbeno.arm.utils.Utils.PointsCategory.TYPE_GATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.Bookmark;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.utils.Utils;

/**
 * Lets the user name and save a bookmark for the facility, gate or location
 * passed in the intent, warning when a matching bookmark already exists.
 */
public class AddBookmarkActivity extends Activity {

	private EditText mBookMarkNameEditText = null;
	/**
	 * Stays null when the "POI_DATA" extra is missing or holds another type; in that case nothing
	 * is prefilled and addNewBookmark does nothing.
	 */
	private POIData mFacilityData = null;
	private MenuItem mAddMenuItem = null;
	/**
	 * Written by the duplicate-check thread before it posts its message, and read by the handler
	 * afterwards. Non-null means a match was found, and that stored name is shown in the dialog.
	 */
	private String mExistBookmarkName = null;
	/**
	 * The trimmed name captured when add is tapped; showDialog compares it with the existing
	 * bookmark's name to choose its message.
	 */
	private String mBoookmarkName = null;
	private static final int CHECK_DUPLICATE_MESSAGE = 1;

	/**
	 * Receives the result of addBookmarkCheckDuplicate; messages with any other what value are
	 * ignored.
	 */
	private  Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
                if(msg.what == CHECK_DUPLICATE_MESSAGE){

                    if(mExistBookmarkName !=null){
                        showDialog();
                    }else{
                        addNewBookmark();
                    }
                }
        }
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_bookmark_screen);
				
		mBookMarkNameEditText = (EditText) findViewById(R.id.et_bookmark_name);

		init();
		
		getActionBar().setTitle(R.string.add_bookmark);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);

		
		// Focus, placing the cursor at the end of the text, and showing the keyboard happen 300 ms
		// after creation rather than at once.
		mBookMarkNameEditText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mBookMarkNameEditText.requestFocus();
				if(mBookMarkNameEditText.getText().toString().trim() !=null )
					mBookMarkNameEditText.setSelection(mBookMarkNameEditText.getText().toString().trim().length());
				Utils.showKeyboard(mBookMarkNameEditText, AddBookmarkActivity.this);	
			}
		},300);
		
		
	}

	private void init(){
		
		if( getIntent() != null && getIntent().hasExtra("POI_DATA") && getIntent().getSerializableExtra("POI_DATA") instanceof POIData) {
			mFacilityData = (POIData) getIntent().getSerializableExtra("POI_DATA");
		}
		if( mFacilityData != null ){
			
			// Coming from FacilityInfoActivity, the whole name is used unchanged.
			if( getIntent().getStringExtra("calling_class") != null && getIntent().getStringExtra("calling_class").equals(FacilityInfoActivity.class.getSimpleName()) ) {
				mBookMarkNameEditText.setText(mFacilityData.getName());
				mBookMarkNameEditText.setSelection(mFacilityData.getName().length());
			}
			
			else if( getIntent().getStringExtra("calling_class").equals(GateInfoActivity.class.getSimpleName()) ) {
				
				// For the current location, the name is text before the first newline (all of it
				// when there is none); from that line only the part before the first comma is kept.
				// For "Main St, Town\nCountry" the field shows "Main St".
				if( mFacilityData.getPOIType() == TYPE_CURRENT_LOCATION.id) {
					String []nameParts = mFacilityData.getName().split("\n",2);



					if(nameParts != null && !nameParts[0].equals("") && nameParts[0].length()>=1) {

						// The ", " separator is tried before "," so the space after the comma
						// never starts the remainder; "Main St,Town" also yields "Main St".
						if(nameParts[0].contains(", ")) {
							nameParts = nameParts[0].split(", ", 2);
						} else if(nameParts[0].contains(",")) {
							nameParts = nameParts[0].split(",", 2);
						}
						mBookMarkNameEditText.setText(nameParts[0]);
						mBookMarkNameEditText.setSelection(nameParts[0].length());
					}else {
						// Reached when the first line is empty; the text after the newline, if
						// any, is used.
						mBookMarkNameEditText.setText(nameParts[nameParts.length - 1]);
						mBookMarkNameEditText.setSelection(nameParts[nameParts.length - 1].length());
					}
				}else {

					String []nameParts = null;
					// For other gate-screen points, the text after the first newline is used, or
					// else the text after the first comma. For "Gate 3\nNorth" the field shows
					// "North". A dropped pin may come without a name.
					if(mFacilityData.getName() != null && mFacilityData.getName().contains("\n")) {
						nameParts = mFacilityData.getName().split("\n",2);
						mBookMarkNameEditText.setText(nameParts[1]);
						mBookMarkNameEditText.setSelection(nameParts[1].length());
					}else if(mFacilityData.getName() != null && mFacilityData.getName().contains(","))	{
						nameParts = mFacilityData.getName().split(",", 2);
						mBookMarkNameEditText.setText(nameParts[1]);
						mBookMarkNameEditText.setSelection(nameParts[1].length());	
					}else {
						// Only a nameless dropped pin gets the dropped_pin text; a nameless point
						// of another type gets null text, which leaves the field empty.
						if(mFacilityData.getPOIType() == TYPE_DROP_PIN.id && mFacilityData.getName() == null){
							mBookMarkNameEditText.setText(getResources().getString(R.string.dropped_pin));
						}else {
							mBookMarkNameEditText.setText(mFacilityData.getName());
						}	
						mBookMarkNameEditText.setSelection(mBookMarkNameEditText.length());	
					}


				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard on every pause, pairing with the one shown after creation.
		Utils.hideKeyboard(mBookMarkNameEditText, this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Empties the name field when the clicked view is the clear icon; other views are ignored.
	 */
	public void onClick(View view) {
		if(view.getId() == R.id.iv_bookmark_clear) {
			mBookMarkNameEditText.setText("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_bookmark, menu);
		mAddMenuItem = menu.findItem(R.id.addBookmarkMenuItem);
		// The add item has a custom action view, so its clicks are routed through
		// onOptionsItemSelected to share the same name check.
		mAddMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onOptionsItemSelected(mAddMenuItem);
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.addBookmarkMenuItem:
			// A blank or whitespace-only name only shows a toast; no lookup or save happens.
			mBoookmarkName = mBookMarkNameEditText.getText().toString().trim();
			if(mBookMarkNameEditText.getText().toString().trim().length() >= 1){
				addBookmarkCheckDuplicate();
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.name_for_boookmark), Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	private void addNewBookmark(){

		if(mFacilityData != null) {

			// The name is read from the field again here and inside the task, not taken from
			// mBoookmarkName.
			if(mBookMarkNameEditText.getText().toString().trim().length() >= 1){


				new AsyncTask<Void, Void, Integer>() {
					Bookmark bookmark = null;

					@Override
					protected Integer doInBackground(Void... params) {
						bookmark = new Bookmark();
                        bookmark.setName(mBookMarkNameEditText.getText().toString().trim());
                        // Latitude is stored as the X coordinate and longitude as the Y
                        // coordinate.
                        bookmark.setXCoord(mFacilityData.getLatitude());
                        bookmark.setYCoord(mFacilityData.getLongitude());
                        // A dropped pin without a name is stored with empty details.
                        bookmark.setDescription(mFacilityData.getName() == null ? "" : mFacilityData.getName());

						// Only names containing a newline of the ESSO or gate type change the
						// description. ESSO keeps the text after the first newline; gate turns
						// every newline into a comma, so "Gate 3\nNorth" becomes "Gate 3,North".
						if(mFacilityData.getName() != null && mFacilityData.getName().contains("\n") && (mFacilityData.getPOIType() == TYPE_ESSO.id || mFacilityData.getPOIType() == TYPE_GATE.id)){

							String modifiedName = mFacilityData.getName();
							if(mFacilityData.getPOIType() == TYPE_ESSO.id){
								String []facilityEsso = modifiedName.split("\n", 2);
                                bookmark.setDescription(facilityEsso[1]);
							}else if(mFacilityData.getPOIType() == TYPE_GATE.id){

								modifiedName = modifiedName.replace("\n",",");

                                bookmark.setDescription(modifiedName);
							}
						}

                        bookmark.setBookmarkType(mFacilityData.getPOIType());
                        // The bookmark takes the POI's own id.
                        bookmark.setId(mFacilityData.getPOIId());

						return new DatabaseManager(AddBookmarkActivity.this).addBookmark(bookmark);
					}

					@Override
					protected void onPostExecute(
							Integer result) {
						// A result of 0 shows a failure toast and keeps the screen open; any other
						// value closes it.
						if(result == 0){
							Toast.makeText(AddBookmarkActivity.this, getResources().getString(R.string.boookmark_added_failed), 
									Toast.LENGTH_SHORT).show();
						}
						else{

							finish();
						}
						bookmark = null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.name_for_boookmark), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void addBookmarkCheckDuplicate(){
		// The lookup runs off the UI thread; its result is handed over through mExistBookmarkName
		// and a handler message, not a return value.
		new Thread(new Runnable() {

			@Override
			public void run() {


				// Looks up by the trimmed field text together with the point's latitude and
				// longitude.
				mExistBookmarkName = new DatabaseManager(AddBookmarkActivity.this).getBookmarkCheckDuplicate(mBookMarkNameEditText.getText().toString().trim(),mFacilityData.getLatitude(), mFacilityData.getLongitude());
				Message msg = Message.obtain();
                msg.what = CHECK_DUPLICATE_MESSAGE;
                handler.sendMessage(msg);
			}
		}).start();
	}

	private void showDialog(){
		AlertDialog.Builder bookmarkExist = new AlertDialog.Builder(this);

		bookmarkExist.setTitle(getResources().getString(R.string.boookmark_already_present));

		// A case-insensitive match with the typed name picks the "name already present" message;
		// otherwise the same point is saved under another name, and that name is shown.
		if(mExistBookmarkName.equalsIgnoreCase(mBoookmarkName))			
			bookmarkExist.setMessage(String.format(getResources().getString(R.string.bookmark_with_name_already_present),mExistBookmarkName));
		else {
			bookmarkExist.setMessage(String.format(getResources().getString(R.string.same_bookmark_present),mExistBookmarkName));
		}

		bookmarkExist.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!isFinishing())
					dialog.dismiss();
			}
		});
		// The dialog can only be closed with OK, and it is skipped when the activity is finishing.
		if(!isFinishing()){
			bookmarkExist.setCancelable(false);
			bookmarkExist.create().show();
		}

	}
}
