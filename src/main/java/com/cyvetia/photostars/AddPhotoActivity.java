/*
 * Lets the user add a photo to a slot, replace the photo in a slot, or edit the caption of an
 * existing photo, then sends the request to the web service. Launch extras set the mode, the slot
 * and the photo being edited, and onCreate shapes the screen to fit. The upload button opens a
 * picker with request code 1. onActivityResult decodes the chosen image into selectedPhotoBitmap
 * and shows a preview. Send builds one of three DTOs from the stored user details and runs the
 * matching inner task. A successful response returns to MainActivity, while an error keeps the
 * screen open.
 */
package com.cyvetia.photostars;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.BitmapHelper;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.photo.AddPhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.ChangePhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.EditPhotoInDTO;
import com.cyvetia.photostars.rest.dto.photo.EditPhotoOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.util.HashMap;

public class AddPhotoActivity extends AppCompatActivity implements View.OnClickListener {
 
    /**
     * Read from the "photoItem" extra and used only in edit mode; if it is null there, Send does
     * nothing.
     */
    private PhotoSingleOutDTO photoItem;
	private HashMap<String, Object> userDetails;
	private UserService userService;
	/**
	 * Both are set in onActivityResult: the bitmap is what gets encoded and uploaded, and the path
	 * is used only to correct its orientation.
	 */
	private String selectedPhotoPath = null;
	private Bitmap selectedPhotoBitmap = null;
	
	/**
	 * Sent with add and change requests; stays 1 when the launching intent has no "slotNo" extra.
	 */
	private Integer slotNo = 1;
	
