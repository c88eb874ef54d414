/*
 * Checks that a /c/buy/<feed> link starts exactly one billing flow, for product
 * sample_edition_2024_05, and that with nothing owned the app lands on the tabs and a story of
 * that feed stays locked.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    @Test
    public void buyLinkStartsTheFeedsPurchaseWhichAnswersUnpaid() throws Exception {
        AppRunner runner = StoreTesting.open("https://localhost:8443/c/buy/edition-2024-05");
        assertEquals(Arrays.asList("sample_edition_2024_05"), PlayBillingStandIn.flows);
        runner.top(TabContainerActivity.class);
        assertTrue(new Story(StoreTesting.story("edition-2024-05", "long-read")).isLocked());
    }
}
