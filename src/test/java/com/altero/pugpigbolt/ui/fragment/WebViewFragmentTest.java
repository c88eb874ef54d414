package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.altero.pugpigbolt.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom web tab (J14) of the sample: its configured page, with the query parameters that the config injects for its host. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    @Test
    public void customTabLoadsItsUrlWithTheInjectedQueryParameters() {
        AppRunner runner = new AppRunner().start(null).passGates().start(Uri.parse("https://localhost/t/web"));
        // not signed in: the {{access_token}} of the token parameter is empty
        assertEquals("https://localhost:8443/pages/web-tab.html?app=bolt-sample&token=",
                shadowOf(runner.webViews().get(0)).getLastLoadedUrl());
    }
}
