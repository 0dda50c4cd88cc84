/*
 * Shows the replies to one comment in an infinitely scrolling list and lets the user post a new
 * reply. Pages come from GetRepliesTask, and endIsNear checks the executing flag so only one
 * request runs at a time. loadMore sends the comment ID, a page size, and the date and ID of the
 * last reply loaded. readGetRepliesResponse appends the page, moves that cursor and clears the
 * flag. Posting through AddReplyTask clears the input and asks for the page after the cursor
 * rather than reloading from the start.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyvetia.photostars.adapters.RepliesListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.photo.AddReplyInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetRepliesInDTO;
import com.cyvetia.photostars.rest.dto.photo.GetRepliesOutDTO;
import com.cyvetia.photostars.rest.dto.photo.ReplySingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListView;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListener;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RepliesActivity extends AppCompatActivity implements View.OnClickListener, InfiniteScrollListener {

	/**
	 * Stays null when the intent has no commentID extra; the value is sent as it stands with every
	 * load and every new reply.
	 */
	private Long commentID;

	/**
	 * Read once in onCreate from UserService; it supplies the username and session token for new
	 * replies and the enable_ads_setting string for the banner.
	 */
	private HashMap<String, Object> userDetails;
	private UserService userService;

	private RepliesListAdapter mRepliesListAdapter;
	private InfiniteScrollListView repliesList;
	private InfiniteScrollOnScrollListener scrollListener;
	/**
	 * Paging cursor: the last reply of the most recent non-empty page, or null before the first
	 * page, which makes loadMore request the start of the list.
	 */
	private ReplySingleOutDTO lastReplyItem;

	/**
	 * True from the moment a page is requested until its reply or error is handled, so scroll
	 * events cannot start overlapping loads.
	 */
	private boolean executing = false;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.replies);

		/**
		 * Get comment ID from Intent
		 */
		if (getIntent().hasExtra("commentID")) {
			commentID = getIntent().getExtras().getLong("commentID");
		}

		userService = new UserService(this);

		/**
		 * Get user details
		 */
		userDetails = userService.getUserDetails();

		/**
		 * Submit new reply
		 */
		ImageButton submit = (ImageButton) findViewById(R.id.submit);
		submit.setOnClickListener(this);

		/**
		 * Show ad view
		 */
		UIHelper.showAdBanner(this, null,
				StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));

		// Runs after commentID is read, because setupListView triggers the first request, which
		// sends it.
		setupListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// Set search info
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The search box uses the searchable configuration of SearchUsersActivity.
		SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(new ComponentName(this,
						SearchUsersActivity.class)));
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconified(true);

		// Customize the action bar
		ActionBar actionBar = getSupportActionBar();
		// Up is shown in the action bar and handled in onOptionsItemSelected as Back.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.action_bar_opened, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		// Consumed here; the search view in the action bar handles the query itself.
		case R.id.search:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class GetRepliesTask extends
			AbstractWebServiceTask<GetRepliesInDTO, GetRepliesOutDTO> {
		public GetRepliesTask(int taskType, Context myContext,
				String processMessage, GetRepliesInDTO inDTO) {
			super(taskType, inDTO, GetRepliesOutDTO.class, myContext,
					processMessage);
		}

		@Override
		public void onInitActions() {

		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readGetRepliesResponse((GetRepliesOutDTO) outDTO);
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readGetRepliesError(errorDTO);
		}
	}

	public void setupListView() {
		repliesList = (InfiniteScrollListView) findViewById(R.id.repliesList);
		scrollListener = new InfiniteScrollOnScrollListener(this);
		repliesList.setListener(scrollListener);
		mRepliesListAdapter = new RepliesListAdapter(this);
		repliesList.setAdapter(mRepliesListAdapter);

		/**
		 * Load for the first time
		 */
		endIsNear();
	}

	@Override
	public synchronized void endIsNear() {
		// Only a call that finds executing false starts a load; a call made while a load is
		// running is dropped, not queued.
		if (!executing) {
			executing = true;
			loadMore();
		}
	}

	public void loadMore() {
		/**
		 * Prepare DTO
		 */
		GetRepliesInDTO inDTO = new GetRepliesInDTO();
		inDTO.setCommentID(commentID);
		// The page size comes from the replies.limit system property; Integer.parseInt throws if
		// it is missing or not a whole number.
		inDTO.setLimit(Integer.parseInt(PropertiesUtils.getSysProps(this)
				.getProperty("replies.limit")));

		if (lastReplyItem != null) {
			// The last reply's insertedAt is parsed with its offset and rewritten in UTC with a
			// colon before the milliseconds; for example, 14:30:05.120 at +02:00 becomes
			// 12:30:05:120.
			DateTime lastDateTime = DateTime.parse(lastReplyItem.getInsertedAt());
			inDTO.setLastDate(lastDateTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss:SSS"));
			inDTO.setLastID(lastReplyItem.getReplyID());
		}

		/**
		 * Send request to server
		 */
		GetRepliesTask wst = new GetRepliesTask(1, this, "Loading replies...",
				inDTO);
		wst.execute(new String[] { PropertiesUtils.getUrlsProps(this)
				.getProperty("photo.comments.get_replies") });
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			/**
			 * Get reply input
			 */
			EditText replyInput = (EditText) findViewById(R.id.replyInput);
			String replyText = replyInput.getText().toString().trim();
			// Input that is only whitespace is empty after trim, so it gets the prompt and no
			// request is sent.
			if (replyText.isEmpty()) {
				UIHelper.displayMessage(this, "Please write something");
			} else {
				AddReplyInDTO inDTO = new AddReplyInDTO();
				// The username and session token come from the stored login, not from the screen.
				inDTO.setUsername((String) userDetails.get("username"));
				inDTO.setSessionToken((String) userDetails.get("session_token"));
				inDTO.setCommentID(commentID);
				inDTO.setReplyText(replyText);

				AddReplyTask wst = new AddReplyTask(1, this,
						"Adding Reply...", inDTO);
				wst.execute(new String[] { PropertiesUtils.getUrlsProps(this)
						.getProperty("photo.comments.add_reply") });
			}
		}
	}

	private void readGetRepliesResponse(GetRepliesOutDTO outDTO) {
		// The page is appended with a null error message.
		repliesList.appendItems((ArrayList) outDTO.getReplies(), null);

		if (outDTO != null 
				&& outDTO.getReplies() != null 
				&& outDTO.getReplies().size() > 0) {
			// Only a non-empty page moves the cursor; after an empty page the next request repeats
			// the same date and ID.
			lastReplyItem = outDTO.getReplies().get(outDTO.getReplies().size() - 1);
		}

		// Clearing the flag lets the next endIsNear call start another page.
		executing = false;
	}

	private void readGetRepliesError(ErrorDTO errorDTO) {
		// No items and the error message are passed, so the list shows the error, and clearing
		// executing lets a later endIsNear try again.
		repliesList.appendItems(null, errorDTO.getMessage());
		executing = false;
	}

	private class AddReplyTask extends
			AbstractWebServiceTask<AddReplyInDTO, ReplySingleOutDTO> {

		public AddReplyTask(int taskType, Context myContext,
				String processMessage, AddReplyInDTO inDTO) {
			super(taskType, inDTO, ReplySingleOutDTO.class, myContext,
					processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readAddReplyResponse((ReplySingleOutDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readAddReplyError(errorDTO);
			hideProgressDialog();
		}

	}

	/**
	 * The new reply is not inserted directly: endIsNear requests the page after lastReplyItem, and
	 * only if no load is already in progress.
	 */
	private void readAddReplyResponse(ReplySingleOutDTO outDTO) {

		/**
		 * Clean text input
		 */
		((EditText) findViewById(R.id.replyInput)).setText("");

		/**
		 * Load replies
		 */
		endIsNear();
	}

	/**
	 * A failed post keeps the typed text in the input and shows the server's message.
	 */
	private void readAddReplyError(ErrorDTO errorDTO) {
		UIHelper.displayMessage(this, errorDTO.getMessage());
	}
}
