/*
 * Shows one photo's comments in an infinite-scroll list and lets the signed-in user post new ones.
 * The photo ID comes from the launching intent, and the username and session token come from the
 * stored user details. Paging runs endIsNear, then loadMore, then a GetCommentsTask, whose
 * response or error callback appends to the list and clears the executing flag, so only one page
 * request is pending at a time. Posting runs an AddCommentTask; on success it clears the input and
 * asks for the next page through the same guarded path.
 */
package com.cyvetia.photostars;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyvetia.photostars.adapters.CommentsListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.photo.AddCommentInDTO;
import com.cyvetia.photostars.rest.dto.photo.CommentSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.GetCommentsInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetCommentsOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListView;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListener;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CommentsActivity extends AppCompatActivity implements OnClickListener, InfiniteScrollListener {

	/**
	 * Map from UserService, read for "username", "session_token" and "enable_ads_setting"; each
	 * value is cast to String.
	 */
	private HashMap<String, Object> userDetails;
	/**
	 * Stays null when the intent has no "photoID" extra, and is then sent as null in both request
	 * types.
	 */
	private Long photoID;
	/**
	 * Paging cursor: the last comment of the most recent non-empty page, whose timestamp and ID go
	 * into the next request. It is null until the first page arrives, so the first request carries
	 * no cursor.
	 */
	private CommentSingleOutDTO lastCommentItem;
	private InfiniteScrollOnScrollListener scrollListener;
	private InfiniteScrollListView commentsList;
	private CommentsListAdapter mCommentsListAdapter;
	private UserService userService;

	/**
	 * True while a page request is pending. Only endIsNear sets it, and only the two get-comments
	 * read methods clear it, so a scroll event that arrives mid-request is dropped.
	 */
	private boolean executing = false;

	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);

		if (getIntent().hasExtra("photoID")) {
		       photoID = getIntent().getExtras().getLong("photoID");
		}
		
		userService = new UserService(this);
    	
    	userDetails = userService.getUserDetails();

		ImageButton submit = (ImageButton)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		// The ad banner is enabled when the stored "enable_ads_setting" string parses as true.
		UIHelper.showAdBanner(this, null, StringUtils.parseBoolean((String)userDetails.get("enable_ads_setting")));
		
		// Must run after photoID is read, because it requests the first page immediately.
		setupListView();
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);

	    // The search field hands its queries to SearchUsersActivity.
	    SearchManager searchManager =
	           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView =
	            (SearchView) menu.findItem(R.id.search).getActionView();
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(new ComponentName(this, SearchUsersActivity.class)));
	    searchView.setSubmitButtonEnabled(true);
	    searchView.setIconified(true);
	           
	    // Hides the title and home icon and shows a custom layout on a tinted bar instead, keeping
	    // only the up arrow.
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
        switch (item.getItemId()) {
        case android.R.id.home:
        	// app icon in action bar clicked; go back
        	onBackPressed();
            return true;
        // Consumed here so the superclass does no further handling for the search item.
        case R.id.search:
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	
	/**
	 * Gives the list a scroll listener that holds this activity as its InfiniteScrollListener. It
	 * then requests the first page at once, so comments load before any scrolling.
	 */
	public void setupListView(){
		commentsList = (InfiniteScrollListView) findViewById( R.id.commentsList );
        scrollListener = new InfiniteScrollOnScrollListener( this );
        commentsList.setListener( scrollListener );
        mCommentsListAdapter = new CommentsListAdapter( this );
        commentsList.setAdapter( mCommentsListAdapter );
        endIsNear();
	}


	@Override
	public synchronized void endIsNear() {
		if(!executing){
			executing = true;
		} else {
			return;
		}
		
		loadMore();
	}
	
	
	public void loadMore(){
		GetCommentsInDTO inDTO = new GetCommentsInDTO();
		inDTO.setPhotoID(photoID);
		// Page size comes from the "comments.limit" system property; a missing or non-numeric
		// value makes parseInt throw.
		inDTO.setLimit(Integer.parseInt(PropertiesUtils.getSysProps(this).getProperty("comments.limit")));
		
		if(lastCommentItem != null){
			// The stored timestamp is parsed, shifted to UTC and reformatted. For example, a time
			// stamped at +02:00 is sent two hours earlier on the clock, with milliseconds after a
			// colon rather than a dot.
			DateTime lastDateTime = DateTime.parse(lastCommentItem.getInsertedAt());
			inDTO.setLastDate(lastDateTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss:SSS"));
			// The ID is sent alongside the date as a second cursor field.
			inDTO.setLastID(lastCommentItem.getCommentID());
		}
		
		// This task's onInitActions is empty, so paging shows no progress dialog, unlike posting.
		GetCommentsTask wst = new GetCommentsTask(1, this, "Loading comments...", inDTO);
		wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("photo.comments.get_comments") });
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submit) {
			EditText commentInput = (EditText) findViewById(R.id.commentInput);
			// Trimmed, so input made only of spaces counts as empty and is rejected without a
			// request.
			String commentText = commentInput.getText().toString().trim();
			
			if(commentText.isEmpty()){
				UIHelper.displayMessage(this, "Please write something");
			} else {
				AddCommentInDTO inDTO = new AddCommentInDTO();
				inDTO.setUsername((String)userDetails.get("username"));
				inDTO.setSessionToken((String)userDetails.get("session_token"));
				inDTO.setPhotoID(photoID);
				inDTO.setCommentText(commentText);
				
				AddCommentTask wst = new AddCommentTask(1, this, "Adding Comment...", inDTO);
				wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("photo.comments.add_comment") });
			}
		}
	}

	
	
	// ************************ BEGIN TASK ACTIONS ****************************
	
	private class GetCommentsTask extends AbstractWebServiceTask<GetCommentsInDTO, GetCommentsOutDTO> {

		public GetCommentsTask(int taskType, Context myContext, String processMessage, GetCommentsInDTO inDTO) {
			super(taskType, inDTO, GetCommentsOutDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readGetCommentsResponse((GetCommentsOutDTO)outDTO);
		}


		@Override
		public void handleError(ErrorDTO errorDTO) {
			readGetCommentsError(errorDTO);
		}
		
	}
	
	
	private class AddCommentTask extends AbstractWebServiceTask<AddCommentInDTO, CommentSingleOutDTO> {

		public AddCommentTask(int taskType, Context myContext, String processMessage, AddCommentInDTO inDTO) {
			super(taskType, inDTO, CommentSingleOutDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			// The progress dialog is shown before the request and hidden after the read method
			// runs, whichever way it ends.
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readAddCommentResponse((CommentSingleOutDTO)outDTO);
			hideProgressDialog();
		}


		@Override
		public void handleError(ErrorDTO errorDTO) {
			readAddCommentError(errorDTO);
			hideProgressDialog();
		}
		
	}
	
	
	// ************************* END TASK ACTIONS ***************************
	
	// **************************** BEGIN READ ACTIONS *******************************
	
	private void readGetCommentsResponse(GetCommentsOutDTO outDTO){
		commentsList.appendItems((ArrayList)outDTO.getComments(), null);
        // The cursor advances only on a non-empty page, so an empty page leaves the next request
        // identical to this one.
        if(outDTO != null && outDTO.getComments() != null &&  outDTO.getComments().size() > 0){
        	lastCommentItem = outDTO.getComments().get(outDTO.getComments().size() - 1);
        }
		
        // Cleared last, after the list and cursor are updated, so the next scroll builds its
        // request from the new cursor.
        executing = false;
	}
	
	
	private void readGetCommentsError(ErrorDTO errorDTO){
		// A null item list plus the message lets the list show the error. Because the cursor is
		// unchanged, a later scroll retries the same page.
		commentsList.appendItems(null, errorDTO.getMessage());
		
		executing = false;
	}
	
	
	private void readAddCommentResponse(CommentSingleOutDTO outDTO){
		EditText commentInput = (EditText) findViewById(R.id.commentInput);
		// Clears the input only after the server accepted the comment.
		commentInput.setText("");
		
		// Requests the page after the current cursor so the list can pick up newer comments. If a
		// page load is already running, this call is dropped.
		endIsNear();
		
	}
	
	
	private void readAddCommentError(ErrorDTO errorDTO){
		// The typed text stays in the field, so it can be sent again.
		UIHelper.displayMessage(this, errorDTO.getMessage());
	}
	
	// **************************** END READ ACTIONS *******************************
	
	
}
