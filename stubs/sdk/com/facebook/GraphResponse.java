package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the local "me" request always succeeds, so there
 * is never an error.
 */
public class GraphResponse {

	GraphResponse() {
	}

	/** The error of the request, null on success. */
	public Object getError() {
		return null;
	}
}
