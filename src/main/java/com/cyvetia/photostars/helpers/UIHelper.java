/*
 * Static helpers for short toast messages and for the ad banner.
 */
package com.cyvetia.photostars.helpers;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.cyvetia.photostars.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class UIHelper {

    public static void displayMessage(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void displayMessage(Context mContext, String message, int duration) {
        Toast.makeText(mContext, message, duration).show();
    }

    /**
     * The banner is looked up in mView when one is given, or in the activity otherwise. It is
     * hidden only when enableAdsSetting is true and the pref_ads_admob preference, which defaults
     * to true, is false. For example, with enableAdsSetting false an ad is always loaded, whatever
     * the preference says.
     */
    public static void showAdBanner(Activity activity, View mView, Boolean enableAdsSetting) {
        Boolean showAds = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_ads_admob", true);

        AdView mAdView;
        if (mView != null) {
            mAdView = (AdView) mView.findViewById(R.id.adView);
        } else {
            mAdView = (AdView) activity.findViewById(R.id.adView);
        }

        if (enableAdsSetting && !showAds) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

}
