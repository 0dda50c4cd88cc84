/*
 * Builds one feed row per photo post and splits the taps on it across three listeners. Every row
 * shows the owner's avatar and name. When a photo is attached, the row also shows its publish
 * time, caption, image, like, dislike, view and comment counts, and the action buttons. The
 * adapter's own onClick handles only the avatar and username, opening the owner's profile. A
 * PhotoButtonsListener built per row handles like, dislike, comment and taps on the image, and an
 * OnPhotoOverflowMenuSelectedListener handles the overflow menu. These listeners get the row's
 * data from view tags set here: R.id.TAG_OBJECT holds the item and R.id.TAG_VIEW holds the row.
 */
package com.cyvetia.photostars.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.UserProfileActivity;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.listeners.OnPhotoOverflowMenuSelectedListener;
import com.cyvetia.photostars.listeners.PhotoButtonsListener;
import com.cyvetia.photostars.rest.dto.photo.PhotoFeedSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollAdapter;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class PhotoFeedsListAdapter extends InfiniteScrollAdapter<PhotoFeedSingleOutDTO> implements View.OnClickListener {

    public PhotoFeedsListAdapter(Activity mActivity) {
        super(mActivity);
    }

    public PhotoFeedsListAdapter(Activity mActivity, List<PhotoFeedSingleOutDTO> mPhotoFeedsItems) {
        super(mActivity, mPhotoFeedsItems);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getRealView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused.
        View v = inflater.inflate(R.layout.photo_feed_list_item, null);

        // The user details are read anew for every row through a new UserService. The same map is
        // handed to both per-row listeners.
        HashMap<String, Object> userDetails = new UserService(mActivity).getUserDetails();

        PhotoFeedSingleOutDTO item = (PhotoFeedSingleOutDTO) getItem(position);

        NetworkImageView ownerAvatar = (NetworkImageView) v.findViewById(R.id.ownerAvatar);
        TextView ownerUsername = (TextView) v.findViewById(R.id.ownerUsername);
        TextView publishDate = (TextView) v.findViewById(R.id.publishDate);
        TextView caption = (TextView) v.findViewById(R.id.caption);
        NetworkImageView photoImage = (NetworkImageView) v.findViewById(R.id.photoImage);
        TextView likesNum = (TextView) v.findViewById(R.id.likesNum);
        TextView dislikesNum = (TextView) v.findViewById(R.id.dislikesNum);
        TextView viewsNum = (TextView) v.findViewById(R.id.viewsNum);
        TextView commentsNum = (TextView) v.findViewById(R.id.commentsNum);
        Button likeBtn = (Button) v.findViewById(R.id.likeBtn);
        Button dislikeBtn = (Button) v.findViewById(R.id.dislikeBtn);
        Button commentBtn = (Button) v.findViewById(R.id.commentBtn);
        View likeBtnBorder = v.findViewById(R.id.likeBtnBorder);
        View dislikeBtnBorder = v.findViewById(R.id.dislikeBtnBorder);

        ImageView overflow = (ImageView) v.findViewById(R.id.photo_overflow_menu);

        // The feed item, not the nested photo, is tagged here, because onClick needs the owner's
        // username.
        ownerAvatar.setOnClickListener(this);
        ownerAvatar.setTag(R.id.TAG_OBJECT, item);
        ownerUsername.setOnClickListener(this);
        ownerUsername.setTag(R.id.TAG_OBJECT, item);

        if (item.getAvatarURL() != null)
            ownerAvatar.setImageUrl(item.getAvatarURL(), VolleySingleton.getInstance(mActivity).getImageLoader());

        ownerUsername.setText(item.getUsername());

        // A post with no photo gets only the owner fields. Its date, caption, counts and image
        // keep their layout defaults, and its buttons and overflow icon get no listeners.
        if (item.getPhoto() != null) {
            PhotoSingleOutDTO photoItem = item.getPhoto();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
            // The time is parsed as ISO-8601 and shown in the device's default time zone as
            // dd/MM/yyyy HH:mm. A string Joda cannot parse throws, and the row is not built.
            publishDate.setText(sdf.format(DateTime.parse(photoItem.getInsertedAt()).toDate()));
            caption.setText(photoItem.getPhotoCaption());
            if (photoItem.getPhotoURL() != null)
                photoImage.setImageUrl(photoItem.getPhotoURL(), VolleySingleton.getInstance(mActivity).getImageLoader());

            // One formatter serves all four counts with device-locale grouping, for example 15000
            // views shown as "15,000" under an English locale.
            NumberFormat nf = NumberFormat.getInstance();
            likesNum.setText(nf.format(photoItem.getLikes()));
            dislikesNum.setText(nf.format(photoItem.getDislikes()));
            viewsNum.setText(nf.format(photoItem.getViews()));

            commentsNum.setText(nf.format(photoItem.getComments()));

            // One listener instance is shared by the like, dislike and comment buttons and the
            // image of this row. Each of those views carries the photo under TAG_OBJECT.
            PhotoButtonsListener btnListener = new PhotoButtonsListener(mActivity, userDetails);

            likeBtn.setOnClickListener(btnListener);
            likeBtn.setTag(R.id.TAG_OBJECT, photoItem);
            // Only the like and dislike buttons also carry the whole row view under TAG_VIEW. The
            // comment button and the image carry just the photo.
            likeBtn.setTag(R.id.TAG_VIEW, v);
            dislikeBtn.setOnClickListener(btnListener);
            dislikeBtn.setTag(R.id.TAG_OBJECT, photoItem);
            dislikeBtn.setTag(R.id.TAG_VIEW, v);
            commentBtn.setOnClickListener(btnListener);
            commentBtn.setTag(R.id.TAG_OBJECT, photoItem);
            photoImage.setOnClickListener(btnListener);
            photoImage.setTag(R.id.TAG_OBJECT, photoItem);

            overflow.setOnClickListener(new OnPhotoOverflowMenuSelectedListener(mActivity, photoItem, userDetails));

            // Visibility follows the current vote. Liked only hides the like button and its border
            // and leaves dislike shown; for example, isLiked true with isDisliked false gives like
            // GONE and dislike VISIBLE. Disliked only hides dislike instead. Neither flag, or both
            // flags true, shows both buttons.
            if ((photoItem.getIsLiked() && !photoItem.getIsDisliked())) {

                likeBtn.setVisibility(View.GONE);
                likeBtnBorder.setVisibility(View.GONE);
                dislikeBtn.setVisibility(View.VISIBLE);
                dislikeBtnBorder.setVisibility(View.VISIBLE);

            } else if ((!photoItem.getIsLiked() && photoItem.getIsDisliked())) {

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
        }


        return v;
    }

    @Override
    public void onClick(View v) {

        // Only the avatar and username have the adapter as their listener, so no other ids arrive
        // here. The item is read only after the id check.
        if (v.getId() == R.id.ownerAvatar || v.getId() == R.id.ownerUsername) {

            PhotoFeedSingleOutDTO item = (PhotoFeedSingleOutDTO) v.getTag(R.id.TAG_OBJECT);

            mIntent = new Intent(mActivity, UserProfileActivity.class);
            mIntent.putExtra("username", item.getUsername());
            mActivity.startActivity(mIntent);
        }
    }
}
