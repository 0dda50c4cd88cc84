/*
 * Lets a logged-in user change their password. onCreate wires the two show/hide buttons and the
 * change button and loads the stored user details. On change, both passwords are passed through
 * SecurityUtils.get_SHA_1_SecurePassword and sent with the username and session token by
 * ChangePasswordTask. A successful response shows the server's result and closes the screen, while
 * an error only shows its message.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangePasswordInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.SecurityUtils;
import com.cyvetia.photostars.utils.StringUtils;

import java.util.HashMap;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

	private HashMap<String, Object> userDetails;
	private UserService userService;
	/**
	 * Holds the processed new password from the last Change click; the typed text itself is not
	 * kept.
	 */
	private String newPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		ImageButton showCurrentPassword = (ImageButton) findViewById(R.id.showCurrentPassword);
		showCurrentPassword.setOnClickListener(this);
		
		ImageButton showNewPassword = (ImageButton) findViewById(R.id.showNewPassword);
		showNewPassword.setOnClickListener(this);
		
		Button changeBtn = (Button) findViewById(R.id.changeBtn);
		changeBtn.setOnClickListener(this);
		
		userService = new UserService(this);
		userDetails = userService.getUserDetails();
		// The ads flag is stored as a string in the user details, so it is parsed before deciding
		// on the banner.
		UIHelper.showAdBanner(this, null, StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Searches are handled by SearchUsersActivity
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchUsersActivity.class)));
	    searchView.setSubmitButtonEnabled(true); 
	    searchView.setIconified(true);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
		
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_opened, null);
		actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// The up arrow behaves like back; the search item returns true because its action view
	    	// handles input itself.
	    	case android.R.id.home:
	            onBackPressed();
	            return true;
	        case R.id.search:
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.showCurrentPassword) {
	    	EditText pwd = (EditText) findViewById(R.id.currentPassword);
	    	// Toggles the field: any type other than visible-password switches to
	    	// visible-password, and visible-password switches back to masked text.
	    	if(pwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
	    		pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	    	} else {
	    		pwd.setInputType(InputType.TYPE_CLASS_TEXT
	                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	}
	    	// Changing the input type can move the cursor, so it is put back at the end of the
	    	// text.
	    	pwd.setSelection(pwd.getText().length());
	    } else if (v.getId() == R.id.showNewPassword) {
	    	EditText pwd = (EditText) findViewById(R.id.newPassword);
	    	if(pwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
	    		pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	    	} else {
	    		pwd.setInputType(InputType.TYPE_CLASS_TEXT
	                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	}
	    	pwd.setSelection(pwd.getText().length());
	    } else if (v.getId() == R.id.changeBtn){
	    	EditText edCurrentPassword = (EditText) findViewById(R.id.currentPassword);
	    	EditText edNewPassword = (EditText) findViewById(R.id.newPassword);
	    	// Both values are trimmed, so leading and trailing spaces are dropped; empty fields
	    	// are still sent.
	    	String currentPassword = edCurrentPassword.getText().toString().trim();
	    	String newPassword = edNewPassword.getText().toString().trim();
	    	this.newPassword = SecurityUtils.get_SHA_1_SecurePassword(newPassword);
	    	MyProfileChangePasswordInDTO inDTO = new MyProfileChangePasswordInDTO();
	    	inDTO.setUsername((String)userDetails.get("username"));
	    	inDTO.setSessionToken((String)userDetails.get("session_token"));
	    	// The DTO gets the results of get_SHA_1_SecurePassword for both passwords, never the
	    	// text as typed.
	    	inDTO.setCurrentPassword(SecurityUtils.get_SHA_1_SecurePassword(currentPassword));
	    	inDTO.setNewPassword(this.newPassword);
	    	ChangePasswordTask wst = new ChangePasswordTask(1, this, "Changing password...", inDTO);
			wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("user.myprofile.change.password") });
	    }
	}
	
	/**
	 * On success the result is shown and the screen closes; on error it stays open so the user can
	 * correct the input.
	 */
	public void readResponse(SimpleDTO outDTO) {
		UIHelper.displayMessage(this, outDTO.getResult());
		finish();
	}
	
	public void readError(ErrorDTO errorDTO) {
		UIHelper.displayMessage(this, errorDTO.getMessage());
	}
	
	/**
	 * The base task receives SimpleDTO.class, which handleResponse relies on when it casts. The
	 * progress dialog is shown at start and hidden after either handler runs.
	 */
	private class ChangePasswordTask extends AbstractWebServiceTask<MyProfileChangePasswordInDTO, SimpleDTO>{
		
		public ChangePasswordTask(int taskType, Context myContext, String processMessage, MyProfileChangePasswordInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readResponse((SimpleDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}
	}
}
