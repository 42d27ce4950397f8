package br.com.torrenor.android.ui;

import android.app.Activity;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.OpeningActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with Facebook from the opening screen, through the Facebook stand-in; a returning user gets the same account. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void facebookLoginSignsInAndOpensMainScreen() {
        UserJson stored = signInWithFacebook();
        UserJson held = Fixtures.api(new AppPrefs_(RuntimeEnvironment.getApplication()).cookie().get())
                .getUser(stored.getId(), "5").getUser();
        assertTrue(held.getFacebookUser());
        assertEquals(stored.getFacebookUid(), held.getFacebookUid());

        // Log out as the profile screen does, then sign in with Facebook again: the same account.
        SignInTest.logOut();
        assertEquals(stored.getId(), signInWithFacebook().getId());
    }

    /** Taps the Facebook button of a new opening screen; the user the app stored once signed in. */
    private static UserJson signInWithFacebook() {
        Activity opening = Robolectric.buildActivity(OpeningActivity_.class,
                OpeningActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        opening.findViewById(R.id.facebook).performClick();

        TestServer.idleUntil(() -> shadowOf(opening).peekNextStartedActivity() != null, TestServer.TIMEOUT);
        assertEquals(MainActivity_.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
        return UserJson.fromJson(new AppPrefs_(opening).user().get());
    }
}
