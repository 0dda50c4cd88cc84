/*
 * Holds a billing outcome as a given flag, not a response code.
 */
package org.sufficientlysecure.donations.google.util;

/**
 * Stand-in for the in-app billing helper's IabResult: whether a billing step succeeded, with a
 * message.
 */
public class IabResult {

	private final boolean success;
	private final String message;

	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
