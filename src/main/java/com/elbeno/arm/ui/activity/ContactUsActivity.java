/*
 * Shows the app's contact details screen and starts three actions from it. A click on the linked
 * text view opens its text as a web address. The feedback menu item opens an email chooser.
 * openProductCatalogScreen starts DisclaimerActivity with a "calling_class" extra naming this
 * class, which makes that screen route its Agree button to the product request screen. Up
 * navigation in the action bar finishes the activity.
 */
package com.elbeno.arm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elbeno.arm.R;
import com.elbeno.arm.ui.armwidget.TypefacedTextView;

/**
 * The screen contains the information about the app contact details
 */
public class ContactUsActivity extends Activity
{
    /**
     * Assigned in onCreate before addLinks runs, because the click listener set there reads this
     * field.
     */
    private TypefacedTextView mTvFacebook = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_screen);
        mTvFacebook = (TypefacedTextView) findViewById(R.id.cs_textview_facebook);
        // Must follow the findViewById above, since addLinks dereferences mTvFacebook.
        addLinks();
        getActionBar().setTitle(R.string.contact_us);
        // With home-as-up enabled, taps on the app icon arrive as android.R.id.home in
        // onOptionsItemSelected, which finishes the screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the two ids handled here; any other id returns whatever the superclass
        // reports.
        boolean returnStatus = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.feedbackMenuItem:
            	sendFeedback();
            	break;

            default:
            {
                returnStatus = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnStatus;
    }

    /**
     * Opens the disclaimer screen before the product catalog request.
     *
     * @param view the clicked view
     */
    public void openProductCatalogScreen(View view)
    {
        final Intent productCatalogRequest = new Intent(ContactUsActivity.this, DisclaimerActivity.class);
        // DisclaimerActivity compares this extra with ContactUsActivity's simple name to swap in
        // the product disclaimer text and to open ProductRequestActivity on Agree instead of
        // HomeActivity.
        productCatalogRequest.putExtra("calling_class", ContactUsActivity.class.getSimpleName());
        productCatalogRequest.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(productCatalogRequest);
    }

	public void sendFeedback()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with bare "mailto:" data limits the chooser to apps that handle mailto,
		// while the recipient goes in EXTRA_EMAIL as a one-element array.
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.usareur_srp_contact_us_army_mil) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.arm_mobile_feedback));
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_feedback)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.feedback, menu);
		// Set up the menu item
		final MenuItem item = menu.findItem(R.id.feedbackMenuItem);
        // A menu item with an action view does not deliver its own clicks to
        // onOptionsItemSelected, so this listener forwards them there to reach sendFeedback.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onOptionsItemSelected(item);
            }
        });
		return true;
	}

    private void addLinks()
    {
        mTvFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mTvFacebook)
                {
                    Intent i;
                    if (!mTvFacebook.getText().toString().startsWith(getResources().getString(R.string.http_str)) &&
                            !mTvFacebook.getText().toString().startsWith(getResources().getString(R.string.https_str)))
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www." + mTvFacebook.getText().toString()));
                    else
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(mTvFacebook.getText().toString()));
                    startActivity(i);
                }
            }
        });
    }
}
