/*
 * Sends the typed email to the "user.forgot_password" URL through ForgotPasswordTask and reports
 * the outcome. On success the server's result text is shown and the screen is replaced by
 * LoginActivity. On failure the server's message appears under the reset button and the form
 * stays, so the user can try again. The login link leaves without sending anything.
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
import com.cyvetia.photostars.rest.dto.user.ForgotPasswordInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;

/**
 * Asks the server for a new password for the account of an email, then goes back to the login
 * screen.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		findViewById(R.id.resetBtn).setOnClickListener(this);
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
		if (v.getId() == R.id.resetBtn) {
			// Clears an error left by a previous attempt so that only the outcome of this request
			// is shown.
			findViewById(R.id.resetBtnInfo).setVisibility(View.GONE);
			ForgotPasswordInDTO inDTO = new ForgotPasswordInDTO();
			// The email is trimmed but not otherwise checked; an empty value is sent as it is, and
			// any rejection comes back through readError.
			inDTO.setEmail(((EditText) findViewById(R.id.email)).getText().toString().trim());
			ForgotPasswordTask wst = new ForgotPasswordTask(1, this, "Sending...", inDTO);
			wst.execute(PropertiesUtils.getUrlsProps(this).getProperty("user.forgot_password"));
		} else if (v.getId() == R.id.linkToLogin) {
			goToLogin();
		}
	}

	/**
	 * Finishing this activity keeps it out of the back stack, so Back from the login screen does
	 * not reopen it.
	 */
	private void goToLogin() {
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		finish();
	}

	private void readResponse(SimpleDTO outDTO) {
		// Success is reported with the server's own result text rather than a fixed string.
		UIHelper.displayMessage(this, outDTO.getResult());
		goToLogin();
	}

	private void readError(ErrorDTO errorDTO) {
		TextView info = (TextView) findViewById(R.id.resetBtnInfo);
		info.setText(errorDTO.getMessage());
		info.setVisibility(View.VISIBLE);
	}

	private class ForgotPasswordTask extends AbstractWebServiceTask<ForgotPasswordInDTO, SimpleDTO> {

		public ForgotPasswordTask(int taskType, Context myContext, String processMessage, ForgotPasswordInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			// Both callbacks dismiss the dialog opened in onInitActions before they touch the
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
