/*
 * Covers the first-run disclaimer: the dialog that leads to the storage request, the permission
 * result, agreeing or disagreeing, the warning shown when the system finishes every activity, and
 * how the disclaimer behaves when reached from the map or the contact screen. The main test goes
 * all the way through, waiting for the database copy after the grant and then for the map screen's
 * facility and gate layers to hold pins, which describe turns into text. Permission requests are
 * answered by calling onRequestPermissionsResult directly, since Robolectric does not answer them.
 */
package com.elbeno.arm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.esri.android.map.GraphicsLayer;
import com.esri.core.map.Graphic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new user starts the app, grants storage, agrees and reaches the map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newUserGrantsStorageAgreesAndSeesTheMap() throws Exception {
		// Creating the disclaimer shows a dialog whose positive button leads to the storage
		// request; idling lets that request go out.
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class)
				.setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The request is read back so its own code and permissions can be passed to the result
		// callback.
		ShadowActivity.PermissionsRequest request = shadowOf(disclaimer)
				.getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// The grant is set before the callback, so a permission check made then sees storage as
		// granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		disclaimer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The copy runs in the background, so its completion is polled.
		TestUtil.waitFor(() -> TestUtil.databaseCopied(disclaimer));

		disclaimer.findViewById(R.id.acceptButton).performClick();
		Intent next = shadowOf(disclaimer).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Accepting finishes the disclaimer, so it does not stay below the map screen.
		assertTrue(disclaimer.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// The gate layer can still be null after the facility layer has pins, so it is
		// null-checked before its ids are read.
		TestUtil.waitFor(() -> home.mController.mGraphicLayer.getGraphicIDs().length > 0
				&& home.mController.mGateGraphicLayer != null
				&& home.mController.mGateGraphicLayer.getGraphicIDs().length > 0);
		String facilities = describe(home.mController.mGraphicLayer);
		String gates = describe(home.mController.mGateGraphicLayer);
		System.out.println("Map screen, facility pins: " + facilities);
		System.out.println("Map screen, gate pins: " + gates);
		assertTrue(facilities.contains("Kaserne Bravo"));
		assertTrue(gates.contains("Main Gate"));
	}

	@Test
	public void disagreeCloses() {
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class)
				.setup().get();
		// Disagreeing finishes the screen and starts nothing.
		disclaimer.findViewById(R.id.dontAcceptButton).performClick();
		assertTrue(disclaimer.isFinishing());
		assertNull(shadowOf(disclaimer).getNextStartedActivity());
	}

	@Test
	public void deniedStorageShowsMessageAndCloses() {
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class)
				.setup().get();
		// The callback is called directly with a denial, with no request made before it.
		disclaimer.onRequestPermissionsResult(200, new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(disclaimer.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("storage permission"));
	}

	@Test
	public void doNotKeepActivitiesShowsWarningAfterTheCopy() throws Exception {
		// With the always-finish flag set to 1 and storage granted up front, setup reaches the
		// copy at once, and the warning follows it.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				DisclaimerActivity.ALWAYS_FINISH_ACTIVITIES, 1);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(DisclaimerActivity.class).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(
				R.string.do_not_keep_activities_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void fromTheMapItIsReadOnlyAndFromContactUsItLeadsToProducts() {
		// calling_class names the screen that opened the disclaimer; from the map both buttons are
		// hidden.
		DisclaimerActivity fromMap = Robolectric.buildActivity(DisclaimerActivity.class,
				new Intent().putExtra("calling_class", "HomeActivity")).setup().get();
		assertEquals(View.GONE, fromMap.findViewById(R.id.acceptButton).getVisibility());
		assertEquals(View.GONE, fromMap.findViewById(R.id.dontAcceptButton).getVisibility());

		// From the contact screen the product disclaimer text is shown and accepting opens the
		// product request screen.
		DisclaimerActivity fromContactUs = Robolectric.buildActivity(DisclaimerActivity.class,
				new Intent().putExtra("calling_class", "ContactUsActivity")).setup().get();
		assertEquals(fromContactUs.getString(R.string.productDisclaimerText),
				((TextView) fromContactUs.findViewById(R.id.disclaimerTextView)).getText()
						.toString());
		fromContactUs.findViewById(R.id.acceptButton).performClick();
		assertEquals(ProductRequestActivity.class.getName(),
				shadowOf(fromContactUs).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * For each graphic, joins the value of every attribute except pin_type and pin_id, each
	 * followed by "; ".
	 */
	private static String describe(GraphicsLayer layer) {
		StringBuilder names = new StringBuilder();
		for (int id : layer.getGraphicIDs()) {
			Graphic graphic = layer.getGraphic(id);
			// Old pins are removed on a worker thread meanwhile.
			for (String key : graphic == null ? new String[0] : graphic.getAttributeNames()) {
				if (!key.equals("pin_type") && !key.equals("pin_id")) {
					names.append(graphic.getAttributeValue(key)).append("; ");
				}
			}
		}
		return names.toString();
	}
}
