package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The Amazon Appstore store, selected by the amazon-store variant (amazon_store, no google_store).
 * The Appstore stand-in answers unpaid; here, as the one exception, the test records a receipt as paid.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonAuthorisationTest {
    @Test
    @SuppressWarnings("unchecked")
    public void subscribeListsTheAppstoresOptionsEndsUnpaidAndAPaidReceiptUnlocksStories() throws Exception {
        AppRunner runner = AppRunner.withVariant("amazon-store").start(Uri.parse("https://localhost:8443/c/subscribe")).passGates();
        ViewGroup options = runner.top(SubscribeActivity.class).findViewById(R.id.subscribe_options);
        // sample_legacy is not for sale
        assertEquals(runner.describe(), 2, options.getChildCount());
        // Each pair is a row's title and its button text, in the rows' layout order.
        String[][] expected = {{"Monthly", "Monthly: from £4.99"}, {"Annual", "Annual: from £49.99"}};
        for (int i = 0; i < expected.length; i++) {
            ViewGroup option = (ViewGroup) options.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) option.findViewById(R.id.subscribe_option_title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) option.findViewById(R.id.subscribe_option_button)).getText().toString());
        }

        // tap clicks the matching text or its nearest clickable parent, then settles until the
        // looper and activity stack stay quiet.
        runner.tap("Monthly: from £4.99");
        assertTrue(App.getLog().getAsString().contains("Amazon - purchase not completed (FAILED)"));
        assertFalse(App.getAuth().isAuthorisedByStore());
        assertTrue(new Story(StoreTesting.story("latest", "inside-the-newsroom")).isLocked());

        // the Appstore holds a paid receipt of a child SKU; the app reads it when it comes back
        Field receipts = PurchasingService.class.getDeclaredField("receipts");
        // receipts is static, so get(null) reads it without an instance.
        receipts.setAccessible(true);
        ((List<Receipt>) receipts.get(null)).add(new Receipt("test-receipt", "sample_monthly", ProductType.SUBSCRIPTION, null));
        // The top activity is paused and stopped, settled, then restarted and resumed.
        runner.leaveAndReturn();
        assertTrue(StoreTesting.until(runner, () -> App.getAuth().isAuthorisedByStore()));
        assertFalse(new Story(StoreTesting.story("latest", "inside-the-newsroom")).isLocked());
    }
}
