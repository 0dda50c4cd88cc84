package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Facebook SDK's LoginButton: a plain button, labelled "Log in with Facebook"
 * when the layout gives it no text. The app sets its own click listener.
 */
public class LoginButton extends Button {

	public LoginButton(Context context) {
		super(context);
		setDefaultText();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultText();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setDefaultText();
	}

	private void setDefaultText() {
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
	}
}
