/*
 * Tests PugpigAuthorisation, the sign-in and verification path for third-party subscriber
 * accounts. One test sends several credential forms through Auth.login, plus one request to an
 * endpoint that can't be reached. A listener collects each auth-changed message, showing how each
 * failure is worded. The other test feeds XML verify answers to Subscription.fromAnswer and checks
 * the state, access, issue list, message and user info it derives, as well as the answers it marks
 * unverified or returns null for.
 */
package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PugpigAuthorisationTest {

    /**
     * Builds the map that Auth.login reads, under the keys email and password; an empty password
     * is passed as it is.
     */
    private static HashMap<String, String> form(String email, String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        return data;
    }

    /** Each failed sign-in reaches the login screen's listener as the message that it shows. */
    @Test
    public void signInErrorsMapToTheirMessages() {
        AppRunner runner = new AppRunner().start(null);
        List<String> shown = new ArrayList<>();
        // The listener registered under key 1 gets each auth-change message in order, and shown
        // keeps them for the final comparison.
        App.getAuth().addOnAuthChanged(1, shown::add);

        // An empty password: expected to give the generic sign-in error.
        App.getAuth().login(form("reader@example.com", ""));
        // Settling after each call lets each answer arrive before the next request, so the
        // messages in shown keep the order of the calls.
        runner.settle();
        // A wrong password gives the same generic error as an empty one.
        App.getAuth().login(form("reader@example.com", "not-the-password"));
        runner.settle();
        // an account without a subscription: the server's message rather than the generic one
        App.getAuth().login(form("lapsed@example.com", "sample-pass"));
        runner.settle();
        // a sign-in service that can't be reached, its answer handled as Auth handles its own
        PugpigAuthorisation unreachable = new PugpigAuthorisation();
        // Built apart from App's own authorisations, so the failure comes from this endpoint
        // alone.
        unreachable.initWithName("unreachable", "https://localhost:9/sign_in/?%s", "", "", "", null);
        Dictionary data = new Dictionary();
        data.setObject("reader@example.com", "email");
        // Passing App.getAuth() as the second argument makes Auth handle the outcome, so the
        // network failure reaches the same listener.
        unreachable.loginWithSubscriberData(data, App.getAuth());
        runner.settle();

        // Expected, in call order: generic, generic, the server's own wording, then the
        // network-failure string.
        String signInError = StringUtils.getLocalisableString(R.string.pugpig_autherror_signin);
        assertEquals(Arrays.asList(signInError, signInError, "Your membership ended on 1 March.",
                StringUtils.getLocalisableString(R.string.pugpig_autherror_networkfailure)), shown);
        // No case leaves a third-party sign-in in place.
        assertFalse(App.getAuth().isAuthorisedByThirdParty());
    }

    private static PugpigAuthorisation.Subscription verifyAnswer(String xml) {
        // fromAnswer takes the raw response bytes, so the XML is encoded as UTF-8 first.
        return PugpigAuthorisation.Subscription.fromAnswer(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void verifyAnswersGiveStateIssuesMessageAndUserInfo() {
        PugpigAuthorisation.Subscription active = verifyAnswer("<subscription state=\"active\" message=\"\"><userinfo>"
                + "<category scheme=\"name\" term=\"Sample Reader\"/><category scheme=\"tags\" term=\"gold\"/><category scheme=\"tags\" term=\"night\"/>"
                + "</userinfo></subscription>");
        assertTrue(active.isVerified() && active.isActive() && active.allowsAccess());
        // A null list means no restriction by issue, unlike the empty list in the suspended case
        // below.
        assertNull("no list of issues: every one", active.issues);
        // User info maps each scheme to a list of terms; a repeated scheme such as tags gathers
        // its terms in document order.
        assertEquals(Collections.singletonList("Sample Reader"), active.userInfo.objectForKey("name"));
        assertEquals(Arrays.asList("gold", "night"), active.userInfo.objectForKey("tags"));

        PugpigAuthorisation.Subscription issues = verifyAnswer("<subscription state=\"inactive\" message=\"Ended\">"
                + "<issues><issue> edition-2024-05 </issue></issues></subscription>");
        // Access is granted through the listed issue although the state is inactive; the spaces
        // around the issue id are trimmed.
        assertTrue(issues.isVerified() && issues.allowsAccess());
        assertFalse(issues.isActive());
        assertEquals(Collections.singletonList("edition-2024-05"), issues.issues);
        assertEquals("Ended", issues.message);
        assertNull(issues.userInfo);

        // Suspended with an empty issues element: verified but without access, and the list is
        // empty rather than null.
        PugpigAuthorisation.Subscription lapsed = verifyAnswer("<subscription state=\"suspended\"><issues/></subscription>");
        assertTrue(lapsed.isVerified());
        assertFalse(lapsed.allowsAccess());
        assertEquals(Collections.emptyList(), lapsed.issues);

        assertFalse("a token the server no longer accepts", verifyAnswer("<subscription state=\"invalid\" message=\"Token expired\"/>").isVerified());
        // Well-formed XML whose root isn't subscription gives null, as does text that isn't XML at
        // all.
        assertNull(verifyAnswer("<token>abc</token>"));
        assertNull(verifyAnswer("Service unavailable"));
    }
}
