/*
 * Unmetered paywall: a story is locked exactly when it is marked locked, reads are not recorded,
 * and no banner is shown, while locked stories get the same PaywallFragment as the metered
 * manager.
 */
package com.altero.pugpigbolt.net.paywall;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;

public class StandardPaywallManager implements PaywallManager {

    public StandardPaywallManager(BoltConfig.Paywall config) {
    }

    @Override
    public void read(Story story) {}

    @Override
    public boolean isLocked(Story story) {
        return story.isLocked();
    }

    @Override
    public Fragment getFragment(Story story) {
        return new PaywallFragment(story);
    }

    @Override
    public @Nullable Fragment getBannerFragment(Story story) {
        return null;
    }
}
