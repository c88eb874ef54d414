/*
 * Covers signing in and out with the form of the configured provider, the sign-in deep link, a
 * forced login surviving recreation, and the required-auth variant. signIn fills the form's fields
 * in order and submits, and signOut confirms the settings dialog. latestAuthorised asks the
 * timeline page's bridge whether the latest feed is unlocked, which is how the tests see each
 * change take effect. The tests rely on fixed accounts: one email with the right password signs
 * in, and a wrong password shows the sign-in error.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in and sign-out with the form of the config's Pugpig provider, against the stand-in's
 * sign-in service (stubs/server/data/accounts.json).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Fills in the form's fields and presses its Sign in button. */
    static void signIn(AppRunner runner, String... values) {
        // Fails unless the login screen is on top, so a caller never fills in the wrong screen.
        LoginActivity login = runner.top(LoginActivity.class);
        ViewGroup fields = login.findViewById(R.id.auth_fields);
        // values[i] goes to the i-th field child, so callers pass them in the form's order, email
        // then password.
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        // Asserted so that a test with an incomplete form fails here, rather than clicking a
        // button the form keeps disabled.
        assertTrue(login.findViewById(R.id.auth_signin).isEnabled());
        login.findViewById(R.id.auth_signin).performClick();
        runner.settle();
    }

    /** Presses Settings' Sign out and confirms it. */
    private static AppRunner signOut(AppRunner runner) {
        runner.tap(StringUtils.getLocalisableString(R.string.settings_sign_out));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return runner.settle();
    }

    /** What the timeline page asks before it marks the latest feed's paywalled stories locked. */
    private static String latestAuthorised(AppRunner runner) {
        // The first WebView in a depth-first walk of the window, which on the News tab is the
        // timeline page.
        WebView timeline = find(runner.top().getWindow().getDecorView(), WebView.class);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(timeline).getJavascriptInterface("pugpigBridgeService");
        // Takes a JSON array of feed ids and returns an object mapping each id to whether it is
        // unlocked, for example {"latest":false} before sign-in.
        return bridge.issueAuthorisationStatus("[\"latest\"]");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, returning the first match, or null when the tree has no view of that type.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void settingsSignInUnlocksStoriesAndSignOutLocksThem() {
        AppRunner runner = new AppRunner().start(null);
        runner.passGates();
        // Before any sign-in, the latest feed is locked.
        assertEquals("{\"latest\":false}", latestAuthorised(runner));
        runner.tap(StringUtils.getNamedLocalisableString("menu_settings"));
        runner.tap(StringUtils.getLocalisableString(R.string.settings_sign_in));

        LoginActivity login = runner.top(LoginActivity.class);
        ViewGroup fields = login.findViewById(R.id.auth_fields);
        assertEquals(2, fields.getChildCount());
        assertEquals("Email address", ((EditText) fields.getChildAt(0)).getHint().toString());
        assertEquals("Password", ((EditText) fields.getChildAt(1)).getHint().toString());
        ((EditText) fields.getChildAt(0)).setText("reader@example.com");
        assertFalse("an empty password is not sent", login.findViewById(R.id.auth_signin).isEnabled());

        // With a wrong password the login stays on top and shows the sign-in error text.
        signIn(runner, "reader@example.com", "not-the-password");
        assertEquals(StringUtils.getLocalisableString(R.string.pugpig_autherror_signin), ((TextView) login.findViewById(R.id.auth_message)).getText().toString());

        // The right password closes the login back to the tabs, where settings now offers Sign
        // out.
        signIn(runner, "reader@example.com", "sample-pass");
        Activity tabs = runner.top(TabContainerActivity.class);
        assertNotNull(runner.describe(), AppRunner.find(tabs.getWindow().getDecorView(), StringUtils.getLocalisableString(R.string.settings_sign_out)));
        // Back on the News tab, so that latestAuthorised finds the timeline web view.
        runner.tap(StringUtils.getNamedLocalisableString("menu_news"));
        assertEquals("{\"latest\":true}", latestAuthorised(runner));

        runner.tap(StringUtils.getNamedLocalisableString("menu_settings"));
        signOut(runner);
        // After signing out, the third-party authorisation is gone and Sign in shows again.
        assertFalse(App.getAuth().isAuthorisedByThirdParty());
        assertNotNull(runner.describe(), AppRunner.find(tabs.getWindow().getDecorView(), StringUtils.getLocalisableString(R.string.settings_sign_in)));
        runner.tap(StringUtils.getNamedLocalisableString("menu_news"));
        assertEquals("{\"latest\":false}", latestAuthorised(runner));
    }

    @Test
    public void signInDeepLinkOpensTheLoginScreen() {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost/c/signin"));
        runner.passGates();
        runner.top(LoginActivity.class);
    }

    @Test
    public void forcedLoginStaysForcedWhenTheScreenIsRecreated() {
        // The runner is only constructed, not started, before the activity is built directly with
        // the force flag.
        new AppRunner();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(Auth.PARAM_FORCE_LOGIN, true);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // setup has run the full lifecycle before the recreate, so the cancel button stays hidden
        // only if the force flag survives into the new instance.
        login.recreate();
        assertEquals(View.GONE, login.get().findViewById(R.id.auth_cancel).getVisibility());
    }

    @Test
    public void requiredAuthShowsTheLoginFirstThenContinues() {
        // In this variant the login screen comes first, before the gates.
        AppRunner runner = AppRunner.withVariant("required-auth").start(null);
        LoginActivity login = runner.top(LoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.auth_cancel).getVisibility());
        signIn(runner, "reader@example.com", "sample-pass");
        // The gates are passed only after signing in, since they follow the required login.
        runner.passGates();
        runner.top(TabContainerActivity.class);

        // signing out loses the access that is required: the app starts again at the login
        runner.tap(StringUtils.getNamedLocalisableString("menu_settings"));
        signOut(runner).top(LoginActivity.class);
    }
}
