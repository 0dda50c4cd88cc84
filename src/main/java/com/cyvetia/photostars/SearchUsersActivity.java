/*
 * Shows users whose names match a search query and loads further pages as the list is scrolled.
 * onCreate reads the query from an ACTION_SEARCH intent and loads the stored user details.
 * setupListView then wires the list, adapter, scroll listener and row click handler, and asks for
 * the first page through endIsNear. Each page is fetched by loadMore through a SearchUsersTask,
 * whose response or error handler appends to the list and clears the executing flag, so endIsNear
 * starts a new request only when no earlier one is pending. Paging uses the ID of the last user
 * received as a cursor, and tapping a row opens that user's profile.
 */
package com.cyvetia.photostars;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetia.photostars.adapters.SearchUsersListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersInDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersOutDTO;
import com.cyvetia.photostars.rest.dto.general.SearchUsersSingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListView;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListener;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchUsersActivity extends AppCompatActivity implements InfiniteScrollListener {
	
	/**
	 * Query from the search intent; it stays null when the activity was started without
	 * ACTION_SEARCH, and it is sent as the username filter on every page request.
	 */
	private String searchString;
	private InfiniteScrollListView searchUsersList;
    private InfiniteScrollOnScrollListener scrollListener;
    private SearchUsersListAdapter mSearchUsersListAdapter;
	/**
	 * Last user of the most recent non-empty page; its ID is the paging cursor for the next
	 * request, and null means the next request is sent without a last ID.
	 */
	private SearchUsersSingleOutDTO lastSearchUsersItem;
	private HashMap<String,Object> userDetails;
	private UserService userService;
	
	
	/**
	 * Set by endIsNear before a request and cleared only in the response or error handler, so
	 * scroll callbacks that arrive mid-request do not start a second one.
	 */
	private boolean executing = false;
       
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_users);
 
        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        // Only a search action carries a query; any other launch leaves searchString null.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	searchString = intent.getStringExtra(SearchManager.QUERY);
        }
        userService = new UserService(this);
        userDetails = userService.getUserDetails();
        // The ads setting is read as a string from the stored user details and parsed to a
        // boolean, which decides whether the banner is shown.
        UIHelper.showAdBanner(this, null, StringUtils.parseBoolean((String)userDetails.get("enable_ads_setting")));
        // Must come after searchString is set, because setupListView requests the first page at
        // once.
        setupListView();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.main, menu);
    	
    	SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    	SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
    	// Ties the search widget to this activity, so a query submitted from here is delivered to
    	// SearchUsersActivity as an ACTION_SEARCH intent.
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
	        // Consumed here so the search item does nothing beyond showing its action view.
	        case R.id.search:
	        	return true;
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
        
    }
    
  //Functionality for listview
    public void setupListView(){
		
		searchUsersList = (InfiniteScrollListView) findViewById(R.id.searchUsersList);
		// The scroll listener calls back into this activity through the InfiniteScrollListener
		// interface, whose endIsNear loads the next page.
		scrollListener = new InfiniteScrollOnScrollListener(this);
		searchUsersList.setListener(scrollListener);
		
		
		//Set adapter
		mSearchUsersListAdapter = new SearchUsersListAdapter(this);
		searchUsersList.setAdapter(mSearchUsersListAdapter);
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
	        	// Walks a fixed row layout: the container's first child, its first child's second
	        	// child, then that child's first child, which is taken as the username TextView; a
	        	// change to the row layout must keep this path or these casts fail.
	        	LinearLayout linearLayoutParent = (LinearLayout) container;
	        	LinearLayout user_result = (LinearLayout) linearLayoutParent.getChildAt(0);
	        	LinearLayout userInfo = (LinearLayout) ((LinearLayout)user_result.getChildAt(0)).getChildAt(1);
	        	TextView userUsername = (TextView) userInfo.getChildAt(0);
	        	
	        	openUserProfile(userUsername.getText().toString());
	       }
	      };
		searchUsersList.setOnItemClickListener(itemClickListener);
		
		//Load the first results
		endIsNear();
	}
    
    /**************Open user profile**********************/
    public void openUserProfile(String username){
    	Intent mIntent = new Intent(this, UserProfileActivity.class);
    	mIntent.putExtra("username", username);
    	startActivity(mIntent);
    }

// *************Functions to load more users (using scrolling)****************
	@Override
	public synchronized void endIsNear() {	
		// The method is synchronized so that two near-simultaneous calls cannot both see the flag
		// clear and both start a request.
		if(!executing){
			executing = true;
			loadMore();
		}
	}

	public void loadMore(){
        SearchUsersInDTO inDTO = new SearchUsersInDTO();
        inDTO.setUsername(searchString);
        // Page size comes from the system properties as text; a missing or non-numeric value makes
        // parseInt throw.
        inDTO.setLimit(Integer.parseInt(PropertiesUtils.getSysProps(this).getProperty("search.users.limit")));
        // The first request carries no last ID; later ones pass the ID of the last user received
        // so the next page follows on from it.
        if (lastSearchUsersItem!=null)
              inDTO.setLastID(lastSearchUsersItem.getUserID());
       
    	SearchUsersTask wst = new SearchUsersTask(1, this,"Searching Users...",inDTO);
		// The endpoint is looked up by key in the URL properties and passed as the task's only
		// argument.
		wst.execute(new String[]{PropertiesUtils.getUrlsProps(this).getProperty("general.search.users")});
   	}

	private class SearchUsersTask extends AbstractWebServiceTask<SearchUsersInDTO,SearchUsersOutDTO> {
		public SearchUsersTask(int taskType, Context myContext, String processMessage, SearchUsersInDTO inDTO){
			super(taskType, inDTO, SearchUsersOutDTO.class, myContext, processMessage);
       }


		/**
		 * Left empty, so page loads show no progress dialog, unlike the profile screen's tasks.
		 */
		@Override
		public void onInitActions() {

       }

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readSearchUsersResponse((SearchUsersOutDTO) outDTO);
       }

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readSearchUsersError(errorDTO);
       }
	}
	/**************Read response of search users**********************/
   private void readSearchUsersResponse(SearchUsersOutDTO outDTO){
		searchUsersList.appendItems((ArrayList)outDTO.getUsers(),null);

       // An empty or null user list leaves lastSearchUsersItem as it was, so the cursor only moves
       // forward on a non-empty page.
       if(outDTO!=null && outDTO.getUsers()!=null && outDTO.getUsers().size()>0)
    	   lastSearchUsersItem = outDTO.getUsers().get(outDTO.getUsers().size()-1);
       
		// Cleared after the items are appended and the cursor updated, so the next
		// scroll-triggered request uses the new cursor.
		executing =false;
      
   }
   /**************Read error of search users**********************/
   private void readSearchUsersError(ErrorDTO errorDTO){
		// Errors are shown through the list with a null item list, and the flag is cleared so a
		// later scroll can request again.
		searchUsersList.appendItems(null, errorDTO.getMessage());
	   executing = false;
   }
	
}
