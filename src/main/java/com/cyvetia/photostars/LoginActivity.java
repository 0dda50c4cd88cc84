/*
 * Drives the sign-in screen, which has two ways to reach a stored session. One sends a username
 * and password through LoginAskTask. The other runs a Facebook login, asks the server whether that
 * Facebook user is known, and then either logs in with FacebookLoginTask or hands off to
 * FacebookRegisterActivity. Both successful paths clear the local user store through UserService,
 * save the returned session token, country and ads setting, and open MainActivity. The Facebook
 * path is a chain of asynchronous callbacks that share the facebook* fields, so each step reads
 * what the previous one stored.
 */
package com.cyvetia.photostars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.EULAHelper;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookCheckUserExistsInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookCheckUserExistsOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLoginInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLoginOutDTO;
import com.cyvetia.photostars.rest.dto.user.LoginAskInDTO;
import com.cyvetia.photostars.rest.dto.user.LoginAskOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.SecurityUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Filled in by onFblogin's success and Graph callbacks and read later by
	 * readCheckUserExistsResponse; they stay null until a Facebook login succeeds.
	 */
	private String facebookAppID;
	private String facebookAccessToken;
	private String facebookEmail;
	private String facebookUserID;
	private String facebookName;
	
	/**
	 * Holds this activity so the anonymous Facebook callbacks, where this refers to the callback
	 * object, can pass it as the Context for tasks and property lookups.
	 */
	private Activity mActivity;
	
	/**
	 * Static and created anew on every Facebook button press, so onActivityResult forwards results
	 * to whichever manager was created last.
	 */
	public static CallbackManager callbackmanager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		// With readAgain false, default values from R.xml.preferences are applied only the first
		// time, leaving values the user has changed intact.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		/**
		 * Show EULA dialog
		 */
		EULAHelper eulaHelper = new EULAHelper(this);
		// The EULA helper runs before the logged-in check, so it is invoked even when the activity
		// immediately forwards to MainActivity.
		eulaHelper.show();

		/**
		 * Check if user is logged in
		 */
		UserService userService = new UserService(getApplicationContext());
		// A stored user skips this screen: MainActivity starts and this activity finishes without
		// inflating its layout, so none of the view lookups below run.
		if (userService.isUserLoggedIn()) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			// The SDK is initialised before setContentView because the login layout contains the
			// SDK's LoginButton widget.
			FacebookSdk.sdkInitialize(getApplicationContext());
			setContentView(R.layout.login);

			// Login button
			Button loginBtn = (Button) findViewById(R.id.loginBtn);
			loginBtn.setOnClickListener(this);

			// Link to Register screen
			TextView linkToRegister = (TextView) findViewById(R.id.linkToRegister);
			linkToRegister.setOnClickListener(this);
			
			// Link to Forget Password
			TextView linkToForget = (TextView) findViewById(R.id.linkToForget);
			linkToForget.setOnClickListener(this);

			// Show password
			ImageButton showPassword = (ImageButton) findViewById(R.id.showPassword);
			showPassword.setOnClickListener(this);
			
			// Facebook Login Button
			LoginButton authFacebookButton = (LoginButton) findViewById(R.id.authFacebookButton);
			// Presses reach onClick, which calls onFblogin to start the login and register the
			// callback for its result.
			authFacebookButton.setOnClickListener(this);
			
			/**
			 * Show ad view
			 */
			UIHelper.showAdBanner(this, null, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activateApp here and deactivateApp in onPause bracket the time this screen is in the
		// foreground for the Facebook events logger.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.global, menu);

		// Hides the home button and title and shows the custom action_bar_opened view instead; up
		// navigation is disabled on this screen.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.action_bar_opened, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Consumed with no action, so the home item never navigates away from the login screen.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Carries the password login request built in onClick; onInitActions shows a progress dialog,
	 * and both handlers hide it after passing the result to readResponse or readError.
	 */
	private class LoginAskTask extends AbstractWebServiceTask<LoginAskInDTO, LoginAskOutDTO> {

		public LoginAskTask(int taskType, Context myContext,
				String processMessage, LoginAskInDTO inDTO) {
			super(taskType, inDTO, LoginAskOutDTO.class, myContext,
					processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readResponse((LoginAskOutDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}

	}

	/**
	 * Shows the given message in the loginBtnInfo view; onClick hides it again before each new
	 * password login attempt.
	 */
	public void displayLoginBtnInfo(String info) {
		TextView loginBtnInfo = (TextView) findViewById(R.id.loginBtnInfo);
		loginBtnInfo.setText(info);
		loginBtnInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by LoginAskTask on success; if any step throws, the catch below ends the method and
	 * the user stays on the login screen.
	 */
	public void readResponse(LoginAskOutDTO outDTO) {
		try {
			UserService userService = new UserService(getApplicationContext());

			/**
			 * Clean user table and save the new user
			 */
			userService.logoutUser();
			
			/**
			 * Get details
			 */
			EditText edUsername = (EditText) findViewById(R.id.username);
			// The username is read from the input field again, trimmed as in onClick, because only
			// the session token, country and ads setting are taken from the response.
			String username = edUsername.getText().toString().trim();

			userService.addUser(username, outDTO.getSessionToken(),
					outDTO.getCountry(), outDTO.getEnableAdsSetting());

			/**
			 * Login of the user was successful
			 */
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
			// task, and finish removes this screen so Back does not return to it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			/**
			 * Close login view
			 */
			finish();
		} catch (Exception e) {

		}
	}

	/**
	 * Shared by the password task and both Facebook tasks, so every server error, including one
	 * from the user-exists check, appears under the login button.
	 */
	public void readError(ErrorDTO errorDTO) {
		displayLoginBtnInfo(errorDTO.getMessage());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linkToRegister) {
			/**
			 * Open the register activity
			 */
			Intent i = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivity(i);

			/**
			 * Close Login Screen
			 */
			finish();
		} else if (v.getId() == R.id.linkToForget) {
			/**
			 * Open the forgot password activity
			 */
			Intent i = new Intent(getApplicationContext(),
					ForgotPasswordActivity.class);
			startActivity(i);

			/**
			 * Close Login Screen
			 */
			finish();
		} else if (v.getId() == R.id.showPassword) {
			EditText pwd = (EditText) findViewById(R.id.password);
			// Toggles on the exact input type: anything other than the plain visible-password
			// variation switches to visible, and the visible state switches back to masked text.
			if (pwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Puts the cursor back after the last character once the input type has changed.
			pwd.setSelection(pwd.getText().length());
		} else if (v.getId() == R.id.loginBtn) {
			// Hide login button info message
			((TextView) findViewById(R.id.loginBtnInfo))
					.setVisibility(View.GONE);

			// Get username and password edit text objects
			EditText edUsername = (EditText) findViewById(R.id.username);
			EditText edPassword = (EditText) findViewById(R.id.password);
			String username = edUsername.getText().toString().trim();
			// The password is trimmed too, so leading or trailing spaces are not part of the value
			// passed to SecurityUtils.
			String password = edPassword.getText().toString().trim();

			// Prepare and send login ask task
			LoginAskInDTO inDTO = new LoginAskInDTO();
			inDTO.setUsername(username);
			// The DTO holds the output of SecurityUtils.get_SHA_1_SecurePassword, not the typed
			// text.
			inDTO.setPassword(SecurityUtils.get_SHA_1_SecurePassword(password));
			LoginAskTask wst = new LoginAskTask(1, this, "Asking for Login...",
					inDTO);
			// The endpoint comes from the user.login.ask key in the URL properties; the task
			// reports back through readResponse or readError.
			wst.execute(new String[] { PropertiesUtils.getUrlsProps(this)
					.getProperty("user.login.ask") });
		} else if (v.getId() == R.id.authFacebookButton) {
			onFblogin();
		}

	}
	
	/**
	 * Sets up the Facebook chain: login result, then a Graph me request, then the user-exists
	 * check, whose reply reaches readCheckUserExistsResponse.
	 */
	private void onFblogin() {
		// A fresh manager on every press replaces the static one, so onActivityResult feeds only
		// the callback registered below.
		callbackmanager = CallbackManager.Factory.create();
		
		// Requests the email, public_profile and user_friends read permissions; the result arrives
		// later through onActivityResult, after registerCallback below has run.
		LoginManager.getInstance().logInWithReadPermissions(
				this, 
				Arrays.asList("email", "public_profile", "user_friends"));
		
		LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The app ID and access token are kept for the login DTO; the token also goes to
				// FacebookRegisterActivity when the user is new.
				facebookAppID = loginResult.getAccessToken().getApplicationId();
				facebookAccessToken = loginResult.getAccessToken().getToken();
				
				// Fetches the signed-in user's profile with the same access token; the handler
				// runs once the Graph reply arrives.
				GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(
									JSONObject json,
									GraphResponse response) {
								// Only an error-free reply continues the chain; otherwise the
								// handler returns without starting the check.
								if (response.getError() == null) {
									try {
										// Each field falls back to an empty string when the reply
										// omits it; for example, a reply with only id and name
										// leaves facebookEmail as "".
										facebookEmail = json
												.has("email") ? json
												.getString("email")
												: "";
										facebookUserID = json
												.has("id") ? json
												.getString("id")
												: "";
										facebookName = json
												.has("name") ? json
												.getString("name")
												: "";
										
										// The server is asked about the Facebook user ID and app
										// ID only; email, name and token wait in the fields for
										// the next step.
										FacebookCheckUserExistsInDTO inDTO  = new FacebookCheckUserExistsInDTO();
										inDTO.setFbUserID(facebookUserID);
										inDTO.setFbAppID(facebookAppID);
										FacebookCheckUserExistsTask wst = new FacebookCheckUserExistsTask(1, inDTO, mActivity, "Checking if user exists ...");
										// mActivity serves as the Context because this here is the
										// Graph callback; the result comes back through
										// readCheckUserExistsResponse or readError.
										wst.execute(new String[] { PropertiesUtils.getUrlsProps(mActivity).getProperty("user.facebook.check_user_exists") });
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
				// executeAsync returns at once, so onSuccess ends before the profile arrives.
				request.executeAsync();
			}
			
			// Cancel and error both end the flow with no message, leaving the login screen as it
			// was.
			@Override
			public void onCancel() {}
			
			@Override
			public void onError(FacebookException error) { }
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handing the result to the callback manager is what triggers onSuccess, onCancel or
		// onError of the callback registered in onFblogin.
		super.onActivityResult(requestCode, resultCode, data);
		// the callback manager only exists once the Facebook login has been started
		if (callbackmanager != null) {
			callbackmanager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Branches on the server's exists flag: a known user gets FacebookLoginTask with all five
	 * stored Facebook values, and a new user is sent to FacebookRegisterActivity.
	 */
	public void readCheckUserExistsResponse(FacebookCheckUserExistsOutDTO outDTO) {
		try {
			if (outDTO.isExists()) {
				// Prepare and send facebook login task
				FacebookLoginInDTO inDTO = new FacebookLoginInDTO();
				inDTO.setFacebookAppID(facebookAppID);
				inDTO.setFacebookAccessToken(facebookAccessToken);
				inDTO.setFacebookEmail(facebookEmail);
				inDTO.setFacebookName(facebookName);
				inDTO.setFacebookUserID(facebookUserID);
				
				FacebookLoginTask wst = new FacebookLoginTask(1, inDTO, mActivity, "Asking for Login...");
				wst.execute(new String[] { PropertiesUtils.getUrlsProps(mActivity).getProperty("user.facebook.login") });
			} else {
				// The register screen gets the token, email, name and user ID as extras but not
				// the app ID, and this activity stays open, so Back returns here.
				Intent facebookRegisterIntent = new Intent(this, FacebookRegisterActivity.class);
				facebookRegisterIntent.putExtra("facebookAccessToken", facebookAccessToken);
				facebookRegisterIntent.putExtra("facebookEmail", facebookEmail);
				facebookRegisterIntent.putExtra("facebookName", facebookName);
				facebookRegisterIntent.putExtra("facebookUserID", facebookUserID);
				startActivity(facebookRegisterIntent);
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Mirrors readResponse, except the username saved with the session comes from the server
	 * reply, since no username is typed for a Facebook login.
	 */
	public void readFacebookLoginResponse(FacebookLoginOutDTO outDTO) {
		try {
			UserService userService = new UserService(getApplicationContext());

			/**
			 * Clean user table and save the new user
			 */
			userService.logoutUser();

			userService.addUser(outDTO.getUsername(),
					outDTO.getSessionToken(),
					outDTO.getCountry(), 
					outDTO.getEnableAdsSetting());

			/**
			 * Login of the user was successful
			 */
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			/**
			 * Close login view
			 */
			finish();
		} catch (Exception e) {

		}
	}
	
	
	// FACEBOOK TASKS
	
	private class FacebookCheckUserExistsTask extends
	AbstractWebServiceTask<FacebookCheckUserExistsInDTO, FacebookCheckUserExistsOutDTO> {
		
		/**
		 * Runs the user-exists check without a progress dialog, because onInitActions is empty;
		 * its errors go to readError like those of the password login.
		 */
		public FacebookCheckUserExistsTask(int taskType, FacebookCheckUserExistsInDTO t, Context myContext,
				String processMessage) {
			super(taskType, t, FacebookCheckUserExistsOutDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readCheckUserExistsResponse((FacebookCheckUserExistsOutDTO) outDTO);
			
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
		}

	}

	/**
	 * Shows a progress dialog while the Facebook login request runs and hides it after
	 * readFacebookLoginResponse or readError.
	 */
	private class FacebookLoginTask extends
	AbstractWebServiceTask<FacebookLoginInDTO, FacebookLoginOutDTO> {

		public FacebookLoginTask(int taskType, FacebookLoginInDTO t, Context myContext,
				String processMessage) {
			super(taskType, t, FacebookLoginOutDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readFacebookLoginResponse((FacebookLoginOutDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}

	}
	
}
