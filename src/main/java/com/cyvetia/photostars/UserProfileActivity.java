/*
 * Shows one user's profile: header statistics, subscribe and unsubscribe buttons, and that user's
 * photo list. onCreate takes the profile username from the intent extra, adds the signed-in user's
 * name and session token from UserService, and runs GetAllInfoTask. Its response fills every view,
 * attaches this activity as click listener, and keeps the subscriber count and avatar URL in
 * fields for later. A button click runs SubscribeTask or UnsubscribeTask with the same three
 * values; their responses swap which button is visible and change the kept subscriber count by one
 * instead of fetching the profile again. All three tasks show a progress dialog while running and
 * send errors to readError.
 */
package com.cyvetia.photostars;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetia.photostars.adapters.UserProfilePhotosListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileGetAllInfoInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileGetAllInfoOutDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileSubscribeInDTO;
import com.cyvetia.photostars.rest.dto.user.UserProfileUnsubscribeInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener{
	
	private ListView photosList;
	/**
	 * Profile being shown; stays "Anonymous" when the launching intent has no username extra.
	 */
	private String username = "Anonymous";
	private List<PhotoSingleOutDTO> mPhotoItems;
	private UserProfilePhotosListAdapter mPhotosListAdapter;
	private UserService userService;
	private HashMap<String,Object> userDetails;
	/**
	 * Subscriber count from the last profile response, changed by one on each subscribe or
	 * unsubscribe response so the label updates without another request.
	 */
	private long userSubscribers;
	/**
	 * Set only when the profile response has an avatar URL and passed to the full-screen viewer
	 * when the picture is tapped; null until then.
	 */
	private String avatarURL;
	
	@SuppressLint("InflateParams")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        
        //Get username of profile user
        Bundle params = getIntent().getExtras();
        // The extra is checked on the intent before the bundle is read, because params is null
        // when the intent has no extras at all.
        if (getIntent().hasExtra("username")) {
        	username = params.getString("username");
        }
     
        photosList = (ListView)findViewById(R.id.photosList);
        
        userService = new UserService(this);
        userDetails = userService.getUserDetails();
        // The ads setting is stored as a string and parsed to a boolean that decides whether the
        // banner appears.
        UIHelper.showAdBanner(this, null, StringUtils.parseBoolean((String)userDetails.get("enable_ads_setting")));
        
        UserProfileGetAllInfoInDTO inDTO = new UserProfileGetAllInfoInDTO();
        inDTO.setProfileUsername(username);
        // The signed-in user's name and session token come from the stored user details; subscribe
        // and unsubscribe send the same pair along with the profile username.
        inDTO.setUsername((String)userDetails.get("username"));
        inDTO.setSessionToken((String)userDetails.get("session_token"));
    	GetAllInfoTask wst = new GetAllInfoTask(1, this,"Getting user's info...",inDTO);
		// Runs as soon as the activity is created; apart from the layout and ad banner, everything
		// on screen is filled in by this task's response.
		wst.execute(new String[]{PropertiesUtils.getUrlsProps(this).getProperty("user.profile.all_info")});
       
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.main, menu);
    	
    	SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    	SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
    	// Ties the search widget to SearchUsersActivity, so a query submitted here opens the
    	// search results screen rather than this one.
    	searchView.setSearchableInfo(
    	        searchManager.getSearchableInfo(new ComponentName(this, SearchUsersActivity.class)));
    	searchView.setSubmitButtonEnabled(true);
    	searchView.setIconified(true);
    	
        
    	//Action Bar
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.action_bar_opened, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
	        case R.id.search:
	        	return true;
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
        
    }
    
    @Override
    public void onClick(View v) {
    	
    	// Dispatches on the clicked view's ID; the two buttons and the picture get this listener
    	// only in readGetAllInfoResponse, so they do nothing before the profile has loaded.
    	if(v.getId() == R.id.unsubscribeBtn){
	    	UserProfileUnsubscribeInDTO inDTO = new UserProfileUnsubscribeInDTO();
	        inDTO.setProfileUsername(username);
	        inDTO.setUsername((String)userDetails.get("username"));
	        inDTO.setSessionToken((String)userDetails.get("session_token"));
        	UnsubscribeTask wst = new UnsubscribeTask(1, this,"Unsubscribing...",inDTO);
    		wst.execute(new String[]{PropertiesUtils.getUrlsProps(this).getProperty("user.profile.unsubscribe")});
    	} else if(v.getId() == R.id.subscribeBtn){
    		UserProfileSubscribeInDTO inDTO = new UserProfileSubscribeInDTO();
	        inDTO.setProfileUsername(username);
	        inDTO.setUsername((String)userDetails.get("username"));
	        inDTO.setSessionToken((String)userDetails.get("session_token"));
    		SubscribeTask wst = new SubscribeTask(1, this,"Subscribing...",inDTO);
    		wst.execute(new String[]{PropertiesUtils.getUrlsProps(this).getProperty("user.profile.subscribe")});
 			
    	}else if(v.getId() == R.id.profilePicture){
    		// avatarURL is still null here when the profile response had no avatar.
    		Intent fullScreenIntent = new Intent(this, FullSceenImageActivity.class);
    		fullScreenIntent.putExtra("imageURL", avatarURL);
    		startActivity(fullScreenIntent);
    	}
   }
    
    
    /**************Unsubscribe **********************/
    private class UnsubscribeTask extends AbstractWebServiceTask<UserProfileUnsubscribeInDTO,SimpleDTO> {
		public UnsubscribeTask(int taskType, Context myContext, String processMessage, UserProfileUnsubscribeInDTO inDTO){
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
        }


		@Override
		public void onInitActions() {
			// The dialog is hidden on both the response and the error path, after the handler has
			// run.
			showProgressDialog();
        }

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readUnsubscribeResponse((SimpleDTO) outDTO);
			hideProgressDialog();
        }

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
        }
	}
    /**************Do Unsubscribe**********************/
   private void readUnsubscribeResponse(SimpleDTO outDTO){
	   // Shows the server's result text, then swaps the buttons so subscribing is offered again.
	   UIHelper.displayMessage(this, outDTO.getResult());
	   
	   Button unsubscribeBtn = (Button)findViewById(R.id.unsubscribeBtn);
	   Button subscribeBtn = (Button)findViewById(R.id.subscribeBtn);
	   
		TextView userSubscribers = (TextView)findViewById(R.id.userSubscribers);
	   
	   unsubscribeBtn.setVisibility(View.GONE);
	   subscribeBtn.setVisibility(View.VISIBLE);
	   
	   // The kept count drops by one and is formatted with the default locale's grouping, e.g.
	   // 1234 becomes 1233, shown as "Subscribers: 1,233" in an English locale.
	   this.userSubscribers--;
       NumberFormat nf = NumberFormat.getInstance();
	   userSubscribers.setText("Subscribers: " + nf.format(this.userSubscribers) );
   }
   
   
   /**************Subscribe**********************/
    private class SubscribeTask extends AbstractWebServiceTask<UserProfileSubscribeInDTO,SimpleDTO> {
		public SubscribeTask(int taskType, Context myContext, String processMessage, UserProfileSubscribeInDTO inDTO){
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
        }


		@Override
		public void onInitActions() {
			showProgressDialog();
        }

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readSubscribeResponse((SimpleDTO) outDTO);
			hideProgressDialog();
        }

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
        }
	}
   /**************Do Subscribe**********************/
   private void readSubscribeResponse(SimpleDTO outDTO){
	   // Shows the server's result text, then swaps the buttons so unsubscribing is offered next.
	   UIHelper.displayMessage(this, outDTO.getResult());
	   
	   Button unsubscribeBtn = (Button)findViewById(R.id.unsubscribeBtn);
	   Button subscribeBtn = (Button)findViewById(R.id.subscribeBtn);
	   
		TextView userSubscribers = (TextView)findViewById(R.id.userSubscribers);
	   
	   unsubscribeBtn.setVisibility(View.VISIBLE);
	   subscribeBtn.setVisibility(View.GONE);
	   
	   // Mirror of the unsubscribe case: 999 becomes 1000, shown as "Subscribers: 1,000" in an
	   // English locale.
	   this.userSubscribers++;
       NumberFormat nf = NumberFormat.getInstance();
	   userSubscribers.setText("Subscribers: " + nf.format(this.userSubscribers) );
   }
   
   /**************Get All Info**********************/
	private class GetAllInfoTask extends AbstractWebServiceTask<UserProfileGetAllInfoInDTO,UserProfileGetAllInfoOutDTO> {
		public GetAllInfoTask(int taskType, Context myContext, String processMessage, UserProfileGetAllInfoInDTO inDTO){
			super(taskType, inDTO, UserProfileGetAllInfoOutDTO.class, myContext, processMessage);
        }


		@Override
		public void onInitActions() {
			showProgressDialog();
        }

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readGetAllInfoResponse((UserProfileGetAllInfoOutDTO) outDTO);
			hideProgressDialog();
        }

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
        }
	}
   /**************Read response of get All Info**********************/
    private void readGetAllInfoResponse(UserProfileGetAllInfoOutDTO outDTO){
    	// The photo list from the response goes straight into a new adapter, which replaces any
    	// adapter set before.
    	mPhotoItems = outDTO.getPhotos();
	   
	   //Create and set adapter for photo list
		mPhotosListAdapter = new UserProfilePhotosListAdapter(this,mPhotoItems);
		photosList.setAdapter(mPhotosListAdapter);
		
        //Find user profile items
        NetworkImageView profilePicture = (NetworkImageView)findViewById(R.id.profilePicture);
        TextView profileName = (TextView)findViewById(R.id.profileName);
        TextView country = (TextView)findViewById(R.id.country);
        NetworkImageView countryFlag = (NetworkImageView)findViewById(R.id.countryFlag);
        TextView userPhotoCount = (TextView)findViewById(R.id.userPhotoCount);
        TextView userSubscribers = (TextView)findViewById(R.id.userSubscribers);
        TextView userSubscriptions = (TextView)findViewById(R.id.userSubscriptions);
        TextView starsNum = (TextView)findViewById(R.id.starsNum);
        TextView internationalStarsRank = (TextView)findViewById(R.id.internationalStarsRank);
        TextView localStarsRank = (TextView)findViewById(R.id.localStarsRank);
        TextView internationalSubscribersRank = (TextView)findViewById(R.id.internationalSubscribersRank);
        TextView localSubscribersRank = (TextView)findViewById(R.id.localSubscribersRank);
        Button unsubscribeBtn = (Button)findViewById(R.id.unsubscribeBtn);
        Button subscribeBtn = (Button)findViewById(R.id.subscribeBtn);

        // Listeners are attached here rather than in onCreate, so clicks are handled only once the
        // profile data they rely on has arrived.
        unsubscribeBtn.setOnClickListener(this);
        subscribeBtn.setOnClickListener(this);
        profilePicture.setOnClickListener(this);

        
        
        // Exactly one of the two buttons is visible, chosen by the response's subscription flag;
        // the subscribe and unsubscribe handlers keep that rule when they swap them.
        if(outDTO.getSubscriptionExists()){
        	unsubscribeBtn.setVisibility(View.VISIBLE);
        	subscribeBtn.setVisibility(View.GONE);
        }else{
        	unsubscribeBtn.setVisibility(View.GONE);
        	subscribeBtn.setVisibility(View.VISIBLE);
        }
        
        //Set out dto values
        if(outDTO.getAvatarURL()!=null){
        	this.avatarURL = outDTO.getAvatarURL();
        	profilePicture.setImageUrl(outDTO.getAvatarURL(), VolleySingleton.getInstance(this).getImageLoader());
        }
        profileName.setText(outDTO.getUsername());
        country.setText(outDTO.getCountry());
        // The flag image is loaded only when the response has a URL for it.
        if(outDTO.getCountryFlagURL()!=null)
        	countryFlag.setImageUrl(outDTO.getCountryFlagURL(), VolleySingleton.getInstance(this).getImageLoader());
        // Shown as active slots over all slots, e.g. 3 and 5 give "Photos: 3/5".
        userPhotoCount.setText("Photos: " + outDTO.getActiveSlots() + "/" + outDTO.getAllSlots());
        // Kept for the subscribe and unsubscribe handlers, which change it by one and rewrite the
        // label.
        this.userSubscribers = outDTO.getSubscribers();
        // One NumberFormat for the default locale formats every count and rank below, e.g. a rank
        // of 12345 shows as "Global: 12,345" in an English locale.
        NumberFormat nf = NumberFormat.getInstance();
        userSubscribers.setText("Subscribers: " + nf.format(outDTO.getSubscribers()) );
        userSubscriptions.setText("Subscriptions: " + nf.format(outDTO.getSubscriptions()) );
        starsNum.setText(nf.format(outDTO.getStars()));
        internationalStarsRank.setText("Global: " + nf.format(outDTO.getStarsInternationalRank()) );
        localStarsRank.setText("Local: " + nf.format(outDTO.getStarsLocalRank()) );
        internationalSubscribersRank.setText("Global: " + nf.format(outDTO.getSubscribersInternationalRank()) );
        localSubscribersRank.setText("Local: " + nf.format(outDTO.getSubscribersLocalRank()) );
      
   }
   
   
   /**************Read error**********************/
   private void readError(ErrorDTO errorDTO){
	   // Shared by all three tasks; it only shows the message and leaves buttons, counts and lists
	   // unchanged.
	   UIHelper.displayMessage(this, errorDTO.getMessage());
   }
}
