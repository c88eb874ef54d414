package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.PlayBillingStandIn;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.domain.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    @Test
    public void subscribeLinkShowsThemedActiveSkusAndChoosingOneAnswersUnpaid() throws Exception {
        AppRunner runner = StoreTesting.open("https://localhost:8443/c/subscribe");
        ViewGroup options = runner.top(SubscribeActivity.class).findViewById(R.id.subscribe_options);
        // sample_legacy is not for sale
        assertEquals(runner.describe(), 2, options.getChildCount());
        // Each row holds the title, small print, button text, background colour and title text
        // colour, in the order the options appear as children of the list.
        String[][] expected = {
                {"Monthly", "Renews every month.", "Monthly: £4.99 every month", "#E8F5E9", "#1B5E20"},
                {"Annual", "Renews every year.", "Annual: £49.99 every year", "#E3F2FD", "#0D47A1"}};
        for (int i = 0; i < expected.length; i++) {
            ViewGroup option = (ViewGroup) options.getChildAt(i);
            TextView title = option.findViewById(R.id.subscribe_option_title);
            assertEquals(expected[i][0], title.getText().toString());
            assertEquals(expected[i][1], ((TextView) option.findViewById(R.id.subscribe_option_smallprint)).getText().toString());
            assertEquals(expected[i][2], ((TextView) option.findViewById(R.id.subscribe_option_button)).getText().toString());
            // The option's background must be a plain ColorDrawable, or the cast throws
            // ClassCastException.
            assertEquals(Color.parseColor(expected[i][3]), ((ColorDrawable) option.getBackground()).getColor());
            assertEquals(Color.parseColor(expected[i][4]), title.getCurrentTextColor());
        }

        runner.tap("Monthly: £4.99 every month");
        // PlayBillingStandIn.flows collects the product id of every billing flow started, so one
        // tap gives a one-item list.
        assertEquals(Arrays.asList("sample_monthly"), PlayBillingStandIn.flows);
        runner.top(TabContainerActivity.class);
        // Starting a purchase grants nothing: no store authorisation, and the story below stays
        // locked.
        assertFalse(App.getAuth().isAuthorisedByStore());
        assertTrue(new Story(StoreTesting.story("latest", "inside-the-newsroom")).isLocked());
    }
}
