package com.altero.pugpigbolt.net.paywall;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.domain.Story;

/**
 * Decides which stories the reader may open, and what is shown instead of or beside a locked one.
 * App creates the one that the config's paywall type names.
 */
public interface PaywallManager {

    /**
     * Called each time the reader opens the story.
     */
    void read(Story story);

    boolean isLocked(Story story);

    /**
     * The paywall shown in place of a locked story.
     */
    Fragment getFragment(Story story);

    /**
     * A banner shown with the story, or null for none.
     */
    @Nullable Fragment getBannerFragment(Story story);
}
