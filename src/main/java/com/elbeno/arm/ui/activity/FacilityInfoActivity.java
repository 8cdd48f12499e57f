package com.elbeno.arm.ui.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.model.Gate;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.armwidget.FixedListView;
import com.elbeno.arm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is used to display Facility Information details.
 * 
 */
public class FacilityInfoActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Loader id. 
     */
    private static final int LOADER_FACILITY_ID = 1;

    /**
     * Loader id.
     */
    private static final int LOADER_GATE_ID = 2;

    /** 
     * Facility information object.
     */
    private Facility mFacilityInfo;

    /** 
     * Facility name.
     */
    private String mFacilityName = null;

    /** 
     * TSC of facility.
     */
    private String mFacilityTSC = null;
    
    /** 
     * USAG of Facility.
     */
    private String mFacilityUSAG = null;
    
    /**
     * CIV of facility.
     */
    private String mFacilityCIV = null;
    
    /**
     * DSN of facility.
     */
    private String mFacilityDSN = null;
    
    /**
     * This variable contains a list of type gate. It will be initialized 
     * by null value.
     */
    protected List<Gate> mLgates = null;
    
    /** 
     * This variable is used of pass the data to POIData which further 
     * pass to AddBookmarkActivity when user clicks on Add to bookmark.   
     */
    private POIData mFacilityData = null;
    
    /**
     * This variable contain the selected facility id.
     */
    private long mFacilityPinID;
    
    /** 
     * Latitude values of all gates of facility.
     */
    private double[] mLatitude;
    
    /** 
     * Longitude values of all the gates of facility.
     */
    private double[] mLongitude;
    
    
    /**
     * This variable is used to hold text for share location intent.
     */
    private String mShareLocationEmailText = null;

    /** 
     * On activity create, method is called and GUI for Facility info screen 
     * the initialized.
     *   
     * @param savedInstanceState saved instance state of activity.  
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Follow the base class before inflating so the activity is fully set up first.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facility_info_screen);

        Utils.hideKeyboard(findViewById(R.id.btn_share_location), this);
        
        // -1 is used when no pin id was passed; the facility query then looks for _id "-1".
        mFacilityPinID = getIntent().getLongExtra("pin_id", -1);
        
        getActionBar().setTitle(R.string.facility_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        
        // Only the facility loader starts here. The gate loader needs mFacilityName, so it is
        // started from onLoadFinished once the facility row has been read.
        getLoaderManager().initLoader(LOADER_FACILITY_ID, null, this);
        
        ((TextView) findViewById(R.id.lbl_select_gate)).setVisibility(View.GONE);
    }

    /** 
     * Click event is handled on buttons in Facility info screen.
     * 
     * @param view the view on which user has performed click operation.
     */
    public void onClick(final View view)
    {
        switch (view.getId()) {
            case R.id.btn_share_location: {
                // mFacilityInfo is set only after the facility loader delivers a row, so taps
                // before then are ignored.
                if(mFacilityInfo != null ){
                    onShareClick();
                }
                break;
            }
            case R.id.btn_add_to_bookmarks:
            {
                // If user clicks before facility information is fetched from 
                // database then facility info object will be null.
                if(mFacilityInfo != null){
                    // The bookmark data is built on the first tap and reused on later taps, so it
                    // always reflects the facility as first loaded.
                    if(mFacilityData == null){
                        mFacilityData = new POIData();
                        mFacilityData.setName(mFacilityName);
                        // Index 0 of the returned coordinates is used as longitude and index 1 as
                        // latitude. Keep this order if the helper changes.
                        String[] facilityCoords = Utils.calculateFacilityCoords(
                                 mFacilityInfo.getPolygonOuterCoord());
                        mFacilityData.setLatitude(Double.valueOf(facilityCoords[1]));
                        mFacilityData.setLongitude(Double.valueOf(facilityCoords[0]));
                        mFacilityData.setPOIType(Utils.PointsCategory.TYPE_FACILITY.id);
                        // The facility's database id is stored as the POI id so the bookmark can
                        // be matched back to this facility.
                        mFacilityData.setPOIId(mFacilityPinID);
                    }
                    // No animation is used when switching to the bookmark screen.
                    Intent startBookmarkActivityIntent = new Intent(
                            FacilityInfoActivity.this,
                            AddBookmarkActivity.class);
                    startBookmarkActivityIntent.putExtra("calling_class",
                            FacilityInfoActivity.class.getSimpleName());
                    startBookmarkActivityIntent.putExtra("POI_DATA", mFacilityData);
                    startBookmarkActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(startBookmarkActivityIntent);
                }
                break;
            }
            
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean isHomeClicked = false;
        // Home/up closes this screen instead of navigating to a parent activity.
        if(item.getItemId() == android.R.id.home){
            finish();
            isHomeClicked = true;
        }else{
            isHomeClicked = super.onOptionsItemSelected(item);
        }
        return isHomeClicked;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, 
            final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is the request code used when opening GateInfoActivity. Its result is passed to
        // this activity's caller, and this screen closes so the result goes straight back.
        if(requestCode == 1005 
                && data != null){
            setResult(resultCode, data);
            finish();
        }
    }
    
    /**
     * This class is used to inflate Gate List (Button View ) in Facility 
     * Information Screen.
     */
    public class GateListAdapter extends BaseAdapter
    {
        /**
         * List of gate information for facility.
         */
        private List<Gate> gateList;

        /**
         * View inflater.
         */
        private LayoutInflater gateListRowInflater;

        /** 
         * Argument constructor of gate list adapter.
         *  
         * @param context Context of application.
         * @param gates List of gate information.
         */
        public GateListAdapter(final Context context, final List<Gate> gates)
        {
            // The adapter keeps the caller's list rather than a copy, so it shows the same gates
            // as mLgates.
            gateList = gates;
            gateListRowInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // A null list is shown as an empty list instead of failing.
            return gateList != null ? gateList.size() : 0;
        }

        /** 
         * Returns the gate at the given position.
         * 
         * @param position Position of gate.
         * 
         * @return gate at the position.
         */
        @Override
        public Object getItem(final int position)
        {
            // The position must be within the list; nothing checks the range here.
            return gateList.get(position);
        }

        /** 
         * Returns the row id of a gate, which is its position.
         * 
         * @param position Position of gate in list.
         * 
         * @return Position of gate.
         */
        @Override
        public long getItemId(final int position)
        {
            return position;
        }

        /** 
         * View for gate button.
         * 
         * @param position  Current view position.
         * @param convertView The old view to reuse, if possible. Note: You 
         * should check that this view is non-null and of an appropriate 
         * type before using. If it is not possible to convert this view 
         * to display the correct data, this method can create a new view.
         * @param parent The parent that this view will eventually be 
         * attached to.
         * 
         * @return View for gate item.
         */
        @Override
        public View getView(final int position, final View convertView, 
                final ViewGroup parent)
        {
            View vi = convertView;

            // Recycled rows are reused and only new rows are inflated. Every row must therefore be
            // fully rebound below.
            if (convertView == null) {
                // Inflated without a parent, so the layout params in the row's root are not
                // applied against the list.
                vi = gateListRowInflater.inflate(R.layout.buttons,null);
            }
            final Button gateButton = ((Button) vi.findViewById(R.id.gate_button));
            ((ImageView) vi.findViewById(R.id.arrow_btn)).setVisibility(View.VISIBLE);
            // The tag holds the gate id as a boxed Long. The click listener casts it back to Long,
            // so it must stay a long id.
            gateButton.setTag(gateList.get(position).getId());
            gateButton.setText(gateList.get(position).getGateName());
            return vi;
        }
    }
    
    /**
     * This is gate selection listener, it is by onItemCLick event.
     */
    private AdapterView.OnItemClickListener gateItemClickListener = 
            new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(final AdapterView<?> adapterView, 
                final View view, final int pos, final long id){
            // The coordinate arrays were sized to the gate count when the gates loaded, so pos
            // always fits. The entry for a gate is filled in only when that gate is clicked.
            mLongitude[pos] = mLgates.get(pos).getXcoord();
            mLatitude[pos] = mLgates.get(pos).getYcoord();
            final double poiLatitude = mLatitude[pos];
            final double poiLongitude = mLongitude[pos];
            Intent gateDirectionIntent = new Intent(
                    FacilityInfoActivity.this,
                    GateInfoActivity.class);
            POIData poiData = new POIData();
            poiData.setLatitude(poiLatitude);
            poiData.setPOIId(mLgates.get(pos).getId());
            poiData.setLongitude(poiLongitude);
            poiData.setPOIType(Utils.PointsCategory.TYPE_GATE.id);
            // The gate's display name has two lines, the facility name and then the label on the
            // clicked row's button.
            poiData.setName(mFacilityName 
                    + "\n" 
                    + ((TextView) view.findViewById(R.id.gate_button)).getText().toString());
            gateDirectionIntent.putExtra("facCIV", mFacilityCIV);
            // The facility id and CIV number go with the gate so the gate screen can show them.
            gateDirectionIntent.putExtra("facID", mFacilityInfo.getId());
            gateDirectionIntent.putExtra("data", poiData);
            gateDirectionIntent.putExtra("pin_id", 
                    (Long)((Button) view.findViewById(R.id.gate_button)).getTag());
            gateDirectionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Opened for a result; onActivityResult checks the same code, 1005.
            startActivityForResult(gateDirectionIntent, 
                    1005);
        }
    }; 
    
    /**
     * Loader has created for facility information screen, which has been 
     * used to fetch the data from database.
     * 
     * @param id Loader id.
     * 
     * @param args Bundle data is to be passed to a loader callback.
     * 
     * @return {@link CursorLoader} with appropriate arguments.
     * 
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
    {
        CursorLoader loader = null;
        if (id == LOADER_FACILITY_ID) {
            
            // These projection columns are the ones read back by name in onLoadFinished.
            final String[] selectFacilityProjection = new String[]{
                    "_id",
                    "fac_name",
                    "tsc",
                    "usag",
                    "tsc_civ",
                    "tsc_dsn",
                    "polygon_outer_coord" };

            // The id is passed as a bound argument, not joined into the SQL text.
            final String whereClause = new StringBuilder()
                    .append(DatabaseConstants.ID).append("=?").toString();
      
            final String[] whereClauseParams = new String[] { 
                    String.valueOf(mFacilityPinID)};

            loader = new CursorLoader(this, DatabaseConstants.URI_FACILITY,
                    selectFacilityProjection, whereClause, whereClauseParams,
                    null);
        } else if (id == LOADER_GATE_ID) {
            
            final String[] selectGateProjection = new String[]{
                    "_id",
                    "fac_name",
                    "gate_name",
                    "x_coord",
                    "y_coord"};

            final String whereClause = new StringBuilder()
                    .append(DatabaseConstants.FAC_NAME).append("=?")
                    .toString();

            // Gates are matched by facility name, not by facility id. This query only works after
            // mFacilityName has been set from the facility row.
            final String[] whereClauseParams = new String[] { mFacilityName };

            loader = new CursorLoader(this, DatabaseConstants.URI_GATES,
                    selectGateProjection, whereClause, whereClauseParams, 
                    null);
        }
        // Any other loader id returns null.
        return loader;
    }

    /**
     * When data in loader is reset.
     * 
     * @param loader Loader result.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader)
    {
        // Do not do anything
    }

    /**
     * 
     * When data extraction in loader is finished, this method is called.
     * It will provide the parsed cursor result from loader that can be
     * updated to UI adapters.
     *  
     * @param loader Particular loader that finished.
     * 
     * @param cursor cursor result from database.
     * 
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader,
            final Cursor cursor)
    {
        // Both loaders report here and are told apart by id.
        if (loader.getId() == LOADER_FACILITY_ID) {
            // An empty result leaves every field and view unchanged, and the gate loader is never
            // started.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    mFacilityInfo = new Facility();
                    mFacilityInfo.setId(cursor.getLong(cursor
                            .getColumnIndex("_id")));
                    mFacilityInfo.setFacilityName(cursor.getString(cursor
                            .getColumnIndex("fac_name")));
                    mFacilityInfo.setTSC(cursor.getString(cursor
                            .getColumnIndex("tsc")));
                    mFacilityInfo.setUSAG(cursor.getString(cursor
                            .getColumnIndex("usag")));
                    mFacilityInfo.setTSCCIV(cursor.getString(cursor
                            .getColumnIndex("tsc_civ")));
                    mFacilityInfo.setTSCDSN(cursor.getString(cursor
                            .getColumnIndex("tsc_dsn")));
                    mFacilityInfo.setPolygonOuterCoord(cursor.getString(cursor
                            .getColumnIndex("polygon_outer_coord")));
                }
                // Null name, TSC and USAG values become empty strings, so the screen and the share
                // text never show them as null.
                if (mFacilityInfo.getFacilityName() == null) {
                    mFacilityName = "";
                } else {
                    mFacilityName = mFacilityInfo.getFacilityName();
                }
                if (mFacilityInfo.getTsc() == null) {
                    mFacilityTSC = "";
                } else {
                    mFacilityTSC = mFacilityInfo.getTsc();
                }
                if (mFacilityInfo.getUSAG() == null) {
                    mFacilityUSAG = "";
                } else {
                    mFacilityUSAG = mFacilityInfo.getUSAG();
                }
                ((TextView) findViewById(R.id.tv_facility_name))
                        .setText(mFacilityName);
                ((TextView) findViewById(R.id.tv_facility_address))
                        .setText(mFacilityTSC + "\n" + mFacilityUSAG);
                ((TextView) findViewById(R.id.tv_civ)).setText(mFacilityInfo
                        .getTSCCIV());
                ((TextView) findViewById(R.id.tv_dsn_no)).setText(mFacilityInfo
                        .getTSCDSN());
                
                // The CIV and DSN rows are hidden only when both numbers are missing. If just one
                // is missing, both rows stay visible.
                if (mFacilityInfo.getTSCCIV() == null && mFacilityInfo.getTSCDSN() == null) {
                    mFacilityCIV = "";
                    mFacilityDSN = "";
                    ((LinearLayout)findViewById(R.id.civ_table_row)).setVisibility(View.GONE);
                    ((LinearLayout)findViewById(R.id.dsn_table_row)).setVisibility(View.GONE);
                } else {
                    // A single missing number is shared as empty text.
                    mFacilityCIV = mFacilityInfo.getTSCCIV() == null ? "" : mFacilityInfo.getTSCCIV();
                    mFacilityDSN = mFacilityInfo.getTSCDSN() == null ? "" : mFacilityInfo.getTSCDSN();
                }
                
                // Get the facility gates, to display gates
                // Where fac_name = mFacilityName
                getLoaderManager().initLoader(LOADER_GATE_ID, null, this);
                
            }
        } else if (loader.getId() == LOADER_GATE_ID){

            // Fetch gate details from the cursor
            if (cursor.moveToFirst()){
                // The list is replaced only when at least one gate row exists. With no rows, any
                // earlier list stays in place.
                mLgates = new ArrayList<Gate>();
                do
                {
                    final Gate gateInfo = new Gate();
                    gateInfo.setId(cursor.getLong(cursor
                            .getColumnIndex("_id")));
                    gateInfo.setGateName(cursor.getString(cursor
                            .getColumnIndex("gate_name")));
                    gateInfo.setXCoord(cursor.getDouble(cursor
                            .getColumnIndex("x_coord")));
                    gateInfo.setYCoord(cursor.getDouble(cursor
                            .getColumnIndex("y_coord")));
                    mLgates.add(gateInfo);
                }while (cursor.moveToNext());
                
                // One coordinate slot is kept per gate, indexed by list position.
                mLongitude = new double[mLgates.size()];
                mLatitude = new double[mLgates.size()];
                
                // Display gate list
                final FixedListView lv = (FixedListView) findViewById(R.id.gatelist);
                final GateListAdapter adapter = new GateListAdapter(this, mLgates);                
                // The adapter and click listener are set again on each gate load, always against
                // the newest list.
                lv.setAdapter(adapter);
                
                lv.setOnItemClickListener(gateItemClickListener);
            }
            // The "select gate" label is shown only when there is at least one gate to pick.
            if (mLgates != null && (mLgates.size() > 0)) {
                ((TextView) findViewById(R.id.lbl_select_gate)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.lbl_select_gate)).setVisibility(View.GONE);
            }
            
            // The share text is rebuilt after every gate load, so it includes the current gate
            // list. Until this first finishes, it is null.
            facilityShareLocation();
        }
    }
    
    /**
     * 
     * This method creates a buffer to hold the facility information text
     * as seen on the screen, as text is to be shared with other application
     * as email, SMS etc.
     */
    private void facilityShareLocation(){
        // The heading comes from resources. The numbered gate lines are appended after it once the
        // background task returns.
        final StringBuffer gatesListSendtoEmail = new StringBuffer(
                getResources().getString(R.string.gates));
        AsyncTask<Void, Void, StringBuffer> shareEmailDataTask =
                new AsyncTask<Void, Void, StringBuffer>(){

            /**
             * This method does background operations that would fetch 
             * gates list.
             */
            @Override
            protected StringBuffer doInBackground(final Void... params){
                // This runs on a worker thread and only reads mLgates.
                final StringBuffer gatesList = new StringBuffer();
                if (mLgates != null){
                    // Numbering starts at 1 for display, so gateCount - 1 is the list index.
                    for (int gateCount = 1;
                            gateCount <= mLgates.size(); gateCount++) {
                        // Each line gives latitude (Y) and then longitude (X) to 4 decimals, for
                        // example "\n1. North Gate (49.4123, 8.6789)".
                        gatesList.append("\n" + String.valueOf(gateCount)
                                + ". " 
                                + mLgates.get(gateCount - 1).getGateName() 
                                + " (" + String.format("%.4f", Double.valueOf( 
                                        mLgates.get(gateCount - 1).getYcoord())).concat(", ").concat(
                            String.format(
                                "%.4f", Double.valueOf( 
                                        mLgates.get(gateCount - 1).getXcoord())))
                            + ")");
                    }
                }
                return gatesList;
                }
            
            /**
             * On post execution, email text is decided based upon the 
             * database result.
             */
            @Override
            protected void onPostExecute(final StringBuffer gatesLisBuffer){
                // onPostExecute runs on the main thread, so it can read the activity's fields
                // here.
                gatesListSendtoEmail.append(gatesLisBuffer.toString());
                final StringBuffer emailTextBuffer = 
                        new StringBuffer(getResources()
                            .getString(R.string.facilities)
                            + mFacilityName + "\n" 
                            + mFacilityTSC + "\n" + mFacilityUSAG + "\n" 
                            + getResources().getString(R.string.civ_str) 
                            + mFacilityCIV + "\n"
                            + getResources().getString(R.string.dsn_str)
                            + mFacilityDSN + "\n");
                // The gate heading and lines are added only when gates exist, so a facility
                // without gates does not get an empty "gates" section.
                if (mLgates != null && (mLgates.size() > 0)) {
                    emailTextBuffer.append(gatesListSendtoEmail.toString());
                }
            
                // onShareClick reads this field, so sharing sends whatever text was built last.
                mShareLocationEmailText = 
                        emailTextBuffer.toString();           
            }};
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the serial executor.
            shareEmailDataTask.executeOnExecutor(
                   AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This function is used to start share location implicit 
     * intent with SMS and email applications.
     */
    public void onShareClick()
    {
        // The SMS intent is the chooser's main target, with the message body put in the "sms_body"
        // extra. It carries the smsto: data and no type, as SMS apps' send-to filters expect.
        final Intent shareSMS = new Intent(android.content.Intent.ACTION_SENDTO, 
                Uri.fromParts("smsto", "", null));
        shareSMS.addCategory(Intent.CATEGORY_DEFAULT);
        shareSMS.putExtra("sms_body",
                mShareLocationEmailText);
        
        final Intent shareEmail = new Intent(android.content.Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", "", null));
        
        // Only mail apps that handle mailto: with the default category are listed. Each one gets
        // its own intent aimed at its package, carrying the subject and the text.
        final List<ResolveInfo> mailActivityList = getPackageManager().queryIntentActivities(shareEmail,
                PackageManager.MATCH_DEFAULT_ONLY);
        final List<Intent> mailIntents = new ArrayList<Intent>();
        for (final ResolveInfo resInfo : mailActivityList) {
            final Intent targetedOpenIntent = new Intent(
                Intent.ACTION_SENDTO)
                .setData(Uri.fromParts("mailto", "", null))
                .setPackage(resInfo.activityInfo.packageName)
                    .putExtra(Intent.EXTRA_EMAIL, "")
                    .putExtra(Intent.EXTRA_SUBJECT,
                        "ARM Mobile Point of Interest")
                    .putExtra(Intent.EXTRA_TEXT,
                            mShareLocationEmailText);
            mailIntents.add(targetedOpenIntent);
        }

        // The chooser shows the SMS handlers together with the mail apps passed in as initial
        // intents, so the user picks one of them in a single dialog.
        final Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, shareSMS);
        chooser.putExtra(Intent.EXTRA_TITLE, "Send request");
        // An empty array is passed when no mail apps are found, and the chooser then offers only
        // SMS.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailIntents.toArray(new Parcelable[]{}));
        startActivity(chooser);
}
}
