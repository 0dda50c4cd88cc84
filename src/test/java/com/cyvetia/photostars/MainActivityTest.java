/*
 * Tests MainActivity's navigation drawer, the toolbar search and the number extra that picks a
 * section at start. Drawer rows 0 to 6 each replace the fragment in the content frame. Row 1
 * instead leaves the frame empty and shows a two-page subscriptions pager. Row 7 starts settings
 * and row 8 logs out. The class-wide shadow lets Robolectric's SearchManager build searchable info
 * from manifest meta-data, so the search view can start SearchUsersActivity.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.fragments.FeedbackFragment;
import com.cyvetia.photostars.fragments.GoogleDonationsFragment;
import com.cyvetia.photostars.fragments.HomeFragment;
import com.cyvetia.photostars.fragments.MyPhotosFragment;
import com.cyvetia.photostars.fragments.MyProfileFragment;
import com.cyvetia.photostars.fragments.RankingsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = MainActivityTest.SearchManagerShadow.class)
public class MainActivityTest extends AppTestSupport {

	/** Robolectric's SearchManager knows no searchable activity; a device reads it from the manifest. */
	@Implements(SearchManager.class)
	public static class SearchManagerShadow {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
			// Reads the activity's meta-data through the package manager and builds the searchable
			// info from it, as the platform does from the manifest.
			Context c = RuntimeEnvironment.getApplication();
			return SearchableInfo.getActivityMetaData(c,
					c.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
		}
	}

	private static Fragment section(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
	}

	@Test
	public void drawerOpensEachSectionSearchReachesUsersAndLogoutShowsLogin() throws Exception {
		signIn("alice");
		createAccount("bob", "pw");
		MainActivity main = next(launch(), MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.drawerList);
		ViewPager pager = (ViewPager) main.findViewById(R.id.subscriptionsPager);
		// Indexed by drawer position; position 1 is null because that row shows the pager rather
		// than a fragment.
		Class<?>[] screens = { HomeFragment.class, null, MyPhotosFragment.class, MyProfileFragment.class,
				RankingsFragment.class, GoogleDonationsFragment.class, FeedbackFragment.class };
		String[] labels = "Home,Subscriptions,My Photos,My Profile,Rankings,Donations,Feedback,Settings,Logout".split(",");
		assertTrue(section(main) instanceof HomeFragment);
		for (int p = 0; p < labels.length; p++) {
			assertEquals(labels[p], ((TextView) row(drawer, p)).getText().toString());
		}
		for (int p = 0; p < screens.length; p++) {
			drawer.performItemClick(row(drawer, p), p, p);
			idle();
			// Row 1 empties the content frame and shows the pager with two pages, and every other
			// row hides the pager again.
			if (p == 1) {
				assertNull(section(main));
				assertEquals(View.VISIBLE, pager.getVisibility());
				assertEquals(2, pager.getAdapter().getCount());
			} else {
				assertEquals(screens[p], section(main).getClass());
				assertEquals(View.GONE, pager.getVisibility());
			}
		}
		// Row 7 starts SettingsActivity instead of switching the fragment.
		drawer.performItemClick(row(drawer, 7), 7, 7);
		next(main, SettingsActivity.class);

		MenuItem search = ((Toolbar) main.findViewById(R.id.action_bar)).getMenu().findItem(R.id.search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("bob", true);
		ListView found = (ListView) next(main, SearchUsersActivity.class).findViewById(R.id.searchUsersList);
		assertEquals("bob", ((TextView) row(found, 0).findViewById(R.id.userUsername)).getText().toString());

		// Logout finishes the main screen, clears the stored login and starts LoginActivity. A
		// fresh launch then stays on the login form and starts nothing.
		drawer.performItemClick(row(drawer, 8), 8, 8);
		assertTrue(main.isFinishing());
		assertFalse(new UserService(app).isUserLoggedIn());
		Activity login = next(main, LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtn).getVisibility());
		login = launch();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtn).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void numberExtraOpensItsSection() throws Exception {
		signIn("alice");
		// The number extra 2 opens My Photos at start and also checks that row in the drawer.
		MainActivity main = start(new Intent(app, MainActivity.class).putExtra("number", 2), MainActivity.class);
		assertTrue(section(main) instanceof MyPhotosFragment);
		assertEquals(2, ((ListView) main.findViewById(R.id.drawerList)).getCheckedItemPosition());
	}
}
