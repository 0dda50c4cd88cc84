/*
 * Pager adapter for two kinds of tab: position 0 gets a new HomeFragment and any other position a
 * new RankingsFragment, both created with true. Titles come from the array given to the
 * constructor.
 */
package com.cyvetia.photostars.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvetia.photostars.fragments.HomeFragment;
import com.cyvetia.photostars.fragments.RankingsFragment;

public class SubscriptionsViewPagerAdapter extends FragmentStatePagerAdapter {

    private CharSequence Titles[];
    private int NumbOfTabs;

    public SubscriptionsViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = HomeFragment.newInstance(true);
        } else {
            fragment = RankingsFragment.newInstance(true);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles needs an entry for each position below NumbOfTabs, or this throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    @Override
    public int getCount() {
        // The count comes from the constructor and is not checked against the length of Titles.
        return NumbOfTabs;
    }
}
