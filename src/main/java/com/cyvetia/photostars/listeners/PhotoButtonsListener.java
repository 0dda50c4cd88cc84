/*
 * Handles clicks on the like, dislike, comment and photo controls of a photo list row, and tells
 * them apart by view ID. Each click reads the row's PhotoSingleOutDTO from the clicked view's
 * R.id.TAG_OBJECT tag and builds a PhotosInDTO holding the photo ID, username and session token.
 * Like and dislike send that request through a private web-service task that also carries the row
 * view from the R.id.TAG_VIEW tag, so a successful reply can swap the buttons and adjust the
 * counters on both the DTO and the row. Comment opens CommentsActivity, and a click on the photo
 * image records a view and opens the full-screen screen right away.
 */
package com.cyvetia.photostars.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetia.photostars.CommentsActivity;
import com.cyvetia.photostars.FullSceenImageActivity;
import com.cyvetia.photostars.R;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotosInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;

import java.text.NumberFormat;
import java.util.HashMap;

/** Listener class for buttons in photo list item. */
public class PhotoButtonsListener implements View.OnClickListener {

  /**
   * Context for the tasks, property lookup, messages and starting the comments and full-screen
   * activities.
   */
  private Activity                mActivity;
  /**
   * Must hold String values under "username" and "session_token", or the casts in onClick throw
   * ClassCastException.
   */
  private HashMap<String, Object> userDetails;

  /** Initializes mActivity with activity, sets it as the current context.
   * userDetails is initialized with the user details. */
  public PhotoButtonsListener(Activity activity, HashMap<String, Object> userDetails) {
    mActivity = activity;
    this.userDetails = userDetails;

  }

  @Override
  public void onClick(View v) {
    // The tag must hold this row's PhotoSingleOutDTO; if it is missing, item is null and the next
    // line throws NullPointerException.
    PhotoSingleOutDTO item = (PhotoSingleOutDTO) v.getTag(R.id.TAG_OBJECT);
    PhotosInDTO inDTO = new PhotosInDTO();
    inDTO.setPhotoID(item.getPhotoID());
    inDTO.setUsername((String) userDetails.get("username"));
    inDTO.setSessionToken((String) userDetails.get("session_token"));
    if (v.getId() == R.id.likeBtn) {
      // The row view comes from a second tag, so the response handler can find the row's buttons
      // and counters after the request returns.
      View view = (View) v.getTag(R.id.TAG_VIEW);
      LikeTask wst = new LikeTask(1, mActivity, "Liking...", inDTO, view, item);
      wst.execute(PropertiesUtils.getUrlsProps(mActivity).getProperty("photo.photos.like"));
    } else if (v.getId() == R.id.dislikeBtn) {
      View view = (View) v.getTag(R.id.TAG_VIEW);
      DislikeTask wst = new DislikeTask(1, mActivity, "Disliking...", inDTO, view, item);
      wst.execute(PropertiesUtils.getUrlsProps(mActivity).getProperty("photo.photos.dislike"));
    } else if (v.getId() == R.id.commentBtn) {
      Intent commentsIntent = new Intent(mActivity, CommentsActivity.class);
      // Only the photo ID is passed to the comments screen.
      commentsIntent.putExtra("photoID", item.getPhotoID());
      mActivity.startActivity(commentsIntent);
    } else if (v.getId() == R.id.photoImage) {
      // Add view to image by the user
      ViewTask wst = new ViewTask(1, mActivity, "Viewing...", inDTO);
      // This request runs without a progress dialog, and the full-screen activity starts at once
      // without waiting for its reply.
      wst.execute(PropertiesUtils.getUrlsProps(mActivity).getProperty("photo.photos.view"));

      Intent fullScreenIntent = new Intent(mActivity, FullSceenImageActivity.class);
      fullScreenIntent.putExtra("imageURL", item.getPhotoURL());
      mActivity.startActivity(fullScreenIntent);
    }
  }

  /** Updates the buttons and counters of the item after it was liked. */
  private void readLikeResponse(SimpleDTO outDTO, View itemView, PhotoSingleOutDTO item) {
    // Retrieve view's elements
    Button likeBtn = (Button) itemView.findViewById(R.id.likeBtn);
    Button dislikeBtn = (Button) itemView.findViewById(R.id.dislikeBtn);
    View likeBtnBorder = itemView.findViewById(R.id.likeBtnBorder);
    View dislikeBtnBorder = itemView.findViewById(R.id.dislikeBtnBorder);
    TextView likesNum = (TextView) itemView.findViewById(R.id.likesNum);
    TextView dislikesNum = (TextView) itemView.findViewById(R.id.dislikesNum);

    // Update buttons state
    dislikeBtn.setVisibility(View.VISIBLE);
    // Once a photo is liked, the like button and its border are hidden and the dislike pair is
    // shown, so the user can only switch to a dislike.
    dislikeBtnBorder.setVisibility(View.VISIBLE);
    likeBtn.setVisibility(View.GONE);
    likeBtnBorder.setVisibility(View.GONE);

    // Update Like and Dislike values
    item.setIsLiked(true);
    // Example: with likes 10, dislikes 3 and a prior dislike, the photo ends with likes 11,
    // dislikes 2 and isDisliked false.
    item.setLikes(item.getLikes() + 1);
    // getInstance uses the default locale, so a count of 1234 shows as "1,234" in an English
    // locale.
    NumberFormat nf = NumberFormat.getInstance();
    likesNum.setText(nf.format(item.getLikes()));

    // If disliked before
    if (item.getIsDisliked()) {
      item.setIsDisliked(false);
      // Only a prior dislike is undone, so a reply here leaves at most one of the two flags set.
      item.setDislikes(item.getDislikes() - 1);
      dislikesNum.setText(nf.format(item.getDislikes()));
    }
  }

