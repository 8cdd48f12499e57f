/*
 * Shows a disclaimer whose behaviour depends on the "calling_class" extra. From HomeActivity both
 * buttons are hidden, so the screen only displays the text. From ContactUsActivity the product
 * disclaimer text is shown, and Agree opens ProductRequestActivity. With any other or no caller,
 * the screen prepares the database: it marks the old file for deletion and copies the new one if
 * it is missing. On API 23 and later the copy waits for the storage permission, with the result
 * arriving in onRequestPermissionsResult or in onResume after a visit to system settings. Each
 * copy is followed by a check of the "don't keep activities" developer option.
 */
package com.elbeno.arm.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.utils.AppPreferences;

import java.io.File;

/**
 * Disclaimer Class displays the disclaimer to the user before the dataBase is written to the
 * Internal Memory
 */
public class DisclaimerActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Compared by identity in onClick, so these must be the same instances the listener was
     * attached to.
     */
    private Button mAgree = null;

    private Button mDisagree = null;

    private AppPreferences mAppPreference;

    /**
     * Key read from Settings.System by checkForDeveloperMode, where the value 1 means the option
     * is on.
     */
    public static final String ALWAYS_FINISH_ACTIVITIES = "always_finish_activities";

    /**
     * Used both for the runtime permission request and for the startActivityForResult call that
     * opens the app's settings page.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Null when the activity is started without the extra. In that case onCreate takes the
     * database branch, and Agree leads to HomeActivity.
     */
    private String mCallingClass = null;
    
    /**
     * Created once in onCreate with the permissionAlert style and reused by both
     * showPermissionDialog and showOpenSettingDialog, each of which overwrites its title, message
     * and button.
     */
    private AlertDialog.Builder builder;

    /**
     * Set only by openSetting. It tells onResume that the user is coming back from the settings
     * page and that the permission must be rechecked there.
     */
    private boolean flag_show_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        mAgree = (Button) findViewById(R.id.acceptButton);
        mDisagree = (Button) findViewById(R.id.dontAcceptButton);

        mAgree.setOnClickListener(this);
        mDisagree.setOnClickListener(this);
        mAppPreference = AppPreferences.getInstance(this);

        getSupportActionBar().setTitle(R.string.disclaimer);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f5c700")));

        builder = new AlertDialog.Builder(this,R.style.permissionAlert);
        mCallingClass = getIntent().getStringExtra("calling_class");

        if(mCallingClass != null
                && mCallingClass.equals(HomeActivity.class.getSimpleName()))
        {
            mAgree.setVisibility(View.GONE);
            mDisagree.setVisibility(View.GONE);
        }
        else if (mCallingClass != null
                && mCallingClass.equals(ContactUsActivity.class.getSimpleName()))
        {
            TextView disclaimerTextView = (TextView) findViewById(R.id.disclaimerTextView);
            disclaimerTextView.setText(R.string.productDisclaimerText);
        }
        else
        {
            // Runs before the existence check, so the old file is scheduled for removal whether or
            // not a copy follows.
            checkOldDatabase(DisclaimerActivity.this);
            // Copying only when the new file is absent keeps an existing database from being
            // overwritten on later launches.
            if(!checkDatabaseExist(DisclaimerActivity.this)) //if database is deleted then copy database again
            {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if(checkPermissions()){
                            copyDatabase();
                        }else {
                            // The preference becomes true after a denial where the system no
                            // longer shows its rationale, meaning the system prompt will not
                            // appear again. The user is then sent to the app settings page
                            // instead.
                            if(mAppPreference.show_settings_storage()){
                                showOpenSettingDialog();
                            }else {
                                showPermissionDialog();
                            }
                        }
                    }else {
                        // Below API 23 the storage permission is granted at install time, so the
                        // copy proceeds directly.
                        copyDatabase();
                    }
            }
        }
    }

    /**
     * copyDatabase Copy the database to app memory
     */
    public void copyDatabase(){
        new DatabaseManager(DisclaimerActivity.this).dumpDatabasetoAppMemory();
        // Checked after the copy, so the warning dialog appears on top of the disclaimer once data
        // is in place.
        checkForDeveloperMode();
    }

    /**
     * methods to check permission for external memory
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For request permission
     */
    private void requestPermission() {
        // Skips the system prompt when the permission is already granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
        }
    }

    /*
    Below methods check the app permissions
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void  onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults)  {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays. requestPermission asks for a single
        // permission, so normally there is one entry, and an empty result leaves the screen as it
        // is.
        for (int i = 0 ; i < permissions.length ; i++)
        {
            String permission = permissions[i];
            if(grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                // This returns false once the user has chosen not to be asked again. Storing that
                // makes the next onCreate show the settings dialog instead of the request dialog.
                boolean showRationale = shouldShowRequestPermissionRationale( permission );
                if(!showRationale)
                {
                    mAppPreference.setShow_settings_storage(true);
                }
                Toast.makeText(DisclaimerActivity.this, "ARM Mobile needs storage permission to show stored location", Toast.LENGTH_LONG).show();
                // Without the permission no database can be copied, so the screen closes after the
                // message.
                DisclaimerActivity.this.finish();
            }else{
                copyDatabase();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isProcessed = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                isProcessed = true;
                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    public void onClick(View v)
    {
        if (v == mAgree)
        {
            Intent intent;
            // Only a ContactUsActivity caller leads to the product request screen; a null or any
            // other caller goes to HomeActivity.
            if(mCallingClass != null && mCallingClass.equals(ContactUsActivity.class.getSimpleName()))
            {
                intent = new Intent(DisclaimerActivity.this,
                        ProductRequestActivity.class);
            } else {
                intent = new Intent(DisclaimerActivity.this,
                        HomeActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Finishing here removes the disclaimer from the back stack, so Back from the next
            // screen does not return to it.
            finish();
        } else if (v == mDisagree)
        {
            finish();
        }
    }
    
    
    /**
     * This method checks whether "Do not keep activities" (i.e "always_finish_activities"
     * setting is enabled or not)
     *
     *
     */
    private void checkForDeveloperMode() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            // A default of 0 means an absent setting counts as off; only a stored 1 triggers the
            // warning.
            if(Settings.System.getInt(this.getContentResolver(),ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
                showDeveloperModeDialog();
            }
        }
    }

    /**
     * This method shows the alert dialog which shows message "To ensure correct operation, please
     * disable the developer option"do not keep activities".
     * Go to Settings > Developer options and uncheck the "Do not keep activities" option,
     * and restart the app".*/
    
    private void showDeveloperModeDialog() {
        android.app.AlertDialog.Builder developerModeDialog = new android.app.AlertDialog.Builder(this);
        developerModeDialog.setTitle(getResources().getString(
                R.string.warning));
        developerModeDialog.setMessage(getResources().getString(
                R.string.do_not_keep_activities_msg));
        developerModeDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        // The isFinishing checks avoid dismissing or showing a dialog whose
                        // activity window is being torn down.
                        if (!isFinishing())
                            dialog.dismiss();
                    }
                });
        if (!isFinishing()) {
            developerModeDialog.setCancelable(false);
            developerModeDialog.create().show();
        }
        
    }

    private void showPermissionDialog(){
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(getString(R.string.permission_storage_content));
        String positiveText = getString(R.string.permission_show);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        requestPermission();
                    }
                });
        AlertDialog alertDialog = builder.create();
        // The dialog cannot be dismissed by Back or an outside tap, so the only way out is the
        // button that triggers the system permission request.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void openSetting(){
        // Set before the settings page opens, so the onResume that runs on return knows to recheck
        // the permission.
        flag_show_settings = true;
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    private void showOpenSettingDialog(){
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(getString(R.string.permission_storage_setting));
        String positiveText = getString(R.string.permission_open_settings);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        openSetting();
                    }
                });
        // Returning true consumes every key. Back shows the message and finishes the screen, so
        // this dialog can only be left through settings or by closing the screen.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    Toast.makeText(DisclaimerActivity.this, "ARM Mobile needs storage permission to show stored location", Toast.LENGTH_LONG).show();
                    DisclaimerActivity.this.finish();
                }
                return true;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * This method checks whether data base file is exist or not
     *
     * @return true : If DataBase exists
     * false : If  DataBase does not exists
     */
    private static boolean checkDatabaseExist(Context context){
        // The file is resolved in the app's private database directory, and its presence alone
        // decides whether the copy is needed.
        File file = context.getDatabasePath("new_itam.sqlitelite");
        return file.exists();
    }

    /**
     * This method marks the old data base file for deletion if it exists
     */
    public void checkOldDatabase(Context context){
        File file = context.getDatabasePath("itam.sqlitelite");
        if(file.exists()){
            // deleteOnExit only schedules removal for when the JVM terminates normally, so the
            // file stays on disk for the life of this process.
            file.deleteOnExit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but the flag is false then, so nothing happens.
        // Once the database exists the check is skipped, so a completed copy is not repeated.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !checkDatabaseExist(DisclaimerActivity.this)){
            if(flag_show_settings){
                if(checkPermissions()){
                    copyDatabase();
                }else {
                    Toast.makeText(DisclaimerActivity.this, "ARM Mobile needs storage permission to show stored location", Toast.LENGTH_LONG).show();
                    DisclaimerActivity.this.finish();
                }
            }
        }
    }
}
