/*
 * Shows a donation screen that takes payment through Google Play in-app billing and then reports
 * the donation to the server. onCreateView inflates the layout and sets the ad banner, and
 * onActivityCreated then inflates the billing stub, fills the spinner, wires the donate button,
 * starts the IabHelper setup and creates both billing listeners. A donate click launches the
 * purchase flow for the SKU at the spinner position. A successful purchase is consumed, and a
 * successful consume posts the purchase details with the user's credentials through
 * AddDonationTask. onActivityResult forwards billing results to the helper so the purchase
 * listener can fire.
 */
package com.cyvetia.photostars.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.finance.AddDonationPurchaseInDTO;
import com.cyvetia.photostars.utils.DonationsConstants;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;

import java.util.HashMap;

import org.sufficientlysecure.donations.google.util.IabHelper;
import org.sufficientlysecure.donations.google.util.IabResult;
import org.sufficientlysecure.donations.google.util.Purchase;

public class GoogleDonationsFragment extends Fragment  {

	private OnFragmentInteractionListener mListener;
	private HashMap<String, Object> userDetails;
	private UserService userService;
    /**
     * Taken from the "debug" argument; it selects the debug label and SKU arrays and turns on the
     * helper's debug logging.
     */
    private boolean mDebug = false;
    private IabHelper mHelper;
	private Context mContext;
	public Spinner mGoogleSpinner;
	public View mView;
	/**
	 * Set by the spinner selection handler and read when the consumed purchase is reported to the
	 * server.
	 */
	private Integer mSelectedAmount;
    /**
     * Both listeners are assigned in onActivityCreated. The purchase listener reads
     * mConsumeFinishedListener when it runs, not when it is created, so the field only has to be
     * set before a purchase finishes.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    
	
	/**
	 * Keeps the debug flag in the arguments Bundle so it is still there after the fragment is
	 * recreated; onCreate reads it back.
	 */
	public static GoogleDonationsFragment newInstance(boolean debug) {
		GoogleDonationsFragment donationsFragment = new GoogleDonationsFragment();
		Bundle args = new Bundle();
		args.putBoolean("debug", debug);
		donationsFragment.setArguments(args);
		return donationsFragment;
	}

	public GoogleDonationsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the flag stored by newInstance.
		mDebug = getArguments().getBoolean("debug");
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onDonationsFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	@Override
	public void onDestroy() {
		// Releases the billing helper created in onActivityCreated.
		mHelper.dispose();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = this.getActivity().getApplicationContext();
        
        mView 	= inflater.inflate(R.layout.fragment_donations, container, false);
		userService = new UserService(mContext);
		userDetails = userService.getUserDetails();
		UIHelper.showAdBanner(getActivity(), mView, StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));
		return mView;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Inflated before the spinner and donate-button lookups below, which search mView
		// afterwards.
		ViewStub googleViewStub = (ViewStub) mView.findViewById(R.id.donations__google_stub);
		googleViewStub.inflate();

