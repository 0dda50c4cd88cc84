/*
 * Checks that choices made in SettingsActivity reach the home and rankings spinners and the ad
 * banner, and that the banner stays shown when the stored enable_ads_setting is false, even with
 * the preference off. Drawer positions 7, 0 and 4 open Settings, Home and Rankings in the first
 * test.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTestSupport {

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	private static int selected(MainActivity main, int spinner) {
		return ((Spinner) main.findViewById(spinner)).getSelectedItemPosition();
	}

	@Test
	public void adsOffAndDefaultFiltersReachHomeAndRankings() throws Exception {
		signIn("alice");
		MainActivity main = next(launch(), MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.drawerList);
		tap(drawer, 7);
		ListView prefs = (ListView) next(main, SettingsActivity.class).findViewById(android.R.id.list);
		tap(prefs, 0); // Show ads: off
		// picks[0] is never read; positions 1 to 5 each open a list dialog in which picks[p] is
		// chosen.
		int[] picks = { 0, 3, 2, 1, 1, 1 }; // Home type, time, place; Rankings type, place
		for (int p = 1; p < picks.length; p++) {
			tap(prefs, p);
			tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView(), picks[p]);
		}

		tap(drawer, 0);
		// With ads turned off, the banner is gone when Home reopens.
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		assertEquals(3, selected(main, R.id.type));
		assertEquals(2, selected(main, R.id.time));
		assertEquals(1, selected(main, R.id.place));
		tap(drawer, 4);
		assertEquals(1, selected(main, R.id.type));
		assertEquals(1, selected(main, R.id.place));
	}

	@Test
	public void bannerHidesOnlyWhenTheServerAllowsAndThePreferenceIsOff() throws Exception {
		signIn("alice");
		MainActivity main = start(MainActivity.class);
		assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_ads_admob", false).commit();
		// With enable_ads_setting stored as false, turning the preference off still leaves the
		// banner visible with its "Ad" text.
		new UserService(app).updateValue("enable_ads_setting", false);
		main = start(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
		assertEquals("Ad", ((TextView) main.findViewById(R.id.adView)).getText().toString());
	}
}