  /** Updates the buttons and counters of the item after it was disliked. */
  private void readDislikeResponse(SimpleDTO outDTO, View itemView, PhotoSingleOutDTO item) {
    // Retrieve view's elements
    Button likeBtn = (Button) itemView.findViewById(R.id.likeBtn);
    Button dislikeBtn = (Button) itemView.findViewById(R.id.dislikeBtn);
    View likeBtnBorder = itemView.findViewById(R.id.likeBtnBorder);
    View dislikeBtnBorder = itemView.findViewById(R.id.dislikeBtnBorder);
    TextView likesNum = (TextView) itemView.findViewById(R.id.likesNum);
    TextView dislikesNum = (TextView) itemView.findViewById(R.id.dislikesNum);

    // Update buttons state
    dislikeBtn.setVisibility(View.GONE);
    // This is the mirror of the like handler, so the like pair is shown again to allow switching
    // back.
    dislikeBtnBorder.setVisibility(View.GONE);
    likeBtn.setVisibility(View.VISIBLE);
    likeBtnBorder.setVisibility(View.VISIBLE);

    // Update Like and Dislike values
    item.setIsDisliked(true);
    // Example: with dislikes 3, likes 10 and a prior like, the photo ends with dislikes 4, likes 9
    // and isLiked false.
    item.setDislikes(item.getDislikes() + 1);
    NumberFormat nf = NumberFormat.getInstance();
    dislikesNum.setText(nf.format(item.getDislikes()));

    // If liked before
    if (item.getIsLiked()) {
      item.setIsLiked(false);
      item.setLikes(item.getLikes() - 1);
      likesNum.setText(nf.format(item.getLikes()));
    }
  }

  /** Nothing to update after a view was recorded. */
  private void readViewResponse(SimpleDTO outDTO) {
  }

  /** Displays error to the user */
  private void readError(ErrorDTO errorDTO) {
    // Only shows the error; the row's buttons and counters and the DTO stay as they were.
    UIHelper.displayMessage(mActivity, errorDTO.getMessage());
  }

  private class LikeTask extends AbstractWebServiceTask<PhotosInDTO, SimpleDTO> {

    /**
     * Captured at click time, so the reply updates the row that was clicked.
     */
    private View             mItemView;
    private PhotoSingleOutDTO mItem;

    public LikeTask(int taskType, Context myContext, String processMessage, PhotosInDTO inDTO, View itemView, PhotoSingleOutDTO item) {
      super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
      mItemView = itemView;
      mItem = item;
    }

    @Override
    public void onInitActions() {
      showProgressDialog();
    }

    @Override
    public void handleResponse(AbstractOutDTO outDTO) {
      // The DTO and row are updated before the progress dialog is hidden.
      readLikeResponse((SimpleDTO) outDTO, mItemView, mItem);
      hideProgressDialog();
    }

    @Override
    public void handleError(ErrorDTO errorDTO) {
      readError(errorDTO);
      hideProgressDialog();
    }
  }

  /**
   * Same shape as LikeTask, but its reply runs the dislike update on the captured row.
   */
  private class DislikeTask extends AbstractWebServiceTask<PhotosInDTO, SimpleDTO> {

    private View             mItemView;
    private PhotoSingleOutDTO mItem;

    public DislikeTask(int taskType, Context myContext, String processMessage, PhotosInDTO inDTO, View itemView, PhotoSingleOutDTO item) {
      super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
      mItemView = itemView;
      mItem = item;
    }

    @Override
    public void onInitActions() {
      showProgressDialog();
    }

    @Override
    public void handleResponse(AbstractOutDTO outDTO) {
      readDislikeResponse((SimpleDTO) outDTO, mItemView, mItem);
      hideProgressDialog();
    }

    @Override
    public void handleError(ErrorDTO errorDTO) {
      readError(errorDTO);
      hideProgressDialog();
    }
  }

  /**
   * Runs quietly: it shows no progress dialog, a successful reply changes nothing, and only errors
   * reach the user.
   */
  private class ViewTask extends AbstractWebServiceTask<PhotosInDTO, SimpleDTO> {

    public ViewTask(int taskType, Context myContext, String processMessage, PhotosInDTO inDTO) {
      super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
    }

    @Override
    public void onInitActions() {
    }

    @Override
    public void handleResponse(AbstractOutDTO outDTO) {
      readViewResponse((SimpleDTO) outDTO);
    }

    @Override
    public void handleError(ErrorDTO errorDTO) {
      readError(errorDTO);
    }
  }
}
