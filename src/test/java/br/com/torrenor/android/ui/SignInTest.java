/*
 * Drives the sign-in, logout and password-reset screens under Robolectric against the shared
 * TestServer, which is reset before each test. The private signIn helper builds a fresh sign-in
 * screen, fills both fields and clicks the button. It returns the controller so a caller can later
 * tear that screen down. Each result is awaited with TestServer.idleUntil and then read from the
 * next started activity, the stored user preference, or an alert or toast. logOut is static and
 * package-visible, and it asserts that the stored user ends empty.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.OpeningActivity_;
import br.com.torrenor.android.ui.activity.PasswordResetActivity_;
import br.com.torrenor.android.ui.activity.ProfileEditActivity_;
import br.com.torrenor.android.ui.activity.SignInActivity_;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with email (again after a logout), and the password reset request from sign-in's link. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Runs before every test so server state left by an earlier test cannot change what this one
     * sees.
     */
    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void rightCredentialsOpenMainScreen() {
        UserDataJson user = Fixtures.newUser("Bia Costa");
        // The password is padded with a space on each side and still signs in, so that whitespace
        // is dropped somewhere before the credentials are checked.
        ActivityController<SignInActivity_> first = signIn(user.getUser().getEmail(), " " + Fixtures.PASSWORD + " ");
        Activity activity = first.get();

        // The request answers asynchronously; peek leaves the intent queued so the following
        // getNextStartedActivity can still take it.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, TestServer.TIMEOUT);
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored user preference holds the user as JSON; parsing it back and comparing ids
        // shows sign-in saved the account just created.
        assertEquals(user.getUser().getId(), UserJson.fromJson(new AppPrefs_(activity).user().get()).getId());

        // Log out; its CLEAR_TOP start of the opening screen closes this sign-in screen. Signing in
        // again on a new one starts the main screen once.
        logOut();
        // Robolectric does not destroy the first screen on its own, so its lifecycle is driven by
        // hand before the second screen is built.
        first.pause().stop().destroy();
        Activity again = signIn(user.getUser().getEmail(), Fixtures.PASSWORD).get();
        TestServer.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null, TestServer.TIMEOUT);
        // Drains main-thread work still queued after the first start, so a duplicate start would
        // also reach the queue before counting.
        shadowOf(getMainLooper()).idle();
        // Takes every intent the new screen started and counts those aimed at the main screen;
        // exactly one means the second sign-in started it only once.
        int mainScreens = 0;
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            mainScreens += started.getComponent().getClassName().equals(MainActivity_.class.getName()) ? 1 : 0;
        }
        assertEquals(1, mainScreens);
    }

    /** Logs out from the profile screen, as the user does (Logout, then Yes), to the opening screen. */
    static void logOut() {
        // Setup runs the full create-start-resume sequence so the logout view exists before it is
        // clicked.
        Activity edit = Robolectric.buildActivity(ProfileEditActivity_.class,
                ProfileEditActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        edit.findViewById(R.id.logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A confirmed logout leaves the stored user as an empty string, the same value the
        // wrong-credentials test reads as signed out.
        assertEquals("", new AppPrefs_(edit).user().get());
        assertEquals(OpeningActivity_.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCredentialsShowConnectionAlert() {
        UserDataJson user = Fixtures.newUser("Caio Reis");
        Activity activity = signIn(user.getUser().getEmail(), "wrong1").get();

        // A refused login shows the generic connection-problem alert rather than a
        // credential-specific message, and the test waits for that text.
        TestServer.idleUntil(() -> TestServer.shows(activity, activity.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TestServer.TIMEOUT);
        // When the credentials fail, no screen is started and nothing is stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", new AppPrefs_(activity).user().get());
    }

    @Test
    public void passwordResetIsRequestedFromSignInLink() {
        UserDataJson user = Fixtures.newUser("Dora Lima");
        Activity signIn = Robolectric.buildActivity(SignInActivity_.class,
                SignInActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        signIn.findViewById(R.id.password_reset).performClick();
        // The reset screen is built from the very intent the link started, so any extras it
        // carries are kept.
        Intent started = shadowOf(signIn).getNextStartedActivity();
        assertEquals(PasswordResetActivity_.class.getName(), started.getComponent().getClassName());

        Activity reset = Robolectric.buildActivity(PasswordResetActivity_.class, started).setup().get();
        ((EditText) reset.findViewById(R.id.email)).setText("nobody-" + user.getUser().getEmail());
        // An address the server does not know, made by prefixing the fixture email, brings the
        // connection alert and leaves the reset screen open for another try.
        reset.findViewById(R.id.ok).performClick();
        TestServer.idleUntil(() -> TestServer.shows(reset, reset.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TestServer.TIMEOUT);
        assertFalse(reset.isFinishing());

        ((EditText) reset.findViewById(R.id.email)).setText(user.getUser().getEmail());
        reset.findViewById(R.id.ok).performClick();
        // With the real address the screen finishes itself and shows a toast asking the user to
        // check their email.
        TestServer.idleUntil(reset::isFinishing, TestServer.TIMEOUT);
        assertTrue(ShadowToast.showedToast(reset.getString(R.string.AMESSAGE_VERIFY_EMAIL_PASSWORD_RESET)));
    }

    /**
     * Builds a new sign-in screen on each call; the caller keeps either the controller, to destroy
     * it later, or just the activity.
     */
    private static ActivityController<SignInActivity_> signIn(String email, String password) {
        ActivityController<SignInActivity_> screen = Robolectric.buildActivity(SignInActivity_.class,
                SignInActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        Activity activity = screen.get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
        return screen;
    }
}
