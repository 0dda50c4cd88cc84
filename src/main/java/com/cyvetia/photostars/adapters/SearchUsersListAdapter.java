/*
 * Builds one row per user search result from a single result item. Each row shows the user's
 * avatar, username, country, photo slot usage, subscriber count and star count. The row's views
 * get no click listeners or tags here.
 */
package com.cyvetia.photostars.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.rest.dto.general.SearchUsersSingleOutDTO;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollAdapter;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.util.List;

public class SearchUsersListAdapter extends InfiniteScrollAdapter<SearchUsersSingleOutDTO> implements View.OnClickListener {

    public SearchUsersListAdapter(Activity mActivity) {
        super(mActivity);
    }

    public SearchUsersListAdapter(Activity mActivity, List<SearchUsersSingleOutDTO> mSearchUsersItems) {
        super(mActivity, mSearchUsersItems);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getRealView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused.
        View v = inflater.inflate(R.layout.search_users_list_item, null);
        SearchUsersSingleOutDTO item = (SearchUsersSingleOutDTO) getItem(position);

        NetworkImageView userAvatar = (NetworkImageView) v.findViewById(R.id.userAvatar);
        TextView userUsername = (TextView) v.findViewById(R.id.userUsername);
        TextView userCountry = (TextView) v.findViewById(R.id.userCountry);
        TextView userPhotoCount = (TextView) v.findViewById(R.id.userPhotoCount);
        TextView userSubscribers = (TextView) v.findViewById(R.id.userSubscribers);
        TextView starsNum = (TextView) v.findViewById(R.id.starsNum);

        // One device-locale formatter is used for both the subscriber and star counts.
        NumberFormat nf = NumberFormat.getInstance();

        // Without an avatar URL no image request is made, and the layout's default stays.
        if (item.getAvatarURL() != null)
            userAvatar.setImageUrl(item.getAvatarURL(), VolleySingleton.getInstance(mActivity).getImageLoader());

        userUsername.setText(item.getUsername());
        userCountry.setText(item.getCountry());
        // The slot numbers are concatenated raw rather than through nf. Active 3 of 10 reads
        // "Photos: 3/10", and 1500 active would read "1500". By contrast, 1500 subscribers read
        // "Subscribers: 1,500" under an English locale. Both labels are fixed English text.
        userPhotoCount.setText("Photos: " + item.getActiveSlots() + "/" + item.getAllSlots());
        userSubscribers.setText("Subscribers: " + nf.format(item.getSubscribers()));
        starsNum.setText(nf.format(item.getStars()));

        return v;
    }

    @Override
    public void onClick(View v) {

    }
}
