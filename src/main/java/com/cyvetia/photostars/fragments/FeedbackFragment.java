/*
 * Shows a feedback form and sends the typed text to the server together with the stored username
 * and session token. onCreateView loads the user details once, sets the ad banner from them and
 * wires the send button to onClick. onClick rejects empty input, otherwise it builds an
 * AddFeedbackInDTO and runs an AddFeedbackTask against a URL read from the URL properties. The
 * task's callbacks route back into the fragment: a success clears the input and toasts the
 * server's result, and an error toasts the error message. The hosting activity must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
package com.cyvetia.photostars.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.general.AddFeedbackInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;

import java.util.HashMap;

public class FeedbackFragment extends Fragment implements View.OnClickListener {
	
	private OnFragmentInteractionListener mListener;
	private HashMap<String, Object> userDetails;
	private UserService userService;
	public View mView;
	private Context mContext;
	
	/**
	 * Attaches an empty Bundle so getArguments() returns non-null; no arguments are read.
	 */
	public static FeedbackFragment newInstance() {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public FeedbackFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFeedbackFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails fast if the host activity does not implement the listener, and the
			// rethrown exception names the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference makes onButtonPressed a no-op once the fragment is detached.
		mListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is used for UserService and for the toasts in onClick and the
		// result handlers.
		mContext = this.getActivity().getApplicationContext();
        
        mView 	= inflater.inflate(R.layout.fragment_feedback, container, false);
		userService = new UserService(mContext);
		userDetails = userService.getUserDetails();
		// The ad banner is shown or hidden from the stored "enable_ads_setting" string, parsed as
		// a boolean.
		UIHelper.showAdBanner(getActivity(), mView, StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));
		final Button sendBtn = (Button) mView.findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		
		return mView;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			EditText feedbackInput = (EditText) mView.findViewById(R.id.feedbackInput);
			// Trimming makes whitespace-only input count as empty, so it gets the prompt instead
			// of being sent.
			String feedbackText = feedbackInput.getText().toString().trim();
			if (feedbackText.isEmpty()) {
				UIHelper.displayMessage(mContext, "Please write something");
			} else {
				AddFeedbackInDTO inDTO = new AddFeedbackInDTO();
				inDTO.setUsername((String) userDetails.get("username"));
				inDTO.setSessionToken((String) userDetails.get("session_token"));
				inDTO.setFeedbackText(feedbackText);
				AddFeedbackTask wst = new AddFeedbackTask(1, this.getActivity(), "Sending Feedback...", inDTO);
				// The endpoint is looked up by key in the URL properties and passed as the task's
				// single execute parameter.
				wst.execute(new String[] { PropertiesUtils.getUrlsProps(getActivity()).getProperty("general.feedback.add_feedback") });
			}
			break;
		default:
			break;
		}
		
	}
	
    public interface OnFragmentInteractionListener {
        public void onFeedbackFragmentInteraction(Uri uri);
    }
    
    
	/**
	 * onInitActions shows the progress dialog, and each result callback forwards to the fragment's
	 * read method before hiding the dialog.
	 */
	private class AddFeedbackTask extends AbstractWebServiceTask<AddFeedbackInDTO, SimpleDTO> {

		public AddFeedbackTask(int taskType, Context myContext, String processMessage, AddFeedbackInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}
		
		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readAddFeedbackResponse((SimpleDTO)outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readAddFeedbackError(errorDTO);
			hideProgressDialog();
		}
	}
	
	private void readAddFeedbackResponse(SimpleDTO outDTO) {
		// The input is cleared only on success, so after an error the typed text stays for another
		// try.
		EditText feedbackInput = (EditText) mView.findViewById(R.id.feedbackInput);
		feedbackInput.setText("");
		UIHelper.displayMessage(mContext, outDTO.getResult(), Toast.LENGTH_LONG);
	}
	
	private void readAddFeedbackError(ErrorDTO errorDTO) {
		UIHelper.displayMessage(mContext, errorDTO.getMessage());
	}

}