        mGoogleSpinner = (Spinner) mView.findViewById(R.id.donations__google_android_market_spinner);
        // The spinner position also indexes the amounts array and the SKU catalog arrays, so the
        // label arrays and those arrays have to line up one to one.
        ArrayAdapter<String> googleAdapter  = new ArrayAdapter<String>(getActivity(), 
                                                                       android.R.layout.simple_spinner_item, 
                                                                       (mDebug ? getResources().getStringArray(R.array.donation_google_catalog_values_debug) : getResources().getStringArray(R.array.donation_google_catalog_values))
                                                                       );
        googleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGoogleSpinner.setAdapter(googleAdapter);
        mGoogleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView starsText = (TextView) mView.findViewById(R.id.starsText);
				// The amounts array is read by the same position as the labels; for example, an
				// amount of 2 gives the text "You will receive 10 Stars" because the amount is
				// multiplied by 5.
				int[] amounts = getResources().getIntArray(R.array.donation_google_catalog_values_amounts);
				mSelectedAmount = Integer.valueOf(amounts[position]);
				starsText.setText("You will receive " + (mSelectedAmount.intValue() * 5) + " Stars after the donation is complete.");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
        });

        Button btGoogle = (Button) mView.findViewById(R.id.donations__google_android_market_donate_button);
        btGoogle.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                donateGoogleOnClick(v);
            }
        });

        // Google Play licence public key of the app
        String binaryShhh = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        // The helper is bound to the host activity and the app's licence key before setup starts.
        mHelper = new IabHelper(getActivity(), binaryShhh);
        mHelper.enableDebugLogging(mDebug);
        // Setup runs asynchronously; on failure only an informational dialog is shown.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
          public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
              openDialog(android.R.drawable.ic_dialog_info,
        		R.string.donations__google_android_market_not_supported_title,
        		getString(R.string.donations__google_android_market_not_supported));
            }
          }
        });
        
        mPurchaseFinishedListener = 
        	    new IabHelper.OnIabPurchaseFinishedListener() {
        	        public void onIabPurchaseFinished(IabResult result,
        	                Purchase purchase)
        	        {
        	            if (mHelper == null) return;
        	            if (result.isSuccess()) {
                            // The purchase is consumed so the same item can be bought again. The
                            // thanks dialog opens at once while consumption continues
                            // asynchronously.
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            openDialog(android.R.drawable.ic_dialog_info,
                            		R.string.donations__thanks_dialog_title,
                            		getString(R.string.donations__thanks_dialog));
        	            }
        	        }
        };
        
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        	   public void onConsumeFinished(Purchase purchase, IabResult result) {
        	      if (mHelper == null) return;
        	      if (result.isSuccess()) {
    				
    				AddDonationPurchaseInDTO inDTO = new AddDonationPurchaseInDTO();
    				inDTO.setUsername((String) userDetails.get("username"));
    				inDTO.setSessionToken((String) userDetails.get("session_token"));
    				// The amount comes from the spinner selection at the time consumption
    				// finishes.
    				inDTO.setAmount(mSelectedAmount.doubleValue());
    				// The billing fields are copied only when a purchase object is present;
    				// otherwise only the credentials and the amount are sent.
    				if (purchase != null) {
	    				inDTO.setItemType(purchase.getItemType());
	    				inDTO.setOrderID(purchase.getOrderId());
	    				inDTO.setPackageName(purchase.getPackageName());
	    				inDTO.setSku(purchase.getSku());
	    				inDTO.setPurchaseTime(purchase.getPurchaseTime());
	    				inDTO.setPurchaseState(purchase.getPurchaseState());
	    				inDTO.setDeveloperPayload(purchase.getDeveloperPayload());
	    				inDTO.setToken(purchase.getToken());
	    				inDTO.setOriginalJson(purchase.getOriginalJson());
	    				inDTO.setSignature(purchase.getSignature());
    				}
    				// Uses the outer fragment's activity because this code runs inside an
    				// anonymous listener.
    				AddDonationTask wst = new AddDonationTask(1, GoogleDonationsFragment.this.getActivity(), "Sending Donation Purchase Info...", inDTO);
    				wst.execute(new String[] { PropertiesUtils.getUrlsProps(getActivity()).getProperty("finance.donations.add_donation") });
        	      }
        	   }
        };
	}

    /**
     * Builds a cancelable alert with one neutral close button; it is used for both the
     * setup-failure dialog and the thanks dialog.
     */
    void openDialog(int icon, int title, String message){
    	
    	AlertDialog.Builder dialog =  new AlertDialog.Builder(getActivity());
    	dialog.setIcon(icon);
    	dialog.setTitle(title);
    	dialog.setMessage(message);
    	dialog.setCancelable(true);
    	dialog.setNeutralButton(R.string.donations__button_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
    	});
    	dialog.show();
    }
    
    public void donateGoogleOnClick(View view){
    	
    	// The selected position picks the SKU from the debug or release catalog, matching the
    	// label array that was loaded into the spinner.
    	int index =  mGoogleSpinner.getSelectedItemPosition();
    	// Launches an "inapp" purchase with request code 0 and no developer payload; the result
    	// arrives through onActivityResult.
    	mHelper.launchPurchaseFlow(getActivity(), (mDebug ? DonationsConstants.GOOGLE_CATALOG_DEBUG[index] : DonationsConstants.GOOGLE_CATALOG[index]), "inapp", 
        	          0, mPurchaseFinishedListener, null);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (mHelper!= null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
     }
    
    /**
     * Follows the same pattern as the feedback task: the progress dialog is shown at start, and
     * each callback forwards to a read method before hiding it.
     */
    private class AddDonationTask extends AbstractWebServiceTask<AddDonationPurchaseInDTO, SimpleDTO> {

		public AddDonationTask(int taskType, Context myContext, String processMessage, AddDonationPurchaseInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}
		
		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readAddDonationResponse((SimpleDTO)outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readAddDonationError(errorDTO);
			hideProgressDialog();
		}
	}
	
	private void readAddDonationResponse(SimpleDTO outDTO) {
		// Toasts the server's result text for a longer duration.
		UIHelper.displayMessage(getActivity(), outDTO.getResult(), Toast.LENGTH_LONG);
	}
	
	private void readAddDonationError(ErrorDTO errorDTO) {
		UIHelper.displayMessage(getActivity(), errorDTO.getMessage());
	}
    
    public interface OnFragmentInteractionListener {
        public void onDonationsFragmentInteraction(Uri uri);
    }

}
