package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token of one login of the local identity. It
 * also keeps that identity's name and email, which GraphRequest answers for the "me" request.
 */
public class AccessToken {

	private final String token;
	private final String applicationId;
	private final String userId;
	private final String name;
	private final String email;

	public AccessToken(String token, String applicationId, String userId, String name, String email) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * These package-private getters are not part of the SDK's AccessToken. They exist only so that
	 * GraphRequest's local "me" answer can read the name and email.
	 */
	String getName() {
		return name;
	}

	String getEmail() {
		return email;
	}
}
