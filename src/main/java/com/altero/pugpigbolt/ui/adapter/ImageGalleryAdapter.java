package com.altero.pugpigbolt.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.ui.fragment.GalleryImageFragment;

import java.util.List;

public class ImageGalleryAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; getCount reads its current size on each call.
     */
    private List<GalleryImage> images;

    public ImageGalleryAdapter(FragmentManager fm, final List<GalleryImage> images) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        // A position past the end still returns a fragment, but with an empty argument bundle.
        if (position < images.size()) {
            GalleryImage image = images.get(position);

            args.putString("URL", image.url);
            args.putString("CAPTION", image.caption);
            args.putString("COPYRIGHTMESSAGE", image.copyright);
        }

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Fields are package-private and final, so getItem reads them directly and they cannot change
     * after construction.
     */
    public static class GalleryImage {
        final String url;
        final String caption;
        final String copyright;

        public GalleryImage(final String url, final String caption, final String copyright) {
            this.url = url;
            this.caption = caption;
            this.copyright = copyright;
        }

        public String getUrl() {
            return url;
        }
    }

}
