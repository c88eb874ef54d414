/*
 * Pages a storefront's filter groups: each position is one filter string, and the parent
 * StorefrontGroupFragment supplies both the page fragment and the page title for that group.
 * setPrimaryItem records the fragment the pager makes primary in activeFragment, so callers can
 * reach the visible storefront page. getFilterGroup and indexOfFilterGroup convert between
 * positions and group names.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.ui.fragment.StorefrontFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;

import java.util.ArrayList;

public class StorefrontPagerAdapter extends FragmentStatePagerAdapter {

    private final StorefrontGroupFragment parent;
    private final ArrayList<String> filters;

    /**
     * Null until the pager first sets a primary item.
     */
    public StorefrontFragment activeFragment;

    public StorefrontPagerAdapter(FragmentManager fm, final StorefrontGroupFragment parent, final ArrayList<String> filters) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.parent = parent;
        this.filters = filters;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment creation is left to the parent; this adapter only maps the position to its
        // group.
        return parent.fragmentForGroup(filters.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return parent.titleForGroup(filters.get(position));
    }

    public String getFilterGroup (int position) {
        return filters.get(position);
    }

    /**
     * Returns -1 when the group is not in the list.
     */
    public int indexOfFilterGroup(final String filterGroup) {
        return filters.indexOf(filterGroup);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast requires every primary object, and so each fragment from fragmentForGroup, to
        // be a StorefrontFragment.
        if (activeFragment != object) {
            activeFragment = (StorefrontFragment) object;
        }
    }

}
