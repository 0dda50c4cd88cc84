/*
 * Creates an account from the typed username, email and password by sending them through
 * RegisterTask to the "user.register" URL. On success the server's result text is shown and
 * LoginActivity replaces this screen, where the user signs in with the new account; nothing is
 * stored locally here. On failure the form stays filled and the server's message appears under the
 * button. The login link leaves without sending anything.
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

import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.user.RegisterInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.SecurityUtils;

/**
 * Creates an account from a username, email and password (sent hashed, like the login), then goes
 * back to the login screen to sign in.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById(R.id.registerBtn).setOnClickListener(this);
		findViewById(R.id.linkToLogin).setOnClickListener(this);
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
			// Hides the error from a previous attempt so that only this request's outcome shows.
			findViewById(R.id.registerBtnInfo).setVisibility(View.GONE);
			RegisterInDTO inDTO = new RegisterInDTO();
			inDTO.setUsername(((EditText) findViewById(R.id.username)).getText().toString().trim());
			inDTO.setEmail(((EditText) findViewById(R.id.email)).getText().toString().trim());
			// The password is trimmed and then hashed, so only the hash leaves the device, and
			// "secret " and "secret" produce the same hash.
			inDTO.setPassword(SecurityUtils.get_SHA_1_SecurePassword(
					((EditText) findViewById(R.id.password)).getText().toString().trim()));
			RegisterTask wst = new RegisterTask(1, this, "Registering...", inDTO);
			wst.execute(PropertiesUtils.getUrlsProps(this).getProperty("user.register"));
		} else if (v.getId() == R.id.linkToLogin) {
			goToLogin();
		}
	}

	/**
	 * Finishing this activity keeps it out of the back stack, so Back from the login screen does
	 * not reopen the form.
	 */
	private void goToLogin() {
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		finish();
	}

	private void readResponse(SimpleDTO outDTO) {
		// Unlike the Facebook flow, no session is saved here; the user still has to sign in.
		UIHelper.displayMessage(this, outDTO.getResult());
		goToLogin();
	}

	private void readError(ErrorDTO errorDTO) {
		TextView info = (TextView) findViewById(R.id.registerBtnInfo);
		info.setText(errorDTO.getMessage());
		info.setVisibility(View.VISIBLE);
	}

	private class RegisterTask extends AbstractWebServiceTask<RegisterInDTO, SimpleDTO> {

		public RegisterTask(int taskType, Context myContext, String processMessage, RegisterInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			// Both callbacks dismiss the dialog opened in onInitActions before changing the
			// screen.
			hideProgressDialog();
			readResponse((SimpleDTO) outDTO);
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			hideProgressDialog();
			readError(errorDTO);
		}
	}
}