	/**
	 * Together these pick the request in onClick: isEdit is checked first and wins over isChange,
	 * and when both are false a new photo is added.
	 */
	private Boolean isChange = false;
	private Boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photo);
		
		if(getIntent().hasExtra("slotNo")){
			slotNo = getIntent().getExtras().getInt("slotNo");
		}
		
		if(getIntent().hasExtra("isChange")){
			isChange = getIntent().getExtras().getBoolean("isChange");
		}
		
		if(getIntent().hasExtra("isEdit")){
			isEdit = getIntent().getExtras().getBoolean("isEdit");
		}
		
		if(getIntent().hasExtra("photoItem")){
			photoItem = (PhotoSingleOutDTO) getIntent().getExtras().get("photoItem");
		}
		
		userService = new UserService(this);
		userDetails = userService.getUserDetails();
		// The ads flag is stored as a string in the user details, so it is parsed before deciding
		// on the banner.
		UIHelper.showAdBanner(this, null, StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));
		
		ImageButton upload =(ImageButton) findViewById(R.id.upload);
		ImageButton cancel =(ImageButton) findViewById(R.id.cancel);
		ImageButton send =(ImageButton) findViewById(R.id.send);
		
		upload.setOnClickListener(this);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		
		// Edit mode shows the server copy of the photo and its caption in place of the picker and
		// local preview; the other modes hide the network image so only the local preview shows.
		if(isEdit){
			upload.setVisibility(View.GONE);
			ImageView photoPreview =(ImageView) findViewById(R.id.photoPreview);
			photoPreview.setVisibility(View.GONE);
			if(photoItem != null){
				NetworkImageView photo =(NetworkImageView) findViewById(R.id.photoItem);
				photo.setImageUrl(photoItem.getPhotoURL(), VolleySingleton.getInstance(this).getImageLoader());
				EditText caption =(EditText) findViewById(R.id.caption);
				caption.setText(photoItem.getPhotoCaption());
			}
		} else {
			NetworkImageView photo =(NetworkImageView) findViewById(R.id.photoItem);
			photo.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Searches submitted from this view are routed to SearchUsersActivity rather than to this
		// screen.
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Searches are handled by SearchUsersActivity
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchUsersActivity.class)));
	    searchView.setSubmitButtonEnabled(true); 
	    searchView.setIconified(true);
		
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
	    	// The up arrow behaves like back; the search item returns true because its action view
	    	// handles input itself.
	    	case android.R.id.home:
	            onBackPressed();
	            return true;
	        case R.id.search:
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (resultCode == RESULT_OK) {  
			// Only code 1, the one the upload button uses, is handled; other results are ignored.
			if (requestCode == 1) {  
				Uri selectedImageUri = data.getData();
				// Recycle old bitmap if NOT NULL, and take it off the preview
				if(selectedPhotoBitmap != null){
					// The old bitmap is freed before a new one is decoded, so two full images are
					// never held at once, and the preview is cleared so it no longer points at a
					// recycled bitmap.
					selectedPhotoBitmap.recycle();
					selectedPhotoBitmap = null;
					((ImageView) findViewById(R.id.photoPreview)).setImageDrawable(null);
				}
				
				// MEDIA GALLERY  
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					selectedPhotoPath = BitmapHelper.getImagePath(selectedImageUri, getContentResolver());
					selectedPhotoBitmap = BitmapHelper.decodeSampledBitmapFromResource(selectedPhotoPath, 4);
				} else {     // KITKAT FIX
					selectedPhotoPath = BitmapHelper.getImagePathForKitKat(selectedImageUri, getContentResolver());
					try {
						ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
						selectedPhotoBitmap = BitmapHelper.decodeSampledBitmapFromFileDescriptor(parcelFileDescriptor.getFileDescriptor(), 4);
						parcelFileDescriptor.close();
					} catch (IOException e) {
						// On failure the bitmap stays null because it was cleared above, so the
						// check below tells the user.
						e.printStackTrace();
					}
				}
				
				// A null bitmap leaves nothing in the preview, and a later Send will ask for a
				// photo.
				if(selectedPhotoBitmap == null){
					UIHelper.displayMessage(this, "Oops something is wrong with this photo. Maybe it's too big. Try another one.");
				} else {
					// Fix Orientation 
					selectedPhotoBitmap = BitmapHelper.fixOrientation(selectedPhotoPath, selectedPhotoBitmap);
					ImageView photo =(ImageView) findViewById(R.id.photoPreview);
					photo.setImageBitmap(selectedPhotoBitmap);
				}
			}
		}
	}
	
	@Override public void onClick(View v) {
		if(v.getId() == R.id.upload){
			Intent mIntent = new Intent();
            mIntent.setType("image/*");
            mIntent.setAction("android.intent.action.GET_CONTENT");
            // Request code 1 must match the check in onActivityResult or the pick is ignored.
            startActivityForResult(Intent.createChooser(mIntent,"Select Picture"), 
            		1);
		} else if(v.getId() == R.id.cancel){
			finish();
		} else if(v.getId() == R.id.send){
			EditText caption =(EditText) findViewById(R.id.caption);
			// The caption is trimmed but not checked, so an empty caption is sent as is.
			String photoCaption = caption.getText().toString().trim();
			// Editing needs no new image: only the photo ID and the new caption are sent.
			if(isEdit){
				if(photoItem != null){
					EditPhotoInDTO inDTO = new EditPhotoInDTO();
					inDTO.setUsername((String)userDetails.get("username"));
					inDTO.setSessionToken((String)userDetails.get("session_token"));
					inDTO.setPhotoID(photoItem.getPhotoID());
					inDTO.setNewCaption(photoCaption);
					EditPhotoTask wst = new EditPhotoTask(1, this, "Editing Photo...", inDTO);
					wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("user.myphotos.slots.edit_photo") });
				}
			} else {
				if(selectedPhotoBitmap == null){
					UIHelper.displayMessage(this, "Please select a photo");
				} else {
					// The encoded string goes into the request; a null result is reported to the
					// user as an oversized photo.
					String photo = BitmapHelper.encodeBitmap(selectedPhotoBitmap);
					if(photo == null){
						UIHelper.displayMessage(this, "Oops something is wrong with this photo. Maybe it's too big. Try another one.");
					} else {
						// Change and add carry the same fields and differ only in the DTO class,
						// the task and the URL key.
						if(isChange){
							ChangePhotoInDTO inDTO = new ChangePhotoInDTO();
							inDTO.setUsername((String)userDetails.get("username"));
							inDTO.setSessionToken((String)userDetails.get("session_token"));
							inDTO.setSlotNo(slotNo);
							inDTO.setPhotoCaption(photoCaption);
							inDTO.setPhoto(photo);
							ChangePhotoTask wst = new ChangePhotoTask(1, this, "Changing Photo...", inDTO);
							wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("user.myphotos.slots.change_photo") });
						} else {
							AddPhotoInDTO inDTO = new AddPhotoInDTO();
							inDTO.setUsername((String)userDetails.get("username"));
							inDTO.setSessionToken((String)userDetails.get("session_token"));
							inDTO.setSlotNo(slotNo);
							inDTO.setPhotoCaption(photoCaption);
							inDTO.setPhoto(photo);
							AddPhotoTask wst = new AddPhotoTask(1, this, "Adding Photo...", inDTO);
							wst.execute(new String[] { PropertiesUtils.getUrlsProps(this).getProperty("user.myphotos.slots.add_photo") });
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * The "number" extra of 2 is passed to MainActivity, and finish removes this screen so back
	 * does not return to it.
	 */
	private void goToMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("number", 2);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Each success handler shows the server's result text and leaves the screen, while readError
	 * only shows the message so the user can try again.
	 */
	private void readAddPhotoResponse(SimpleDTO outDTO) {
		UIHelper.displayMessage(this, outDTO.getResult());
		goToMainActivity();
	}
	
	private void readChangePhotoResponse(SimpleDTO outDTO) {
		UIHelper.displayMessage(this, outDTO.getResult());
		goToMainActivity();
	}
	
	private void readEditPhotoResponse(EditPhotoOutDTO outDTO) {
		UIHelper.displayMessage(this, outDTO.getResult());
		goToMainActivity();
	}
	
	private void readError(ErrorDTO errorDTO) {
		UIHelper.displayMessage(this, errorDTO.getMessage());
	}
	
	/**
	 * Each task hands its response class to the base task and shows a progress dialog when it
	 * starts. handleResponse casts the response to that class, and the dialog is hidden after the
	 * handler runs on both success and error.
	 */
	private class EditPhotoTask extends AbstractWebServiceTask<EditPhotoInDTO, EditPhotoOutDTO>{
		
		public EditPhotoTask(int taskType, Context myContext, String processMessage, EditPhotoInDTO inDTO) {
			super(taskType, inDTO, EditPhotoOutDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readEditPhotoResponse((EditPhotoOutDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}
	}

	private class ChangePhotoTask extends AbstractWebServiceTask<ChangePhotoInDTO, SimpleDTO>{
		
		public ChangePhotoTask(int taskType, Context myContext, String processMessage, ChangePhotoInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readChangePhotoResponse((SimpleDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}

	}
	
	private class AddPhotoTask extends AbstractWebServiceTask<AddPhotoInDTO, SimpleDTO>{
		
		public AddPhotoTask(int taskType, Context myContext, String processMessage, AddPhotoInDTO inDTO) {
			super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
		}

		@Override
		public void onInitActions() {
			showProgressDialog();
		}

		@Override
		public void handleResponse(AbstractOutDTO outDTO) {
			readAddPhotoResponse((SimpleDTO) outDTO);
			hideProgressDialog();
		}

		@Override
		public void handleError(ErrorDTO errorDTO) {
			readError(errorDTO);
			hideProgressDialog();
		}

	}

}
