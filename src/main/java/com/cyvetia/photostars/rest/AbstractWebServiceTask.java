/*
 * onInitActions runs on the UI thread before the request. doInBackground then makes the HTTP call
 * on a worker thread and never throws: it returns either the parsed out-DTO or an ErrorDTO.
 * onPostExecute routes that object back on the UI thread. One static MAPPER is shared by every
 * task for both writing and reading.
 */
package com.cyvetia.photostars.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls one backend URL in the background. Task type 1 POSTs the in-DTO as JSON, type 2 GETs. A 2xx
 * answer becomes the out-DTO for handleResponse, anything else an ErrorDTO for handleError.
 */
public abstract class AbstractWebServiceTask<I, O extends AbstractOutDTO> extends AsyncTask<String, Void, Object> {

	/**
	 * Unknown JSON properties are ignored, so extra server fields do not send a 2xx reply down the
	 * connection-error path.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private int taskType;
	private I inDTO;
	private Class<O> outClass;
	private Context mContext;
	private String processMessage;
	private ProgressDialog progressDialog;

	public AbstractWebServiceTask(int taskType, I inDTO, Class<O> outClass, Context context, String processMessage) {
		this.taskType = taskType;
		this.inDTO = inDTO;
		this.outClass = outClass;
		this.mContext = context;
		this.processMessage = processMessage;
	}

	public abstract void onInitActions();

	public abstract void handleResponse(AbstractOutDTO outDTO);

	public abstract void handleError(ErrorDTO errorDTO);

	@Override
	protected void onPreExecute() {
		onInitActions();
	}

	@Override
	protected Object doInBackground(String... urls) {
		try {
			// Only the first URL is used; calling execute() with no argument throws here and ends
			// in the catch block.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Both values are milliseconds; when either timeout expires, the exception lands in
			// the catch block.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any type other than 1 writes no body and keeps the default GET method.
			if (taskType == 1) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				MAPPER.writeValue(out, inDTO);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status >= 200 && status < 300) {
				InputStream in = connection.getInputStream();
				return MAPPER.readValue(in, outClass);
			}
			InputStream err = connection.getErrorStream();
			// A parse failure on the error body also falls to the catch block, so a malformed
			// error reply is reported as the server being unreachable.
			ErrorDTO errorDTO = err == null ? new ErrorDTO() : MAPPER.readValue(err, ErrorDTO.class);
			if (errorDTO.getMessage() == null) {
				// For example, a 404 with no message becomes "The server answered with an error
				// (404)".
				errorDTO.setMessage("The server answered with an error (" + status + ")");
			}
			return errorDTO;
		} catch (Exception e) {
			ErrorDTO errorDTO = new ErrorDTO();
			errorDTO.setMessage("Could not reach the server. Please check your connection.");
			return errorDTO;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// ErrorDTO is itself an AbstractOutDTO, so this check must come before the cast below.
		if (result instanceof ErrorDTO) {
			handleError((ErrorDTO) result);
		} else {
			handleResponse((AbstractOutDTO) result);
		}
	}

	public void showProgressDialog() {
		progressDialog = ProgressDialog.show(mContext, null, processMessage, true);
	}

	public void hideProgressDialog() {
		// Covers the case where showProgressDialog never ran or the dialog is already gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
