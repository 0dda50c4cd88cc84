/*
 * Builds one row per reply for an infinite-scroll list, showing the replier's avatar and name, the
 * reply text and its creation time. getRealView tags the avatar and username with the row's reply
 * under R.id.TAG_OBJECT and makes the adapter their shared click listener. onClick reads the reply
 * back from the tapped view and opens the replier's profile by username. Unlike comment rows,
 * reply rows carry no count and lead to no further thread.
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
import com.cyvetia.photostars.UserProfileActivity;
import com.cyvetia.photostars.rest.dto.photo.ReplySingleOutDTO;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollAdapter;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class RepliesListAdapter extends InfiniteScrollAdapter<ReplySingleOutDTO> implements View.OnClickListener {

    public RepliesListAdapter(Activity mActivity) {
        super(mActivity);
    }

    public RepliesListAdapter(Activity mActivity, List<ReplySingleOutDTO> mRepliesItems) {
        super(mActivity, mRepliesItems);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getRealView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused.
        View v = inflater.inflate(R.layout.reply_list_item, null);
        ReplySingleOutDTO item = (ReplySingleOutDTO) getItem(position);

        NetworkImageView replierAvatar = (NetworkImageView) v.findViewById(R.id.replierAvatar);
        TextView replierUsername = (TextView) v.findViewById(R.id.replierUsername);
        TextView replyText = (TextView) v.findViewById(R.id.replyText);
        TextView replyDate = (TextView) v.findViewById(R.id.replyDate);

        // Both tappable views carry the same reply, because one adapter instance listens for every
        // row.
        replierAvatar.setOnClickListener(this);
        replierAvatar.setTag(R.id.TAG_OBJECT, item);
        replierUsername.setOnClickListener(this);
        replierUsername.setTag(R.id.TAG_OBJECT, item);

        // Without an avatar URL no image request is made, and the layout's default stays.
        if (item.getOwnerAvatarURL() != null)
            replierAvatar.setImageUrl(item.getOwnerAvatarURL(), VolleySingleton.getInstance(mActivity).getImageLoader());

        replierUsername.setText(item.getOwnerUsername());
        replyText.setText(item.getReplyText());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        // The time is parsed as ISO-8601; a string Joda cannot parse throws, and the row is not
        // built.
        DateTime replyCreationDateTime = DateTime.parse(item.getInsertedAt());
        // The instant is rendered in the device's default time zone.
        replyDate.setText(sdf.format(replyCreationDateTime.toDate()));
        return v;
    }

    @Override
    public void onClick(View v) {
        // The tag is read before the id check. Both views wired in getRealView carry it.
        ReplySingleOutDTO item = (ReplySingleOutDTO) v.getTag(R.id.TAG_OBJECT);

        if (v.getId() == R.id.replierAvatar || v.getId() == R.id.replierUsername) {

            mIntent = new Intent(mActivity, UserProfileActivity.class);
            mIntent.putExtra("username", item.getOwnerUsername());
            mActivity.startActivity(mIntent);

        }
    }
}
