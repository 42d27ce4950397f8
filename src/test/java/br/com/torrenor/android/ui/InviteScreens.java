/*
 * Shared base for the Robolectric screen tests. Before each test it resets the test server; a test
 * then signs in a fresh user at given coordinates and starts screens through main, open or next.
 * Each of those adds its controller to one list, and destroyScreens tears the list down
 * afterwards. Static helpers seed the backend through the API fixtures with business users, places
 * and invites, and drive dialogs, lists and the main looper. Most UI helpers end with idle, so
 * work posted by a click has run before the test asserts; the expected order is sign in, open
 * screens, then act.
 */
package br.com.torrenor.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.MainActivity_;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the invite screen tests share: a signed-in user, the screens it opens, invites on the server. */
abstract class InviteScreens {

    static final long TIMEOUT = TestServer.TIMEOUT;
    /**
     * Default coordinates, used for the signed-in device's location and as the fixed query point
     * in place().
     */
    static final double LAT = -23.5567, LNG = -46.6622;

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity_> mainController;
    /**
     * Every controller started by main or open, in start order; destroyScreens walks it after each
     * test, and returnResult removes any controller it destroys early so no screen is destroyed
     * twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void pointSingletonsAtThisTest() {
        // Runs before every test, so each test starts from the test server's reset state.
        TestServer.reset();
    }

    /**
     * Android destroys the screens a test leaves; destroyed tabs no longer answer the bus. Events
     * still queued for the main thread are handed out, and Croutons dropped, before Robolectric
     * empties the looper (which would leave the bus or the Crouton queue waiting for good).
     */
    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        idle();
        Crouton.cancelAllCroutons();
    }

    /** A new user signed in, with location granted and the device at the coordinates. */
    UserDataJson signedIn(String name, double latitude, double longitude) {
        UserDataJson user = Fixtures.newUser(name);
        Fixtures.signIn(user);
        Fixtures.setLocation(latitude, longitude);
        // Both location permissions are granted on the application shadow; do this before main()
        // so screens find them granted while they start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return user;
    }

    MainActivity_ main() {
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs what the first tab posted while starting.
        mainController = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).get()).setup();
        screens.add(mainController);
        idle();
        return mainController.get();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Unlike main, this does not idle; callers idle or wait for the screen's content
        // themselves.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Starts the activity the given one started last, with its intent, as Android would. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** Hands the finished activity's result back to the one that started it, then destroys it. */
    void returnResult(Activity to, Activity finished) {
        // The finished activity's own intent tells the shadow which startActivityForResult call
        // this result answers; code and data come from what the finished activity set.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        for (ActivityController<?> screen : screens) {
            if (screen.get() == finished) {
                // Removing while iterating is only valid because the loop breaks right after;
                // continuing would throw ConcurrentModificationException, and leaving it in the
                // list would destroy it twice.
                screens.remove(screen);
                screen.pause().stop().destroy();
                break;
            }
        }
        idle();
    }

    /**
     * Returns the first attached fragment of the type among the main screen's fragments, or fails
     * the test with the type in the message.
     */
    static <T extends Fragment> T fragment(MainActivity_ main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not attached");
    }

    static UserDataJson businessUser(String name) {
        // The first eight characters of a random UUID give each business user a different email
        // across tests. The business flag is set before createUser, so the account is created with
        // it.
        UserDataJson data = new UserDataJson(name, UUID.randomUUID().toString().substring(0, 8) + "@example.com", Fixtures.PASSWORD, GenderJson.MALE);
        data.getUser().setBusinessUser(true);
        return Fixtures.api(null).createUser(data);
    }

    /** A place of the backend, moved onto the coordinates. */
    static PlaceJson place(double latitude, double longitude) {
        // Takes the first place the backend returns near LAT/LNG, whatever coordinates are asked
        // for, and sets the new coordinates only on the returned object, which invite() then
        // sends. An empty list throws IndexOutOfBoundsException.
        PlaceJson place = Fixtures.api(null).getNearPlaces(LAT, LNG).getPlaces().get(0);
        place.getAddress().setLatitude(latitude);
        place.getAddress().setLongitude(longitude);
        return place;
    }

    static InviteJson invite(String token, String title, PlaceJson place, Date when, boolean now) {
        InviteJson invite = new InviteJson();
        invite.setTitle(title);
        invite.setWhen(when);
        invite.setType(TypeJson.DINNER);
        invite.setInterest(InterestJson.MAKE_FRIENDS);
        invite.setSpotQuantity(2L);
        invite.setPlace(place);
        invite.setTimeZone("America/Sao_Paulo");
        InviteDataJson data = new InviteDataJson(invite);
        // now picks the invite-now endpoint instead of the scheduled one; either way the invite is
        // unwrapped from the server's answer, so it carries the id the server assigned.
        return (now ? Fixtures.api(token).createInviteNow(data) : Fixtures.api(token).createInvite(data)).getInvite();
    }

    static Date inDays(int days) {
        // The seconds product stays int and the last multiplication by 1000L is done in long, so
        // days = 30 adds 2,592,000,000 ms without wrapping.
        return new Date(System.currentTimeMillis() + days * 24 * 60 * 60 * 1000L);
    }

    static MaterialDialog dialog() {
        // The cast fails with ClassCastException if the last dialog shown was not a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void positive(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Sets the date/time dialog shown last to the moment (device zone) and confirms it. */
    static void pickDate(Date when) {
        // Calendar.getInstance uses the default zone, so fields match what the pickers show; MONTH
        // is zero-based, as updateDate expects, so it passes through unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(when);
        View view = dialog().getCustomView();
        ((DatePicker) view.findViewById(R.id.date_picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) view.findViewById(R.id.time_picker)).setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) view.findViewById(R.id.time_picker)).setCurrentMinute(calendar.get(Calendar.MINUTE));
        positive(dialog());
    }

    static void tap(ListView list, int position) {
        // The row view is built from the adapter with no convertView, so the click works even for
        // a row that is not laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }


    static void idle() {
        // Runs every task already due on the main looper without moving the clock; delayed tasks
        // stay queued.
        shadowOf(getMainLooper()).idle();
    }
}
