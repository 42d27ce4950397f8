/*
 * Drives the sign-up screen under Robolectric. fill builds a fresh screen with name, email and
 * password typed in. The tests then either click create and check the result on the server through
 * Fixtures.api, or check that bad input is stopped on the device. Local validation is proven by a
 * Requests subscriber on the default EventBus that counts SignUpEvent.Request posts. It is
 * unregistered in finally, so it does not remain on the shared bus for later tests.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.widget.EditText;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.SignUpEvent;
import br.com.torrenor.android.data.api.type.DeviceTokenRequestJson;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.SignUpActivity_;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with email, and its local validation. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void signUpStoresUserAndOpensMainScreen() {
        // An eight-character random prefix gives a fresh address on each run, so the shared server
        // never sees a duplicate email.
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        Activity activity = fill("Ana Souza", email, "secret1");
        // Gender is picked by clicking its radio button before create, so the stored gender can be
        // checked as FEMALE below.
        activity.findViewById(R.id.female).performClick();
        activity.findViewById(R.id.signup_create_account).performClick();

        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, TestServer.TIMEOUT);
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reads the user and session cookie the app saved, then fetches that user from the server
        // with the cookie, proving the account exists there and not only in local preferences.
        AppPrefs_ prefs = new AppPrefs_(RuntimeEnvironment.getApplication());
        UserJson stored = UserJson.fromJson(prefs.user().get());
        UserJson held = Fixtures.api(prefs.cookie().get()).getUser(stored.getId(), "5").getUser();
        assertEquals("Ana Souza", held.getName());
        assertEquals(email, held.getEmail());
        assertEquals(GenderJson.FEMALE, held.getGender());
        // Logging in again with a cookie-less client shows the password was saved as typed.
        assertEquals(email, Fixtures.api(null).loginWithEmail(email, "secret1", "id", "secret").getUser().getEmail());
        try {
            // Resends the device token saved during sign-up; a 304, which Retrofit raises as
            // RetrofitError, shows the server already holds it, while a normal return fails the
            // test.
            Fixtures.api(prefs.cookie().get()).sendGcmId(new DeviceTokenRequestJson(prefs.gcm().get()));
            fail("device token not sent");
        } catch (RetrofitError e) {
            assertEquals(304, e.getResponse().getStatus());
        }
    }

    @Test
    public void invalidFieldsShowAlertAndPostNothing() {
        Requests requests = new Requests();
        EventBus.getDefault().register(requests);
        try {
            // Each case breaks one field (a blank name, an email with no top-level domain, a
            // password padded with spaces) and must bring its own alert.
            assertRejected(fill(" ", "ana@example.com", "secret1"), R.string.AVALIDATION_INVALID_NAME, requests);
            assertRejected(fill("Ana", "ana@example", "secret1"), R.string.AVALIDATION_INVALID_EMAIL, requests);
            assertRejected(fill("Ana", "ana@example.com", " abc12 "), R.string.AVALITATION_INVALID_PASSWORD, requests);
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }

    /**
     * Public, with a public onEvent method, so EventBus can find and call it by reflection; count
     * stays zero while validation blocks every request.
     */
    public static class Requests {
        int count;

        public void onEvent(SignUpEvent.Request request) {
            count++;
        }
    }

    /**
     * Waits for the named alert, then checks that no request reached the bus and that no dialog
     * was opened.
     */
    private static void assertRejected(Activity activity, int alert, Requests requests) {
        activity.findViewById(R.id.signup_create_account).performClick();
        TestServer.idleUntil(() -> TestServer.shows(activity, activity.getString(alert)), TestServer.TIMEOUT);
        assertEquals(0, requests.count);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Activity fill(String name, String email, String password) {
        Activity activity = Robolectric.buildActivity(SignUpActivity_.class,
                SignUpActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }
}
