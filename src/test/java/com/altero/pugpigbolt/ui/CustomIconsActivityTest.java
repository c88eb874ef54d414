/*
 * Checks that choosing an icon on the custom icon screen, opened by its deep link, enables that
 * launcher alias and disables the others. It reads each alias's state from the package manager,
 * then the toast text. Finally it checks which launcher activity the package resolves to.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.android.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomIconsActivityTest {
    @Test
    public void pickingAnIconEnablesItsAliasAlone() {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost/c/custom_icon")).passGates();
        runner.top(CustomIconsActivity.class);
        assertTrue(runner.describe(), runner.describe().contains("Standard"));
        runner.tap("Night");

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Each icon is a separate component named through AppUtils: the chosen night alias is
        // enabled, and the standard appicon and the gold alias are set disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(AppUtils.getAppComponentName("night")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(AppUtils.getAppComponentName("appicon")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(AppUtils.getAppComponentName("gold")));
        assertEquals("The app icon is now Night.", ShadowToast.getTextOfLatestToast());
        // Querying this package's launcher activities shows what the home screen would start; the
        // first result must be the night alias, since the disabled aliases no longer resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("com.altero.pugpigbolt.app.night", pm.queryIntentActivities(launcher, 0).get(0).activityInfo.name);
    }
}
