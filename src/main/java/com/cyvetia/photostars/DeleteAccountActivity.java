/*
 * Lets the signed-in user delete their account after re-entering the password. The delete button
 * builds a request from the stored username and session token plus a SHA-1 hash of the typed
 * password, then runs a DeleteAccountTask against the configured URL. On success the local session
 * is logged out and the login screen replaces this one; on failure the server's message is shown
 * and the screen stays. A second button toggles whether the password field shows its text.
 */
package com.cyvetia.photostars;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileDeleteAccountInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.SecurityUtils;
import com.cyvetia.photostars.utils.StringUtils;

import java.util.HashMap;

public class DeleteAccountActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Read once in onCreate; supplies the username, session token and ads setting as Strings.
	 */
	private HashMap<String, Object> userDetails;
	/**
	 * Kept as a field because readResponse later uses it to log the user out.
	 */
	private UserService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_account);


		ImageButton showCurrentPassword = (ImageButton)findViewById(R.id.showCurrentPassword);
		showCurrentPassword.setOnClickListener(this);
		
		Button deleteBtn = (Button)findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		
        userService = new UserService(this);

    	userDetails = userService.getUserDetails();
    	
    	UIHelper.showAdBanner(this, null, StringUtils.parseBoolean((String)userDetails.get("enable_ads_setting")));
        
	}
	
	
	/**
	 * Inflates the main menu, sends search queries to SearchUsersActivity and replaces the bar's
	 * title with a custom layout. Returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);

	    SearchManager searchManager =
	           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView =
	            (SearchView) menu.findItem(R.id.search).getActionView();
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(new ComponentName(this, SearchUsersActivity.class)));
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
        case android.R.id.home:
        	// app icon in action bar clicked; go back
        	onBackPressed();
            return true;
        // Consumed here so the superclass does no further handling for the search item.
        case R.id.search:
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.showCurrentPassword) {
			EditText pwd = (EditText) findViewById(R.id.currentPassword);
			
	        // Only an exact match with the visible-password variation counts as shown. Any other
	        // type, including the masked value set below, switches the field to visible.
	        if (pwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
	        	pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	        } else {
	        	// The masked state sets the text class together with the password variation.
	        	pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	        }
	        // Puts the cursor after the last character once the type has changed.
	        pwd.setSelection(pwd.getText().length());
		}else if(v.getId() == R.id.deleteBtn){
			EditText edCurrentPassword = (EditText) findViewById(R.id.currentPassword);
			// Trimmed before hashing, so leading or trailing spaces in the typed password do not
			// affect the hash.
			String currentPassword = edCurrentPassword.getText().toString().trim();
			
			MyProfileDeleteAccountInDTO inDTO = new MyProfileDeleteAccountInDTO();
			inDTO.setUsername((String)userDetails.get("username"));
			inDTO.setSessionToken((String)userDetails.get("session_token"));
			// Only the hash goes into the request, never the typed text.
			inDTO.setPassword(SecurityUtils.get_SHA_1_SecurePassword(currentPassword));
			
			DeleteAccountTask wst = new DeleteAccountTask(1, this, "Deleting Account...", inDTO);
			// The endpoint URL comes from the "user.myprofile.delete.account" entry of the URL
			// properties.
			wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("user.myprofile.delete.account") });
		}
	}


	// ************************ BEGIN TASK ACTIONS ****************************
	
	
	private class DeleteAccountTask extends AbstractWebServiceTask<MyProfileDeleteAccountInDTO, SimpleDTO> {

		public DeleteAccountTask(int taskType, Context myContext, String processMessage, MyProfileDeleteAccountInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			// The progress dialog is shown before the request and hidden after either read method
			// has run.
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readResponse((SimpleDTO)outDTO);
			hideProgressDialog();
		}


		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}
		
	}
	
	
	// ************************* END TASK ACTIONS ***************************
	
	// **************************** BEGIN READ ACTIONS *******************************
	
	public void readResponse(SimpleDTO outDTO){
		// The server's result text is displayed before the session is cleared and the screen
		// changes.
		UIHelper.displayMessage(this, outDTO.getResult());
		
		//logout user
		userService.logoutUser();
		
		// After the account is deleted, redirect to Login page.
		Intent intent = new Intent(this, LoginActivity.class);
		
		// Starting Login Activity
		startActivity(intent);
		
		// Finishing removes this screen, so going back from the login screen does not return to
		// it.
		finish();
	}
	
	
	public void readError(ErrorDTO errorDTO){
		// The screen stays open with the typed password intact, so the user can try again.
		UIHelper.displayMessage(this, errorDTO.getMessage());
	}
	
	// **************************** END READ ACTIONS *******************************
}
