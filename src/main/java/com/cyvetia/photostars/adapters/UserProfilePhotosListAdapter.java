/*
 * Binds a user's photos to rows showing date, caption, image and like, dislike, view and comment
 * counters. One PhotoButtonsListener per row handles taps on the like, dislike and comment buttons
 * and on the image, each of which carries the photo in TAG_OBJECT. An overflow listener gets the
 * photo and user details directly. The like and dislike buttons are shown or hidden from the
 * photo's own liked and disliked flags.
 */
package com.cyvetia.photostars.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.listeners.OnPhotoOverflowMenuSelectedListener;
import com.cyvetia.photostars.listeners.PhotoButtonsListener;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class UserProfilePhotosListAdapter extends BaseAdapter implements View.OnClickListener {

    private Intent mIntent;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Held by reference and read by position; row ids are those positions.
     */
    private List<PhotoSingleOutDTO> mPhotoItems;

    public UserProfilePhotosListAdapter(Activity activity, List<PhotoSingleOutDTO> photoItems) {
        mActivity = activity;
        mPhotoItems = photoItems;
    }

    @Override
    public int getCount() {
        return mPhotoItems.size();
    }

    @Override
    public Object getItem(int location) {
        return mPhotoItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched on the first getView call and kept for later rows.
        if (mInflater == null)
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.user_profile_photos_list_item, null);

        // User details are read for each row bound and go to both the button listener and the
        // overflow listener.
        UserService userService = new UserService(mActivity);
        final HashMap<String, Object> userDetails = userService.getUserDetails();

        final PhotoSingleOutDTO item = (PhotoSingleOutDTO) getItem(position);

        TextView publishDate = (TextView) convertView.findViewById(R.id.publishDate);
        TextView caption = (TextView) convertView.findViewById(R.id.caption);
        NetworkImageView photoImage = (NetworkImageView) convertView.findViewById(R.id.photoImage);

        TextView likesNum = (TextView) convertView.findViewById(R.id.likesNum);
        TextView dislikesNum = (TextView) convertView.findViewById(R.id.dislikesNum);
        TextView viewsNum = (TextView) convertView.findViewById(R.id.viewsNum);
        TextView commentsNum = (TextView) convertView.findViewById(R.id.commentsNum);

        Button likeBtn = (Button) convertView.findViewById(R.id.likeBtn);
        Button dislikeBtn = (Button) convertView.findViewById(R.id.dislikeBtn);
        Button commentBtn = (Button) convertView.findViewById(R.id.commentBtn);

        View likeBtnBorder = convertView.findViewById(R.id.likeBtnBorder);
        View dislikeBtnBorder = convertView.findViewById(R.id.dislikeBtnBorder);

        ImageView overflow = (ImageView) convertView.findViewById(R.id.photo_overflow_menu);

        // A single listener serves all four tappable views of this row.
        PhotoButtonsListener btnListener = new PhotoButtonsListener(mActivity, userDetails);

        likeBtn.setOnClickListener(btnListener);
        likeBtn.setTag(R.id.TAG_OBJECT, item);
        // Like and dislike also carry the whole row under TAG_VIEW, which the comment button and
        // the image do not get.
        likeBtn.setTag(R.id.TAG_VIEW, convertView);

        dislikeBtn.setOnClickListener(btnListener);
        dislikeBtn.setTag(R.id.TAG_OBJECT, item);
        dislikeBtn.setTag(R.id.TAG_VIEW, convertView);

        commentBtn.setOnClickListener(btnListener);
        commentBtn.setTag(R.id.TAG_OBJECT, item);

        photoImage.setOnClickListener(btnListener);
        photoImage.setTag(R.id.TAG_OBJECT, item);

        // The overflow listener is built with the photo itself rather than reading it from a tag.
        overflow.setOnClickListener(
                new OnPhotoOverflowMenuSelectedListener(mActivity, item, userDetails));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

        // Parsed as ISO by Joda, then formatted in the device's default time zone as
        // day/month/year and 24-hour time.
        DateTime postCreationDateTime = DateTime.parse(item.getInsertedAt());

        publishDate.setText(sdf.format(postCreationDateTime.toDate()));
        caption.setText(item.getPhotoCaption());

        if (item.getPhotoURL() != null) {
            // loading post image
            photoImage.setImageUrl(item.getPhotoURL(),
                    VolleySingleton.getInstance(mActivity).getImageLoader());
        } else {
            // a reused row lets go of the photo it showed before
            photoImage.setImageUrl(null, VolleySingleton.getInstance(mActivity).getImageLoader());
        }

        // Counters use the default locale's number grouping.
        NumberFormat nf = NumberFormat.getInstance();
        likesNum.setText(nf.format(item.getLikes()));
        dislikesNum.setText(nf.format(item.getDislikes()));
        viewsNum.setText(nf.format(item.getViews()));
        commentsNum.setText(nf.format(item.getComments()));

        // Liked only hides the like button and its border; disliked only hides the dislike side;
        // neither or both flags show both. For example, isLiked true and isDisliked false hides
        // like and shows dislike. Every branch sets all four views, so a reused row keeps nothing
        // from the previous photo.
        if (item.getIsLiked() && !item.getIsDisliked()) {
            likeBtn.setVisibility(View.GONE);
            likeBtnBorder.setVisibility(View.GONE);

            dislikeBtn.setVisibility(View.VISIBLE);
            dislikeBtnBorder.setVisibility(View.VISIBLE);
        } else if (!item.getIsLiked() && item.getIsDisliked()) {
            likeBtn.setVisibility(View.VISIBLE);
            likeBtnBorder.setVisibility(View.VISIBLE);

            dislikeBtn.setVisibility(View.GONE);
            dislikeBtnBorder.setVisibility(View.GONE);
        } else {
            likeBtn.setVisibility(View.VISIBLE);
            likeBtnBorder.setVisibility(View.VISIBLE);

            dislikeBtn.setVisibility(View.VISIBLE);
            dislikeBtnBorder.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }
}
