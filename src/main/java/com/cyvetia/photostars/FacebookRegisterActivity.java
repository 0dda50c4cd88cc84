/*
 * Registers a Facebook identity as a new account under a username the user picks, then signs the
 * user in on this device. onCreate proposes a username from the "facebookName" extra. onClick
 * copies the token, email, name and user ID extras unchanged into a FacebookRegisterInDTO and runs
 * FacebookRegisterTask against the "user.facebook.register" URL. On success the returned session
 * is stored through UserService and MainActivity opens; on failure the server's message appears
 * under the button. Whoever starts this activity must supply the extras, and none of them is
 * checked for null here.
 */
package com.cyvetia.photostars;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLoginOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookRegisterInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;

/**
 * Creates an account linked to a Facebook identity that has none yet. The user picks a username,
 * proposed from the Facebook name, and is signed in as after a Facebook login.
 */
public class FacebookRegisterActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_register);
		String facebookName = getIntent().getStringExtra("facebookName");
		// Whitespace is removed and the rest lowercased, so "Photo Fan" becomes "photofan";
		// without the extra the field stays empty for the user to fill in.
		if (facebookName != null) {
			((EditText) findViewById(R.id.username)).setText(facebookName.replaceAll("\\s", "").toLowerCase());
		}
		findViewById(R.id.registerBtn).setOnClickListener(this);
		UIHelper.showAdBanner(this, null, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global, menu);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
		actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.action_bar_opened, null));
		actionBar.setDisplayShowCustomEnabled(true);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.registerBtn) {
			// Hides the error from a previous attempt; readError shows it again only if this
			// request fails too.
			findViewById(R.id.registerBtnInfo).setVisibility(View.GONE);
			Intent intent = getIntent();
			FacebookRegisterInDTO inDTO = new FacebookRegisterInDTO();
			// Only the username comes from the screen, trimmed; every other field is passed on
			// from the Intent as received.
			inDTO.setUsername(((EditText) findViewById(R.id.username)).getText().toString().trim());
			inDTO.setFacebookAccessToken(intent.getStringExtra("facebookAccessToken"));
			inDTO.setFacebookEmail(intent.getStringExtra("facebookEmail"));
			inDTO.setFacebookName(intent.getStringExtra("facebookName"));
			inDTO.setFacebookUserID(intent.getStringExtra("facebookUserID"));
			FacebookRegisterTask wst = new FacebookRegisterTask(1, this, "Registering...", inDTO);
			wst.execute(PropertiesUtils.getUrlsProps(this).getProperty("user.facebook.register"));
		}
	}

	private void readResponse(FacebookLoginOutDTO outDTO) {
		UserService userService = new UserService(getApplicationContext());
		// Clearing the table first keeps it at a single user row, the one that getUserDetails and
		// updateValue act on.
		userService.logoutUser();
		userService.addUser(outDTO.getUsername(), outDTO.getSessionToken(), outDTO.getCountry(),
				outDTO.getEnableAdsSetting());

		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		// CLEAR_TOP drops any activities above an existing MainActivity in the task, and finish
		// removes this screen so Back does not return to registration.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	private void readError(ErrorDTO errorDTO) {
		TextView info = (TextView) findViewById(R.id.registerBtnInfo);
		info.setText(errorDTO.getMessage());
		info.setVisibility(View.VISIBLE);
	}

	private class FacebookRegisterTask extends AbstractWebServiceTask<FacebookRegisterInDTO, FacebookLoginOutDTO> {

		public FacebookRegisterTask(int taskType, Context myContext, String processMessage, FacebookRegisterInDTO inDTO) {
			super(taskType, inDTO, FacebookLoginOutDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			// The dialog opened in onInitActions is dismissed on both outcomes before the screen
			// changes.
			hideProgressDialog();
			readResponse((FacebookLoginOutDTO) outDTO);
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			hideProgressDialog();
			readError(errorDTO);
		}
	}
}
