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

/** J4: sign in with Facebook from the opening screen, through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void facebookLoginSignsInAndOpensMainScreen() {
        Activity opening = Robolectric.buildActivity(OpeningActivity_.class,
                OpeningActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        opening.findViewById(R.id.facebook).performClick();

        TestServer.idleUntil(() -> shadowOf(opening).peekNextStartedActivity() != null, TestServer.TIMEOUT);
        assertEquals(MainActivity_.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());

        AppPrefs_ prefs = new AppPrefs_(opening);
        UserJson stored = UserJson.fromJson(prefs.user().get());
        UserJson held = Fixtures.api(prefs.cookie().get()).getUser(stored.getId(), "5").getUser();
        assertTrue(held.getFacebookUser());
        assertEquals(stored.getFacebookUid(), held.getFacebookUid());
    }
}
