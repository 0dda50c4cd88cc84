/*
 * Tests the donations section reached through drawer row 5: the amount spinner, the stars promised
 * for the chosen amount, and the donate button paying only when IabHelper is told to approve the
 * next purchase. The star balance is read back by asking the server for the user's profile with
 * the session token the app saved. Each balance check therefore reflects what the server recorded,
 * not what the screen shows.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.sufficientlysecure.donations.google.util.IabHelper;

public class GoogleDonationsFragmentTest extends AppTestSupport {

	private MainActivity openDonations() throws Exception {
		signIn("alice");
		MainActivity main = next(launch(), MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.drawerList);
		drawer.performItemClick(row(drawer, 5), 5, 5);
		idle();
		return main;
	}

	private long stars() throws Exception {
		// The token comes from the app's own stored user details, so the profile call uses the
		// same session the donation report used.
		Object token = new UserService(app).getUserDetails().get("session_token");
		return ((Number) call("user/myprofile/all_info", map("username", "alice", "sessionToken", token))
				.get("stars")).longValue();
	}

	@Test
	public void donationIsPaidOnlyWhenBillingApprovesItAndGivesFiveStarsPerUnit() throws Exception {
		MainActivity main = openDonations();
		Spinner amounts = (Spinner) main.findViewById(R.id.donations__google_android_market_spinner);
		TextView starsText = (TextView) main.findViewById(R.id.starsText);
		assertEquals(4, amounts.getAdapter().getCount());
		assertEquals("1 €", amounts.getSelectedItem());
		assertEquals("You will receive 5 Stars after the donation is complete.", starsText.getText().toString());
		// With five stars per unit, the 25 expected here means the third item stands for 5 units;
		// the first item is 1 unit and 5 stars.
		amounts.setSelection(2);
		idle();
		assertEquals("You will receive 25 Stars after the donation is complete.", starsText.getText().toString());

		// With no approval queued, the purchase does not complete: no dialog, no toast, and the
		// balance stays 0.
		click(main, R.id.donations__google_android_market_donate_button);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, stars());

		// The approval covers only the next purchase, so it must be queued before the second
		// click.
		IabHelper.approveNextPurchaseForTest();
		click(main, R.id.donations__google_android_market_donate_button);
		assertEquals("Thank you for your donation! You received 25 Stars.", ShadowToast.getTextOfLatestToast());
		assertEquals(25, stars());
	}

	@Test
	public void refusedReportShowsTheServerMessage() throws Exception {
		MainActivity main = openDonations();
		// Resetting the backend drops the session, so billing approves the purchase but the server
		// refuses the report and its message is shown.
		backend.reset();
		IabHelper.approveNextPurchaseForTest();
		click(main, R.id.donations__google_android_market_donate_button);
		assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
	}
}
