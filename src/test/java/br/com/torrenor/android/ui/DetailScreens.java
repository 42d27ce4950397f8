/*
 * Shares helpers for the invite detail, notification, rating and push tests, which extend this
 * class. Each helper drives the app with Robolectric and checks results against the test server.
 * Setup goes in order: the server is reset before each test, users and invites are created through
 * the API, and the viewer is signed in by detail. open then starts a screen with the dialog shadow
 * cleared, so confirm and popup only see dialogs from that screen. Read-back helpers such as
 * seenBy, last and notificationsOf ask the server as a given user, so the flags they return are
 * that user's view.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.ApiModule;
import br.com.torrenor.android.data.api.type.AddressJson;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.NotifiableJson;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.data.api.type.NotificationDataJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.fragment.NotificationsFragment_;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the invite detail, notification, rating and push tests share. */
abstract class DetailScreens {

    /**
     * Copied from TestServer, so subclasses can write TIMEOUT in their waits.
     */
    static final long TIMEOUT = TestServer.TIMEOUT;
    /**
     * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000.
     */
    static final long DAYS = 3 * 24 * 3600 * 1000L;

    @Before
    public void pointSingletonsAtThisTest() {
        TestServer.reset();
    }

    static Activity open(Class<? extends Activity> type, Intent intent) {
        // Clears the latest dialog the shadow has recorded, so a dialog left over from an earlier
        // screen cannot answer confirm or popup.
        ShadowDialog.reset();
        // setup() brings the activity to the resumed state before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the detail screen of the invite as the viewer (signed in) gets it from the server. */
    static Activity detail(Class<? extends Activity> type, UserDataJson viewer, InviteJson invite) {
        // Signs in before the screen opens, so its server calls go out as the viewer.
        Fixtures.signIn(viewer);
        // The invite extra comes from seenBy rather than from the creator's copy, so per-user
        // fields such as participation match what the server gives the viewer.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("invite", seenBy(viewer, invite).toJson()));
    }

    /** Taps Yes on the confirmation shown last. */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Waits for the latest dialog to be a popup holding this view. */
    static View popup(int id) {
        // A popup can appear only after a server round trip, and the latest dialog may still be
        // the earlier confirmation, so this waits until a dialog that contains the view exists.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, TIMEOUT);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void assertStarted(Activity screen, Class<? extends Activity> type, UserDataJson user) {
        // getNextStartedActivity removes the Intent it returns, so successive calls check
        // successive launches in order.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Compares only the user id parsed from the userJson extra, not the whole user.
        assertEquals(user.getUser().getId(), UserJson.fromJson(started.getStringExtra("userJson")).getId());
    }

    static UserDataJson businessUser(String name) {
        // A random address keeps each business account unique across tests.
        UserDataJson data = new UserDataJson(name, UUID.randomUUID() + "@example.com", Fixtures.PASSWORD, GenderJson.NONE);
        // The business flag is set before createUser, so the server creates a business account.
        data.getUser().setBusinessUser(true);
        // Signs up with no token, as a new user would.
        return Fixtures.api(null).createUser(data);
    }

    static InviteJson create(UserDataJson creator, InviteJson invite) {
        return Fixtures.api(creator.getAccessToken()).createInvite(new InviteDataJson(invite)).getInvite();
    }

    static InviteJson seenBy(UserDataJson user, InviteJson invite) {
        // Fetched with the user's own token, so flags such as isParticipating and
        // isFavoritedByUser describe that user.
        return Fixtures.api(user.getAccessToken()).getInvite(invite.getId(), ApiModule.CRUSHING_TABLE_API_VERSION).getInvite();
    }

    /** An invite at São Paulo's place of places.json, for two more people, fromNow ms ahead. */
    static InviteJson invite(String title, long fromNow) {
        AddressJson address = new AddressJson();
        address.setLatitude(-23.5567);
        address.setLongitude(-46.6622);
        PlaceJson place = new PlaceJson();
        place.setName("Bar do Largo");
        place.setAddress(address);
        InviteJson invite = new InviteJson();
        invite.setTitle(title);
        // Cuts the current time to whole seconds before adding fromNow; 1,234,567 ms becomes
        // 1,234,000.
        invite.setWhen(new Date(System.currentTimeMillis() / 1000 * 1000 + fromNow));
        invite.setType(TypeJson.DINNER);
        invite.setInterest(InterestJson.MAKE_FRIENDS);
        invite.setLookingFor(LookingForJson.WOMEN);
        invite.setLanguages(Arrays.asList(LanguageJson.PORTUGUESE));
        invite.setSpotQuantity(2L);
        invite.setPlace(place);
        invite.setTimeZone("America/Sao_Paulo");
        return invite;
    }

    static NotificationActionJson last(UserDataJson user) {
        List<NotificationDataJson> list = notificationsOf(user);
        // Returns null when the user has no notifications, and otherwise the action of the first
        // one on the first page.
        return list.isEmpty() ? null : list.get(0).getAction();
    }

    /** The creator confirms every acceptance waiting in their notifications. */
    static void confirmAll(UserDataJson creator) {
        for (NotificationDataJson notification : notificationsOf(creator)) {
            // Only acceptance notifications are confirmed, and every other action is skipped.
            if (notification.getAction() == NotificationActionJson.ACCEPTANCE_CREATED) {
                // The notifiable object's id is passed to confirmInviteAcceptance.
                Fixtures.api(creator.getAccessToken()).confirmInviteAcceptance(((NotifiableJson) notification.getNotifiable()).getId());
            }
        }
    }

    /** The user's first page of notifications on the server. */
    static List<NotificationDataJson> notificationsOf(UserDataJson user) {
        // Asks only for page 1, so acceptances beyond the first page are not seen here or by
        // confirmAll.
        return Fixtures.api(user.getAccessToken()).getNotifications(1, ApiModule.CRUSHING_TABLE_API_VERSION).getNotifications();
    }

    static MainActivity_ main() {
        return (MainActivity_) open(MainActivity_.class, MainActivity_.intent(RuntimeEnvironment.getApplication()).get());
    }

    /** Opens the notifications tab and waits until its list holds at least this many notifications. */
    static ListView notifications(MainActivity_ main, int count) {
        main.findViewById(R.id.notifications).performClick();
        ListView list = fragment(main).getView().findViewById(R.id.list);
        // Also waits for laid-out child rows, because row() reads children and returns nothing
        // before layout.
        TestServer.idleUntil(() -> list.getAdapter() != null && notificationCount(list) >= count && list.getChildCount() > 0, TIMEOUT);
        return list;
    }

    static int notificationCount(ListView list) {
        // The list carries header or footer views, so the count is taken from the wrapped adapter
        // and leaves them out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static NotificationsFragment_ fragment(MainActivity_ main) {
        // Looks for the notifications fragment among the fragments that are attached now, and
        // fails the test with an AssertionError if the tab is absent.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationsFragment_) {
                return (NotificationsFragment_) fragment;
            }
        }
        throw new AssertionError("no notifications tab");
    }

    static View row(ListView list, int position) {
        // Child indexes count from the first visible row; with row 3 first on screen, position 5
        // is child 2. A position that is off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
