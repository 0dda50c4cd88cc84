/*
 * Hosts the app's sections behind a navigation drawer and switches between them. selectSection is
 * the single entry point, used both by drawer clicks and by onCreate with the "number" extra. Most
 * positions put a new fragment into contentFrame, Subscriptions shows a ViewPager of tabs instead,
 * and Settings and Logout leave the screen. The pager and the content frame share the same area,
 * so only one of them is visible after each switch. Purchase results that arrive here are
 * forwarded to a GoogleDonationsFragment when it is the current content.
 */
package com.cyvetia.photostars;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvetia.photostars.adapters.SubscriptionsViewPagerAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.fragments.FeedbackFragment;
import com.cyvetia.photostars.fragments.GoogleDonationsFragment;
import com.cyvetia.photostars.fragments.HomeFragment;
import com.cyvetia.photostars.fragments.MyPhotosFragment;
import com.cyvetia.photostars.fragments.MyProfileFragment;
import com.cyvetia.photostars.fragments.RankingsFragment;

/**
 * The main screen: a drawer lists the sections (R.array.mainSections) and the chosen one fills the
 * content frame. The Intent extra "number" picks the section shown first; Home without it.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener,
		MyPhotosFragment.OnFragmentInteractionListener, MyProfileFragment.OnFragmentInteractionListener,
		RankingsFragment.OnFragmentInteractionListener, GoogleDonationsFragment.OnFragmentInteractionListener,
		FeedbackFragment.OnFragmentInteractionListener {

	/**
	 * Kept as fields because selectSection and onOptionsItemSelected open, close and update these
	 * views long after onCreate.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ViewPager subscriptionsPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerList = (ListView) findViewById(R.id.drawerList);
		subscriptionsPager = (ViewPager) findViewById(R.id.subscriptionsPager);

		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.mainSections)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSection(position);
			}
		});

		// On recreation the fragment manager restores the content fragment itself; selecting the
		// section again would replace it with a fresh instance.
		if (savedInstanceState == null) {
			// A missing extra gives 0, which is Home; any value outside 1 to 8 also falls to the
			// default case and shows Home.
			selectSection(getIntent().getIntExtra("number", 0));
		}
	}

	/**
	 * Positions follow R.array.mainSections: Home, Subscriptions, My Photos, My Profile, Rankings,
	 * Donations, Feedback, Settings, Logout.
	 */
	public void selectSection(int position) {
		// Closed first so that a pick from the drawer, including the early returns below, never
		// leaves it open.
		drawerLayout.closeDrawer(drawerList);
		Fragment fragment = null;
		switch (position) {
		case 1:
			// A new adapter is built on every selection, with tab titles from
			// R.array.subscriptionsTabs; fragment stays null, which marks the pager case further
			// down.
			subscriptionsPager.setAdapter(new SubscriptionsViewPagerAdapter(getSupportFragmentManager(),
					getResources().getStringArray(R.array.subscriptionsTabs), 2));
			break;
		case 2:
			fragment = MyPhotosFragment.newInstance();
			break;
		case 3:
			fragment = MyProfileFragment.newInstance();
			break;
		case 4:
			fragment = RankingsFragment.newInstance(false);
			break;
		case 5:
			fragment = GoogleDonationsFragment.newInstance(false);
			break;
		case 6:
			fragment = FeedbackFragment.newInstance();
			break;
		case 7:
			startActivity(new Intent(this, SettingsActivity.class));
			// Returns before the content and the checked item change, so the drawer still marks
			// the section that was showing.
			return;
		case 8:
			// The stored user row is deleted before the login screen opens, so isUserLoggedIn
			// reports false from here on.
			new UserService(this).logoutUser();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		default:
			fragment = HomeFragment.newInstance(false);
			break;
		}

		Fragment current = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		// When another section takes over, clearing the pager's adapter releases its tab pages;
		// when the pager is shown instead, the old fragment is removed so it does not stay in
		// contentFrame.
		if (fragment != null) {
			subscriptionsPager.setAdapter(null);
			getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
		} else if (current != null) {
			getSupportFragmentManager().beginTransaction().remove(current).commit();
		}
		// For example, position 1 leaves fragment null and the pager becomes visible, while
		// position 3 sets a fragment and hides the pager.
		subscriptionsPager.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
		drawerList.setItemChecked(position, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		// Searches are handled by SearchUsersActivity
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchUsersActivity.class)));
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconified(true);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
		actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.action_bar_opened, null));
		actionBar.setDisplayShowCustomEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// On this screen the home button opens the drawer rather than going back.
			drawerLayout.openDrawer(drawerList);
			return true;
		case R.id.search:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The billing helper starts its purchase from this activity, so its result is handed on.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		if (current instanceof GoogleDonationsFragment) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The fragment interaction callbacks are required by the implemented interfaces and do nothing
	 * here.
	 */
	@Override
	public void onHomeFragmentInteraction(Uri uri) {
	}

	@Override
	public void onMyPhotosFragmentInteraction(Uri uri) {
	}

	@Override
	public void onMyProfileFragmentInteraction(Uri uri) {
	}

	@Override
	public void onRankingsFragmentInteraction(Uri uri) {
	}

	@Override
	public void onDonationsFragmentInteraction(Uri uri) {
	}

	@Override
	public void onFeedbackFragmentInteraction(Uri uri) {
	}
}
