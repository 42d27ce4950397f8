/*
 * Boots the app through its launcher intent twice. With no stored user, the opening tour shows,
 * and its sign-in button starts the sign-in screen. After a user JSON is put into preferences, the
 * launcher goes straight to the main screen and finishes itself. launch looks up the launcher
 * activity from the package manager, so the test follows whatever the manifest declares rather
 * than a fixed class.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import br.com.torrenor.android.R;
import br.com.torrenor.android.TorreNorApp_;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.OpeningActivity_;
import br.com.torrenor.android.ui.activity.SignInActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app boots and its launcher shows the tour, or goes on to the main screen with a stored
 * user. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTourOrMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application must be the app's own class, and its instance getter must
        // return that same object.
        assertSame(app, TorreNorApp_.getInstance());

        Activity opening = launch(app);
        assertEquals(OpeningActivity_.class, opening.getClass());
        // The tour pager has three pages, and nothing is started before the user acts.
        assertEquals(3, ((ViewPager) opening.findViewById(R.id.pager)).getAdapter().getCount());
        assertNull(shadowOf(opening).getNextStartedActivity());
        opening.findViewById(R.id.sign_in).performClick();
        assertEquals(SignInActivity_.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());

        // Any user JSON in preferences counts as signed in; only an id and a name are stored here.
        new AppPrefs_(app).user().put("{\"id\":7,\"name\":\"Ana\"}");
        Activity again = launch(app);
        assertEquals(MainActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static Activity launch(Application app) throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the launcher class by name from the intent so Robolectric can build it with
        // that same intent.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }
}
