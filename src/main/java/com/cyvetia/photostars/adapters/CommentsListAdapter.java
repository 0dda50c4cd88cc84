/*
 * Builds one list row per comment for an infinite-scroll list and routes taps made on that row.
 * getRealView fills a row with the commenter's avatar and name, the comment text, its creation
 * time and its reply count. It also stores the row's comment on each tappable view under
 * R.id.TAG_OBJECT and makes the adapter itself their click listener. onClick reads that comment
 * back from whichever view was tapped. The reply link opens the replies screen for that comment,
 * and the avatar or username opens the commenter's profile.
 */
package com.cyvetia.photostars.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.RepliesActivity;
import com.cyvetia.photostars.UserProfileActivity;
import com.cyvetia.photostars.rest.dto.photo.CommentSingleOutDTO;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollAdapter;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class CommentsListAdapter extends InfiniteScrollAdapter<CommentSingleOutDTO> implements View.OnClickListener {

    public CommentsListAdapter(Activity mActivity) {
        super(mActivity);
    }

    public CommentsListAdapter(Activity mActivity, List<CommentSingleOutDTO> mCommentsItems) {
        super(mActivity, mCommentsItems);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getRealView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused. With a null root,
        // the root element's layout_ attributes from the XML get no parent to build layout params
        // from.
        View v = inflater.inflate(R.layout.comment_list_item, null);
        CommentSingleOutDTO item = (CommentSingleOutDTO) getItem(position);

        NetworkImageView commenterAvatar = (NetworkImageView) v.findViewById(R.id.commenterAvatar);
        TextView commenterUsername = (TextView) v.findViewById(R.id.commenterUsername);
        TextView commentText = (TextView) v.findViewById(R.id.commentText);
        TextView commentDate = (TextView) v.findViewById(R.id.commentDate);

        TextView repliesNum = (TextView) v.findViewById(R.id.repliesNum);
        TextView replyLink = (TextView) v.findViewById(R.id.replyLink);

        // One adapter instance listens for every row, so each tappable view carries its own row's
        // comment for onClick to read back.
        commenterAvatar.setOnClickListener(this);
        commenterAvatar.setTag(R.id.TAG_OBJECT, item);
        commenterUsername.setOnClickListener(this);
        commenterUsername.setTag(R.id.TAG_OBJECT, item);

        replyLink.setOnClickListener(this);
        replyLink.setTag(R.id.TAG_OBJECT, item);

        // Without an avatar URL no image request is made, and the view keeps what the layout shows
        // by default.
        if (item.getOwnerAvatarURL() != null)
            commenterAvatar.setImageUrl(item.getOwnerAvatarURL(), VolleySingleton.getInstance(mActivity).getImageLoader());

        commenterUsername.setText(item.getOwnerUsername());
        commentText.setText(item.getCommentText());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        // Joda parses the stored time as an ISO-8601 string. A string it cannot parse throws
        // IllegalArgumentException, and the row is not built.
        DateTime commentCreationDateTime = DateTime.parse(item.getInsertedAt());
        // toDate gives the instant, which SimpleDateFormat renders in the device's default time
        // zone.
        commentDate.setText(sdf.format(commentCreationDateTime.toDate()));

        // Grouping follows the device locale, so 1234 replies show as "1,234" under an English
        // locale.
        NumberFormat nf = NumberFormat.getInstance();
        repliesNum.setText(nf.format(item.getReplies()));

        return v;
    }

    @Override
    public void onClick(View v) {

        CommentSingleOutDTO item = (CommentSingleOutDTO) v.getTag(R.id.TAG_OBJECT);

        // Views with any other id fall through both branches and nothing happens.
        if (v.getId() == R.id.replyLink) {

            Intent repliesIntent = new Intent(mActivity, RepliesActivity.class);
            repliesIntent.putExtra("commentID", item.getCommentID());
            mActivity.startActivity(repliesIntent);

        } else if (v.getId() == R.id.commenterAvatar || v.getId() == R.id.commenterUsername) {

            // The profile screen is keyed by username, while the replies screen receives the
            // comment's ID.
            mIntent = new Intent(mActivity, UserProfileActivity.class);
            mIntent.putExtra("username", item.getOwnerUsername());
            mActivity.startActivity(mIntent);
        }
    }
}
