/*
 * Runs the signed-in user's profile screen: it shows the profile read from the server and lets the
 * user change the avatar, country and email, link a Facebook account, change the password or
 * delete the account. onCreateView inflates the layout, reads the stored username, session token
 * and ads setting from UserService, and starts GetAllInfoTask, whose response fills the views
 * through readGetAllInfoResponse. Each edit swaps a change button for a done button, and the done
 * button sends a web-service task. Every inner task extends AbstractWebServiceTask and sends a
 * success to its matching read...Response method and a failure to readError. Facebook login
 * results come back through onActivityResult and the static callbackmanager.
 */
package com.cyvetia.photostars.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetia.photostars.ChangePasswordActivity;
import com.cyvetia.photostars.DeleteAccountActivity;
import com.cyvetia.photostars.FullSceenImageActivity;
import com.cyvetia.photostars.R;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.BitmapHelper;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractInDTO;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.general.CountryAllOutDTO;
import com.cyvetia.photostars.rest.dto.general.CountryGetFlagURLInDTO;
import com.cyvetia.photostars.rest.dto.general.CountryGetFlagURLOutDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLinkAccountInDTO;
import com.cyvetia.photostars.rest.dto.user.FacebookLinkAccountOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeAvatarInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeAvatarOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeCountryInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeCountryOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeEmailInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileChangeEmailOutDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileGetAllInfoInDTO;
import com.cyvetia.photostars.rest.dto.user.MyProfileGetAllInfoOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.ImageCircular;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the buttons wired in onCreateView and for profilePicture, and
 * onClick picks the action by view id.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Application context, set in onCreateView. It is used for resources, UserService, the
     * property lookups and the country and flag tasks.
     */
    private Context mContext;
    /**
     * Hosting activity, set in onCreateView. The Facebook graph callback uses it as the task
     * context.
     */
    private Activity mActivity;

    /**
     * Inflated layout. Every read...Response method finds its views through it, so it must be set
     * by onCreateView before any task returns.
     */
    public View mView;

    /**
     * Host activity as a listener. It is set in onAttach and cleared in onDetach, so
     * onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;
    private UserService userService;
    /**
     * File path of the picked image, resolved in onActivityResult. fixOrientation uses it together
     * with the decoded bitmap.
     */
    private String selectedAvatarPath;
    /**
     * After onCreateView or a completed avatar change this holds the default avatar. A successful
     * gallery pick replaces it, and doneChangeAvatar encodes it for upload.
     */
    private Bitmap selectedAvatarBitmap;

    /**
     * User data read once in onCreateView. The values under username, session_token and
     * enable_ads_setting are cast to String where used.
     */
    private HashMap<String, Object> userDetails;

    /**
     * Set from the access token in the Facebook login success callback.
     */
    private String facebookAppID;
    /**
     * Facebook token, sent to the server in FacebookLinkAccountInDTO.
     */
    private String facebookAccessToken;
    /**
     * Email, id and name from the Facebook graph response. Each one is an empty string when the
     * response has no such field.
     */
    private String facebookEmail;
    private String facebookUserID;
    private String facebookName;

    /**
     * Last avatar URL the server returned. It stays null until a response carries one, and it is
     * the URL the full-screen viewer opens.
     */
    private String avatarURL;

    /**
     * Static, so it is shared by every instance of this fragment. onFblogin replaces it on each
     * Facebook button press, and onActivityResult forwards results to it only once it exists.
     */
    public static CallbackManager callbackmanager;

    public MyProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument Bundle, so getArguments() is non-null, but onCreate reads nothing
     * from it.
     */
    public static MyProfileFragment newInstance() {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    /**
     * Passes the URI to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMyProfileFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host activity to implement OnFragmentInteractionListener. A failed cast is
     * thrown again with a message that names the activity.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = getActivity();
        // Application context, so it outlives the activity. Dialog and progress work use
        // getActivity() instead.
        mContext = getActivity().getApplicationContext();

        mView = inflater.inflate(R.layout.fragment_myprofile, container, false);

        //set default circular avatar
        int avatarID = getResources().getIdentifier("avatar", "drawable", mContext.getApplicationInfo().packageName);
        // Default avatar, looked up by the resource name "avatar" in this app's drawables and
        // drawn through ImageCircular. readChangeAvatarResponse repeats the same steps to restore
        // it.
        selectedAvatarBitmap = BitmapFactory.decodeResource(getResources(), avatarID);
        ImageCircular mImageCircular = new ImageCircular(selectedAvatarBitmap);
        ImageView avatar = (ImageView) mView.findViewById(R.id.avatar);
        avatar.setImageDrawable(mImageCircular);

        Button changeAvatar = (Button) mView.findViewById(R.id.changeAvatar);
        changeAvatar.setOnClickListener(this);

        Button doneChangeAvatar = (Button) mView.findViewById(R.id.doneChangeAvatar);
        doneChangeAvatar.setOnClickListener(this);
        // Done buttons start hidden. Each change button later swaps places with its done button,
        // and the matching response swaps them back.
        doneChangeAvatar.setVisibility(View.GONE);

        Spinner countrySpinner = (Spinner) mView.findViewById(R.id.countrySpinner);
        // Country picker stays hidden until changeCountry shows it and fills it from
        // GetAllCountriesTask.
        countrySpinner.setVisibility(View.GONE);

        Button changeCountry = (Button) mView.findViewById(R.id.changeCountry);
        changeCountry.setOnClickListener(this);

        Button doneChangeCountry = (Button) mView.findViewById(R.id.doneChangeCountry);
        doneChangeCountry.setOnClickListener(this);
        doneChangeCountry.setVisibility(View.GONE);

        EditText email = (EditText) mView.findViewById(R.id.email);
        // Email field is read-only until changeEmail enables it.
        email.setEnabled(false);

        Button changeEmail = (Button) mView.findViewById(R.id.changeEmail);
        changeEmail.setOnClickListener(this);

        Button doneChangeEmail = (Button) mView.findViewById(R.id.doneChangeEmail);
        doneChangeEmail.setOnClickListener(this);
        doneChangeEmail.setVisibility(View.GONE);

        Button changePasswordBtn = (Button) mView.findViewById(R.id.changePasswordBtn);
        changePasswordBtn.setOnClickListener(this);

        Button deleteAccountBtn = (Button) mView.findViewById(R.id.deleteAccountBtn);
        deleteAccountBtn.setOnClickListener(this);

        userService = new UserService(mContext);
        // Read before the ads banner and the profile request, because both take their values from
        // this map.
        userDetails = userService.getUserDetails();

        LoginButton authFacebookButton = (LoginButton) mView.findViewById(R.id.authFacebookButton);
        // A click on the LoginButton also comes to onClick, which starts login through onFblogin.
        authFacebookButton.setOnClickListener(this);

        //check if ads must be shown
        UIHelper.showAdBanner(getActivity(), mView, StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));

        //read data from api
        MyProfileGetAllInfoInDTO inDTO = new MyProfileGetAllInfoInDTO();
        inDTO.setUsername((String) userDetails.get("username"));
        inDTO.setSessionToken((String) userDetails.get("session_token"));
        // Authenticates with the stored username and session token. The message given here appears
        // in the progress dialog that onInitActions shows.
        GetAllInfoTask wst = new GetAllInfoTask(1, getActivity(), "Getting your profile info...", inDTO);
        // Endpoint URL comes from the urls properties under user.myprofile.all_info, and the task
        // posts inDTO to it.
        wst.execute(new String[]{PropertiesUtils.getUrlsProps(getActivity()).getProperty("user.myprofile.all_info")});

        return mView;
    }

    //handle file selection from gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 1, the code used by the changeAvatar chooser,
        // is treated as an avatar pick.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                //user pick file from gallery
                Uri selectedImageUri = data.getData();

                // Releases the earlier bitmap (the default or a previous pick) before a new one is
                // decoded into the same field.
                if (selectedAvatarBitmap != null) {
                    selectedAvatarBitmap.recycle();
                    selectedAvatarBitmap = null;
                }

                // Below KitKat the image is decoded from its file path. From KitKat on it is
                // decoded from a file descriptor opened on the content URI, and the path is still
                // resolved because fixOrientation needs it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    //handle selected file
                    selectedAvatarPath = BitmapHelper.getImagePath(selectedImageUri, mContext.getContentResolver());
                    selectedAvatarBitmap = BitmapHelper.decodeSampledBitmapFromResource(selectedAvatarPath, 4);
                } else {
                    selectedAvatarPath = BitmapHelper.getImagePathForKitKat(selectedImageUri, mContext.getContentResolver());
                    try {
                        ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(selectedImageUri, "r");
                        selectedAvatarBitmap = BitmapHelper.decodeSampledBitmapFromFileDescriptor(parcelFileDescriptor.getFileDescriptor(), 4);
                        // Descriptor closed once decoding is done. An IOException is only printed,
                        // which leaves the bitmap null and triggers the message below.
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // When decoding failed the user sees a message and the method returns with the
                // buttons unchanged. That return also skips the super call and the Facebook
                // forwarding at the end.
                if (selectedAvatarBitmap == null) {
                    UIHelper.displayMessage(getActivity(), "Oops something is wrong with this photo. Maybe it's too big. Try another one.");
                    return;
                }

                // Passes the path and the decoded bitmap to BitmapHelper.fixOrientation, and the
                // bitmap it returns becomes the preview.
                selectedAvatarBitmap = BitmapHelper.fixOrientation(selectedAvatarPath, selectedAvatarBitmap);

                //set selected bitmap
                ImageCircular mImageCircular = new ImageCircular(selectedAvatarBitmap);
                ImageView avatar = (ImageView) mView.findViewById(R.id.avatar);
                avatar.setImageDrawable(mImageCircular);

                // Swaps change for done so that the picked preview can be uploaded.
                Button changeAvatar = (Button) mView.findViewById(R.id.changeAvatar);
                changeAvatar.setVisibility(View.GONE);

                Button doneChangeAvatar = (Button) mView.findViewById(R.id.doneChangeAvatar);
                doneChangeAvatar.setVisibility(View.VISIBLE);
            }
        }

        // Every result, including ones not handled above, goes to the superclass and then to the
        // Facebook callback manager, so a login result reaches the callback registered in
        // onFblogin.
        super.onActivityResult(requestCode, resultCode, data);
        // the callback manager only exists once the Facebook login has been started
        if (callbackmanager != null) {
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        // profilePicture gets this listener only in readGetAllInfoResponse. avatarURL may still be
        // null if no response has given an avatar URL.
        if (v.getId() == R.id.profilePicture) {
            // open full screen image
            Intent fullScreenIntent = new Intent(mContext, FullSceenImageActivity.class);
            fullScreenIntent.putExtra("imageURL", avatarURL);
            startActivity(fullScreenIntent);
        } else if (v.getId() == R.id.changeAvatar) {
            //avatar button click
            Intent mIntent = new Intent();
            mIntent.setType("image/*");
            mIntent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is the code onActivityResult checks for a gallery pick.
            startActivityForResult(Intent.createChooser(mIntent, "Select Picture"), 1);
        } else if (v.getId() == R.id.doneChangeAvatar) {
            //user select new avatar touch done
            String photo = BitmapHelper.encodeBitmap(selectedAvatarBitmap);

            // A null encoding gets the same message as a failed decode, and nothing is sent.
            if (photo == null) {
                UIHelper.displayMessage(getActivity(), "Oops something is wrong with this photo. Maybe it's too big. Try another one.");
            } else {
                //change avatar service
                MyProfileChangeAvatarInDTO inDTO = new MyProfileChangeAvatarInDTO();
                inDTO.setUsername((String) userDetails.get("username"));
                inDTO.setSessionToken((String) userDetails.get("session_token"));
                inDTO.setAvatar(photo);
                // On success readChangeAvatarResponse shows the server's avatar URL and returns
                // the preview and the buttons to their first state.
                ChangeAvatarTask wst = new ChangeAvatarTask(1, getActivity(), "Changing Avatar...", inDTO);
                wst.execute(new String[]{PropertiesUtils.getUrlsProps(mContext).getProperty("user.myprofile.change.avatar")});
            }

        } else if (v.getId() == R.id.changeCountry) {
            //country change button touch
            Spinner countrySpinner = (Spinner) mView.findViewById(R.id.countrySpinner);
            // Enters country edit mode: shows the picker, hides the country text and swaps change
            // for done.
            countrySpinner.setVisibility(View.VISIBLE);

            TextView countryEdit = (TextView) mView.findViewById(R.id.countryEdit);
            countryEdit.setVisibility(View.GONE);

            Button changeCountry = (Button) mView.findViewById(R.id.changeCountry);
            changeCountry.setVisibility(View.GONE);

            Button doneChangeCountry = (Button) mView.findViewById(R.id.doneChangeCountry);
            doneChangeCountry.setVisibility(View.VISIBLE);

            //get all countries
            GetAllCountriesTask wst = new GetAllCountriesTask(2, mContext, "Getting all countries...", null);
            wst.execute(new String[]{PropertiesUtils.getUrlsProps(getActivity()).getProperty("general.country.all")});
        } else if (v.getId() == R.id.doneChangeCountry
                && ((Spinner) mView.findViewById(R.id.countrySpinner)).getSelectedItem() != null) {
            //change country touch done
            MyProfileChangeCountryInDTO inDTO = new MyProfileChangeCountryInDTO();
            inDTO.setUsername((String) userDetails.get("username"));
            inDTO.setSessionToken((String) userDetails.get("session_token"));
            // The country sent is the text of the spinner's current selection. Before the country
            // list has loaded there is none, and done does nothing.
            inDTO.setCountry(String.valueOf(((Spinner) mView.findViewById(R.id.countrySpinner)).getSelectedItem()));
            // On success readChangeCountryResponse updates the country text and flags and leaves
            // edit mode.
            ChangeCountryTask wst = new ChangeCountryTask(1, getActivity(), "Changing Country...", inDTO);
            wst.execute(new String[]{PropertiesUtils.getUrlsProps(mContext).getProperty("user.myprofile.change.country")});
        } else if (v.getId() == R.id.changeEmail) {
            //touched change email
            EditText email = (EditText) mView.findViewById(R.id.email);
            // Enabling the field lets the user type a new address, which done then sends.
            email.setEnabled(true);

            Button changeEmail = (Button) mView.findViewById(R.id.changeEmail);
            changeEmail.setVisibility(View.GONE);

            Button doneChangeEmail = (Button) mView.findViewById(R.id.doneChangeEmail);
            doneChangeEmail.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.doneChangeEmail) {
            //changed email
            MyProfileChangeEmailInDTO inDTO = new MyProfileChangeEmailInDTO();
            inDTO.setUsername((String) userDetails.get("username"));
            inDTO.setSessionToken((String) userDetails.get("session_token"));
            // Sends the trimmed text of the field. This code checks nothing else, so whether the
            // address is accepted depends only on the server response.
            inDTO.setEmail(((EditText) mView.findViewById(R.id.email)).getText().toString().trim());
            ChangeEmailTask wst = new ChangeEmailTask(1, getActivity(), "Changing Email...", inDTO);
            // readChangeEmailResponse shows the email the server returns and swaps the buttons
            // back.
            wst.execute(new String[]{PropertiesUtils.getUrlsProps(mContext).getProperty("user.myprofile.change.email")});
        } else if (v.getId() == R.id.changePasswordBtn) {
            //touched change password
            Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
            // Password changes take place in ChangePasswordActivity, not in this fragment.
            startActivity(intent);
        } else if (v.getId() == R.id.deleteAccountBtn) {
            // Ask the user if they want to delete the account
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deleteAccount)
                    .setMessage(R.string.deleteAccountConfirm)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Only the positive button opens DeleteAccountActivity, and the account
                        // deletion takes place there. The negative button has no listener and only
                        // closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), DeleteAccountActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else if (v.getId() == R.id.authFacebookButton) {
            // Facebook linking is started by the LoginButton click, not from onCreateView.
            onFblogin();
        }
    }

    private void onFblogin() {
        // A new CallbackManager is made on every press and stored in the static field, so
        // onActivityResult forwards the login result to this latest one.
        callbackmanager = CallbackManager.Factory.create();

        // Login results arrive through onActivityResult after this method returns, so the callback
        // registered next is in place before any result arrives.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Saves the token's application id and token string. The token is also used for
                // the graph "me" request below.
                facebookAppID = loginResult.getAccessToken().getApplicationId();
                facebookAccessToken = loginResult.getAccessToken().getToken();

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // A graph error is ignored without any message, so linking stops and the
                        // Facebook button stays visible.
                        if (response.getError() == null) {
                            try {
                                // Fields missing from the graph JSON are sent as empty strings
                                // instead of raising an error.
                                facebookEmail = json.has("email") ? json.getString("email") : "";
                                facebookUserID = json.has("id") ? json.getString("id") : "";
                                facebookName = json.has("name") ? json.getString("name") : "";

                                //service call facebookLinkAccount
                                FacebookLinkAccountInDTO inDTO = new FacebookLinkAccountInDTO();
                                inDTO.setUsername((String) userDetails.get("username"));
                                inDTO.setSessionToken((String) userDetails.get("session_token"));
                                inDTO.setFacebookAccessToken(facebookAccessToken);
                                inDTO.setFacebookEmail(facebookEmail);
                                inDTO.setFacebookName(facebookName);
                                inDTO.setFacebookUserID(facebookUserID);

                                // Uses mActivity as the context for the task and for the property
                                // lookup, and the server links the account with the token and
                                // profile fields.
                                FacebookLinkAccountTask wst = new FacebookLinkAccountTask(1, mActivity, "Linking with Facebook...", inDTO);
                                wst.execute(new String[]{PropertiesUtils.getUrlsProps(mActivity).getProperty("user.facebook.link_account")});

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Runs the graph request in the background, and onCompleted receives the result.
                request.executeAsync();
            }

            // Cancelled or failed logins are ignored without any message.
            @Override
            public void onCancel() {
            }

            // Login errors are dropped with no message, and the Facebook button stays as it was.
            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    //read all profile info
    private void readGetAllInfoResponse(MyProfileGetAllInfoOutDTO outDTO) {
        // Fills the whole profile from the server response. Every view is found through mView.
        NetworkImageView profilePicture = (NetworkImageView) mView.findViewById(R.id.profilePicture);
        TextView profileName = (TextView) mView.findViewById(R.id.profileName);
        TextView country = (TextView) mView.findViewById(R.id.country);
        NetworkImageView countryFlag = (NetworkImageView) mView.findViewById(R.id.countryFlag);

        TextView userPhotoCount = (TextView) mView.findViewById(R.id.userPhotoCount);
        TextView userSubscribers = (TextView) mView.findViewById(R.id.userSubscribers);
        TextView userSubscriptions = (TextView) mView.findViewById(R.id.userSubscriptions);

        TextView starsNum = (TextView) mView.findViewById(R.id.starsNum);
        TextView internationalStarsRank = (TextView) mView.findViewById(R.id.internationalStarsRank);
        TextView localStarsRank = (TextView) mView.findViewById(R.id.localStarsRank);
        TextView internationalSubscribersRank = (TextView) mView.findViewById(R.id.internationalSubscribersRank);
        TextView localSubscribersRank = (TextView) mView.findViewById(R.id.localSubscribersRank);

        NetworkImageView countryFlagEdit = (NetworkImageView) mView.findViewById(R.id.countryFlagEdit);
        TextView countryEdit = (TextView) mView.findViewById(R.id.countryEdit);

        // The full-screen viewer can be opened only after this response has set the listener.
        profilePicture.setOnClickListener(this);

        // Avatar and avatarURL are updated only when the response carries a URL, so a null keeps
        // the layout's placeholder.
        if (outDTO.getAvatarURL() != null) {
            avatarURL = outDTO.getAvatarURL();
            profilePicture.setImageUrl(outDTO.getAvatarURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        }

        profileName.setText(outDTO.getUsername());
        country.setText(outDTO.getCountry());
        countryEdit.setText(outDTO.getCountry());
        // Writes the server's country and ads setting into UserService storage so the stored
        // values match the server.
        userService.updateValue("country", outDTO.getCountry());
        userService.updateValue("enable_ads_setting", outDTO.getEnableAdsSetting());
        // Both the display flag and the flag shown in edit mode get the same URL.
        if (outDTO.getCountryFlagURL() != null) {
            countryFlag.setImageUrl(outDTO.getCountryFlagURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
            countryFlagEdit.setImageUrl(outDTO.getCountryFlagURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        }

        // Shows used slots over total slots, for example 3 active of 10 gives "Photos: 3/10".
        userPhotoCount.setText("Photos: " + outDTO.getActiveSlots() + "/" + outDTO.getAllSlots());
        EditText email = (EditText) mView.findViewById(R.id.email);
        email.setText(outDTO.getEmail());

        // Uses the default locale's number format, so in an English locale 12345 is shown as
        // "12,345".
        NumberFormat nf = NumberFormat.getInstance();
        userSubscribers.setText("Subscribers: " + nf.format(outDTO.getSubscribers()));
        userSubscriptions.setText("Subscriptions: " + nf.format(outDTO.getSubscriptions()));

        starsNum.setText(nf.format(outDTO.getStars()));
        internationalStarsRank.setText("Global: " + nf.format(outDTO.getStarsInternationalRank()));
        localStarsRank.setText("Local: " + nf.format(outDTO.getStarsLocalRank()));
        internationalSubscribersRank.setText("Global: " + nf.format(outDTO.getSubscribersInternationalRank()));
        localSubscribersRank.setText("Local: " + nf.format(outDTO.getSubscribersLocalRank()));

        LoginButton authFacebookButton = (LoginButton) mView.findViewById(R.id.authFacebookButton);

        // Facebook login button is shown only when the account is not yet linked.
        if (outDTO.getIsLinkedWithFacebook()) {
            authFacebookButton.setVisibility(View.GONE);
        } else {
            authFacebookButton.setVisibility(View.VISIBLE);
        }
    }

    //read facebook link response
    private void readFacebookLinkAccountResponse(FacebookLinkAccountOutDTO outDTO) {
        // Shows the avatar URL the server returns after linking, if there is one, and then hides
        // the Facebook button for good.
        NetworkImageView profilePicture = (NetworkImageView) mView.findViewById(R.id.profilePicture);
        if (outDTO.getAvatarURL() != null) {
            avatarURL = outDTO.getAvatarURL();
            profilePicture.setImageUrl(outDTO.getAvatarURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        }

        LoginButton authFacebookButton = (LoginButton) mView.findViewById(R.id.authFacebookButton);
        authFacebookButton.setVisibility(View.GONE);
    }

    //read avatar change response
    private void readChangeAvatarResponse(MyProfileChangeAvatarOutDTO outDTO) {
        // Shows the uploaded avatar in profilePicture, then returns the local preview to the
        // default avatar.
        NetworkImageView profilePicture = (NetworkImageView) mView.findViewById(R.id.profilePicture);
        if (outDTO.getAvatarURL() != null) {
            avatarURL = outDTO.getAvatarURL();
            profilePicture.setImageUrl(outDTO.getAvatarURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        }

        //set default circular avatar
        int avatarID = getResources().getIdentifier("avatar", "drawable", mContext.getApplicationInfo().packageName);
        selectedAvatarBitmap = BitmapFactory.decodeResource(getResources(), avatarID);
        ImageCircular mImageCircular = new ImageCircular(selectedAvatarBitmap);
        ImageView avatar = (ImageView) mView.findViewById(R.id.avatar);
        avatar.setImageDrawable(mImageCircular);

        // Back to the first state: change is visible and done is hidden, ready for another pick.
        Button changeAvatar = (Button) mView.findViewById(R.id.changeAvatar);
        changeAvatar.setVisibility(View.VISIBLE);

        Button doneChangeAvatar = (Button) mView.findViewById(R.id.doneChangeAvatar);
        doneChangeAvatar.setVisibility(View.GONE);
    }

    //read country change response
    private void readChangeCountryResponse(MyProfileChangeCountryOutDTO outDTO) {
        // Updates the flags only when the server returns a flag URL.
        NetworkImageView countryFlag = (NetworkImageView) mView.findViewById(R.id.countryFlag);
        NetworkImageView countryFlagEdit = (NetworkImageView) mView.findViewById(R.id.countryFlagEdit);

        if (outDTO.getCountryURL() != null) {
            countryFlag.setImageUrl(outDTO.getCountryURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
            countryFlagEdit.setImageUrl(outDTO.getCountryURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        }

        TextView country = (TextView) mView.findViewById(R.id.country);
        TextView countryEdit = (TextView) mView.findViewById(R.id.countryEdit);
        // Country text and the value stored in UserService change only when the server returns a
        // country.
        if (outDTO.getCountry() != null) {
            country.setText(outDTO.getCountry());
            countryEdit.setText(outDTO.getCountry());
            userService.updateValue("country", outDTO.getCountry());
        }

        // Leaves edit mode whether or not the response carried values.
        Spinner countrySpinner = (Spinner) mView.findViewById(R.id.countrySpinner);
        countrySpinner.setVisibility(View.GONE);

        countryEdit.setVisibility(View.VISIBLE);

        Button changeCountry = (Button) mView.findViewById(R.id.changeCountry);
        changeCountry.setVisibility(View.VISIBLE);

        Button doneChangeCountry = (Button) mView.findViewById(R.id.doneChangeCountry);
        doneChangeCountry.setVisibility(View.GONE);
    }

    //read email change response
    private void readChangeEmailResponse(MyProfileChangeEmailOutDTO outDTO) {
        // Field is set and locked only when the server returns an email. With a null email the
        // field stays editable, though the buttons still swap back.
        EditText email = (EditText) mView.findViewById(R.id.email);
        if (outDTO.getEmail() != null) {
            email.setText(outDTO.getEmail());
            email.setEnabled(false);
        }

        // Buttons swap back whether or not the response carried an email.
        Button changeEmail = (Button) mView.findViewById(R.id.changeEmail);
        changeEmail.setVisibility(View.VISIBLE);

        Button doneChangeEmail = (Button) mView.findViewById(R.id.doneChangeEmail);
        doneChangeEmail.setVisibility(View.GONE);
    }

    //get all countries response
    public void readGetAllCountriesResponse(CountryAllOutDTO outDTO) {
        try {
            Spinner countrySpinner = (Spinner) mView.findViewById(R.id.countrySpinner);
            ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, outDTO.getCountries());

            // Uses the standard platform layouts for the picker and for its drop-down rows.
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(countryAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //get country flag
                    CountryGetFlagURLInDTO inDTO = new CountryGetFlagURLInDTO();
                    // Sends the selected item's text, which is the same text done later sends as
                    // the new country.
                    inDTO.setCountryName(parent.getItemAtPosition(position).toString());

                    // Task type 1 with the application context. This task shows no progress
                    // dialog, so changing the selection makes no visible delay.
                    GetFlagURLTask wst = new GetFlagURLTask(1, mContext, "Getting flag url...", inDTO);
                    wst.execute(new String[]{PropertiesUtils.getUrlsProps(mContext).getProperty("general.country.get_flag_url")});
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
        }
    }

    //get country flag response
    public void readGetFlagURLResponse(CountryGetFlagURLOutDTO outDTO) {
        // Updates only the edit-mode flag as a preview. The display flag changes only after the
        // country change response.
        try {
            NetworkImageView countryFlagEdit = (NetworkImageView) mView.findViewById(R.id.countryFlagEdit);
            countryFlagEdit.setImageUrl(outDTO.getCountryFlagURL(), VolleySingleton.getInstance(getActivity()).getImageLoader());
        } catch (Exception e) {
        }
    }

    //display error
    private void readError(ErrorDTO errorDTO) {
        // Shows the server's error message through the application context. Every task's
        // handleError comes here.
        UIHelper.displayMessage(mContext, errorDTO.getMessage());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI it was given.
         */
        public void onMyProfileFragmentInteraction(Uri uri);
    }

    //All service calls start here with the asysch standard class



    /*    START get Profile Info -> read() */
    private class GetAllInfoTask extends AbstractWebServiceTask<MyProfileGetAllInfoInDTO, MyProfileGetAllInfoOutDTO> {

        /**
         * Passes the response class so that the base task knows which type to build from the
         * reply.
         */
        public GetAllInfoTask(int taskType, Context myContext, String processMessage, MyProfileGetAllInfoInDTO inDTO) {
            super(taskType, inDTO, MyProfileGetAllInfoOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // Shows the progress dialog with the message given to the constructor.
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // The views are filled first, and the dialog is hidden after.
            readGetAllInfoResponse((MyProfileGetAllInfoOutDTO) outDTO);
            hideProgressDialog();
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // On an error the dialog is hidden as well, so it never stays open after a failed
            // call.
            readError(errorDTO);
            hideProgressDialog();
        }
    }
    /*    END get Profile Info -> read() */

    /*    START Link Facebook -> read() */
    private class FacebookLinkAccountTask extends AbstractWebServiceTask<FacebookLinkAccountInDTO, FacebookLinkAccountOutDTO> {

        /**
         * Built inside the graph callback with the hosting activity as its context.
         */
        public FacebookLinkAccountTask(int taskType, Context myContext, String processMessage, FacebookLinkAccountInDTO inDTO) {
            super(taskType, inDTO, FacebookLinkAccountOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // Shows a progress dialog while the account is linked.
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // On success the Facebook button is hidden and any new avatar is shown.
            readFacebookLinkAccountResponse((FacebookLinkAccountOutDTO) outDTO);
            hideProgressDialog();
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // Shows the server's message, and the Facebook button stays visible.
            readError(errorDTO);
            hideProgressDialog();
        }
    }
    /*    END Link Facebook -> read() */

    /*    START Change Avatar -> read() */
    private class ChangeAvatarTask extends AbstractWebServiceTask<MyProfileChangeAvatarInDTO, MyProfileChangeAvatarOutDTO> {

        /**
         * Takes the base64-style encoded avatar string inside inDTO, as built in onClick.
         */
        public ChangeAvatarTask(int taskType, Context myContext, String processMessage, MyProfileChangeAvatarInDTO inDTO) {
            super(taskType, inDTO, MyProfileChangeAvatarOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // Shows a progress dialog while the avatar uploads.
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // After a success the preview is reset to the default avatar.
            readChangeAvatarResponse((MyProfileChangeAvatarOutDTO) outDTO);
            hideProgressDialog();
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // On failure the picked preview and the done button remain, so the user can press done
            // again.
            readError(errorDTO);
            hideProgressDialog();
        }
    }
    /*    END Change Avatar -> read() */

    /*    START Change Country -> read() */
    private class ChangeCountryTask extends AbstractWebServiceTask<MyProfileChangeCountryInDTO, MyProfileChangeCountryOutDTO> {

        /**
         * Carries the country name taken from the picker selection.
         */
        public ChangeCountryTask(int taskType, Context myContext, String processMessage, MyProfileChangeCountryInDTO inDTO) {
            super(taskType, inDTO, MyProfileChangeCountryOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // Shows a progress dialog while the country change is sent.
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // After a success the fragment returns to country display mode.
            readChangeCountryResponse((MyProfileChangeCountryOutDTO) outDTO);
            hideProgressDialog();
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // On failure the picker and the done button stay visible.
            readError(errorDTO);
            hideProgressDialog();
        }
    }
    /*    END Change Country -> read() */

    /*    START Change Email -> read() */
    private class ChangeEmailTask extends AbstractWebServiceTask<MyProfileChangeEmailInDTO, MyProfileChangeEmailOutDTO> {

        /**
         * Carries the trimmed text of the email field.
         */
        public ChangeEmailTask(int taskType, Context myContext, String processMessage, MyProfileChangeEmailInDTO inDTO) {
            super(taskType, inDTO, MyProfileChangeEmailOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // Shows a progress dialog while the email change is sent.
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // After a success the fragment returns to email display mode.
            readChangeEmailResponse((MyProfileChangeEmailOutDTO) outDTO);
            hideProgressDialog();
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // On failure the field stays editable and done stays visible.
            readError(errorDTO);
            hideProgressDialog();
        }
    }
    /*    END Change Email -> read() */

    /*    START Get All Countries -> read() */
    private class GetAllCountriesTask extends AbstractWebServiceTask<AbstractInDTO, CountryAllOutDTO> {

        /**
         * Takes a plain AbstractInDTO, and onClick passes null for it.
         */
        public GetAllCountriesTask(int taskType, Context myContext, String processMessage, AbstractInDTO inDTO) {
            super(taskType, inDTO, CountryAllOutDTO.class, myContext, processMessage);
        }

        /**
         * No progress dialog, which is why neither handler below hides one.
         */
        @Override
        public void onInitActions() {
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // Fills the picker, and choosing an item then triggers flag requests.
            readGetAllCountriesResponse((CountryAllOutDTO) outDTO);
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // On failure the picker stays empty but visible.
            readError(errorDTO);
        }
    }

    /*    END Get All Countries -> read() */

    /*    START Get Country Flag URL -> read() */
    private class GetFlagURLTask extends AbstractWebServiceTask<CountryGetFlagURLInDTO, CountryGetFlagURLOutDTO> {

        /**
         * Built on each picker selection with the selected country name.
         */
        public GetFlagURLTask(int taskType, Context myContext, String processMessage, CountryGetFlagURLInDTO inDTO) {
            super(taskType, inDTO, CountryGetFlagURLOutDTO.class, myContext, processMessage);
        }

        /**
         * No progress dialog for flag lookups.
         */
        @Override
        public void onInitActions() {

        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // Updates only the edit-mode flag preview.
            readGetFlagURLResponse((CountryGetFlagURLOutDTO) outDTO);
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            // Errors come out as a message and the previous flag stays shown.
            readError(errorDTO);
        }
    }
    /*    END Get Country Flag URL -> read() */
}
