/*
 * Displays one remote image full screen, loaded into a NetworkImageView from the "imageURL" extra
 * with the shared Volley image loader. The action bar offers a search box that hands queries to
 * SearchUsersActivity, and an up button that acts as Back. The ad banner follows the
 * "enable_ads_setting" stored for the signed-in user.
 */
package com.cyvetia.photostars;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.toolbox.NetworkImageView;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.VolleySingleton;

/**
 * Shows the image of the "imageURL" extra full screen.
 */
public class FullSceenImageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_image);

		NetworkImageView image = (NetworkImageView) findViewById(R.id.fullScreenImage);
		image.setImageUrl(getIntent().getStringExtra("imageURL"), VolleySingleton.getInstance(this).getImageLoader());

		UIHelper.showAdBanner(this, null, StringUtils.parseBoolean(
				(String) new UserService(this).getUserDetails().get("enable_ads_setting")));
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
		// The home arrow is handled in onOptionsItemSelected, where it acts as Back.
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
			onBackPressed();
			return true;
		case R.id.search:
			// Consumed here because the SearchView in the action bar handles its own input.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
