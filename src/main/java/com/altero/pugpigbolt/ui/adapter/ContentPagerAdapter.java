/*
 * Shows one URL as the only page of a pager. getCount is fixed at 1, and getItem ignores the
 * position and builds a new ContentFragment holding the source screen and the URL. saveState
 * returns null, so the pager keeps no saved state for that page.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.ui.fragment.ContentFragment;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {
    private final String url;
    private final String sourceScreen;

    public ContentPagerAdapter(FragmentManager fm, final String sourceScreen, final String url) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.sourceScreen = sourceScreen;
        this.url = url;
    }

    @Override
    public Fragment getItem(int position) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putString("SOURCE_SCREEN", sourceScreen);
        args.putString("URL", url);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getCount() {
        // Always a single page, so getItem is only asked for position 0.
        return 1;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
