/*
 * Builds ranking rows for an infinite-scroll list, each showing place, avatar, username, country,
 * active and total slots, subscribers and stars. getRealView overrides InfiniteScrollAdapter's
 * hook, which supplies the inflater, and mActivity comes from that base class too.
 */
package com.cyvetia.photostars.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.rest.dto.user.UserRankingSingleOutDTO;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollAdapter;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.util.List;

public class UserRankingsListAdapter extends InfiniteScrollAdapter<UserRankingSingleOutDTO> implements View.OnClickListener {

    public UserRankingsListAdapter(Activity activity) {
        super(activity);
    }

    public UserRankingsListAdapter(Activity activity, List<UserRankingSingleOutDTO> items) {
        super(activity, items);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getRealView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so an avatar from an
        // earlier item cannot show when avatarURL is null.
        View v = inflater.inflate(R.layout.user_rankings_list_item, null);

        final UserRankingSingleOutDTO item = (UserRankingSingleOutDTO) getItem(position);

        TextView rankingNum = (TextView) v.findViewById(R.id.rankingNum);
        NetworkImageView userAvatar = (NetworkImageView) v.findViewById(R.id.userAvatar);
        TextView userUsername = (TextView) v.findViewById(R.id.userUsername);
        TextView userCountry = (TextView) v.findViewById(R.id.userCountry);
        TextView userPhotoCount = (TextView) v.findViewById(R.id.userPhotoCount);
        TextView userSubscribers = (TextView) v.findViewById(R.id.userSubscribers);
        TextView starsNum = (TextView) v.findViewById(R.id.starsNum);

        NumberFormat nf = NumberFormat.getInstance();

        // Place is position plus one, grouped by locale: position 0 shows 1. and position 1233
        // shows 1,234. in a US locale.
        rankingNum.setText(nf.format(position + 1) + ".");

        if (item.getAvatarURL() != null) {
            // loading user image
            userAvatar.setImageUrl(item.getAvatarURL(),
                    VolleySingleton.getInstance(mActivity).getImageLoader());
        }

        userUsername.setText(item.getUsername());
        userCountry.setText(item.getCountry());
        // Slot counts are joined as plain text without number formatting, e.g. 3 active of 5 gives
        // Photos: 3/5.
        userPhotoCount.setText("Photos: " + item.getActiveSlots() + "/" + item.getAllSlots());
        userSubscribers.setText("Subscribers: " + nf.format(item.getSubscribers()));
        starsNum.setText(nf.format(item.getStars()));

        return v;
    }

    @Override
    public void onClick(View v) {

    }
}
