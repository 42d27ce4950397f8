/*
 * Drives the notifications tab on the main screen. Each test creates invites and acceptances
 * through the API as other users, then signs in as the user who should see the notifications. It
 * then acts on rows of the list and checks both the row views and the server state, through
 * DetailScreens helpers such as notifications, last and seenBy. It covers allowing and denying
 * requests, paging with a failed page and a retry, pull-to-refresh, invite-now notifications and a
 * refresh that fails. Request failures come from swapping the cookie in AppPrefs_ and then putting
 * the user's access token back.
 */
package br.com.torrenor.android.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteNowDetailActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications tab on the main screen, against the notifications the server replacement
 * made for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends DetailScreens {

    @Test
    public void creatorAllowsAndDeniesRequestsAndOpensInviteOrUser() {
        UserDataJson creator = Fixtures.newUser("Olga Pires");
        UserDataJson allowed = Fixtures.newUser("Paulo Neves");
        UserDataJson denied = Fixtures.newUser("Rita Assis");
        // A random UUID keeps the title unique, so it can be matched in the row.
        InviteJson invite = create(creator, invite("Jantar " + UUID.randomUUID(), DAYS));
        Fixtures.api(denied.getAccessToken()).acceptInvite(invite.getId());
        // The allowed user asks after the denied one, and the assertions expect this later request
        // at row 0.
        Fixtures.api(allowed.getAccessToken()).acceptInvite(invite.getId());

        Fixtures.signIn(creator);
        MainActivity_ main = main();
        ListView list = notifications(main, 2);
        assertEquals("Paulo Neves", text(row(list, 0), R.id.notificationUser));
        assertEquals(invite.getTitle(), text(row(list, 0), R.id.notificationTitle));

        row(list, 0).findViewById(R.id.acceptInvite).performClick();
        confirm();
        // Waits until the allowed user's latest notification action is the confirmation, then
        // reads the invite as the creator to see the first participant.
        TestServer.idleUntil(() -> last(allowed) == NotificationActionJson.ACCEPTANCE_CONFIRMED, TIMEOUT);
        assertEquals(allowed.getUser().getId(), seenBy(creator, invite).getParticipants().get(0).getId());
        assertEquals("You accepted", text(row(list, 0), R.id.statusAccepted));
        // Row 1 is the denied user's request.
        row(list, 1).findViewById(R.id.rejectInvite).performClick();
        confirm();
        TestServer.idleUntil(() -> last(denied) == NotificationActionJson.ACCEPTANCE_REJECTED, TIMEOUT);
        assertFalse(seenBy(denied, invite).isParticipating());

        // Tapping the row itself opens the invite's detail, and tapping the user image opens the
        // denied user's profile.
        row(list, 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(invite.getId(), InviteJson.fromJson(detail.getStringExtra("invite")).getId());
        row(list, 1).findViewById(R.id.userImage).performClick();
        assertStarted(main, UserDetailsActivity_.class, denied);
    }

    @Test
    public void notificationsComeInPagesAndRefreshOnPull() {
        UserDataJson creator = Fixtures.newUser("Sara Brito");
        UserDataJson guest = Fixtures.newUser("Tiago Ramos");
        // Eleven accepted invites give eleven notifications. The first page shows ten, with a
        // footer left for the next page.
        for (int i = 0; i < 11; i++) {
            Fixtures.api(guest.getAccessToken()).acceptInvite(create(creator, invite("Jantar " + i, DAYS)).getId());
        }
        Fixtures.signIn(creator);
        MainActivity_ main = main();
        ListView list = notifications(main, 10);
        assertEquals(1, list.getFooterViewsCount());
        // An allowed request stays allowed when the list binds its rows again for the next pages.
        row(list, 0).findViewById(R.id.acceptInvite).performClick();
        confirm();
        TestServer.idleUntil(() -> last(guest) == NotificationActionJson.ACCEPTANCE_CONFIRMED, TIMEOUT);
        // A page that fails is shown, and the next scroll to the end asks for it again.
        AppPrefs_ prefs = new AppPrefs_(RuntimeEnvironment.getApplication());
        // With the cookie overwritten, scrolling to the end asks for the next page, and that
        // request fails with the connection-problem message.
        prefs.cookie().put("expired");
        list.setSelection(list.getCount() - 1);
        TestServer.idleUntil(() -> TestServer.shows(main, main.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TIMEOUT);
        // With the token back, a second scroll to the end asks for the page again. Eleven rows and
        // no footer mean it was the last page.
        prefs.cookie().put(creator.getAccessToken());
        list.setSelection(list.getCount() - 1);
        TestServer.idleUntil(() -> notificationCount(list) == 11 && list.getFooterViewsCount() == 0, TIMEOUT);
        // Row 10 is on the second page and holds the first invite created, "Jantar 0". The test
        // waits until the list has bound that row.
        list.setSelection(10);
        TestServer.idleUntil(() -> row(list, 10) != null, TIMEOUT);
        assertEquals("Jantar 0", text(row(list, 10), R.id.notificationTitle));
        list.setSelection(0);
        TestServer.idleUntil(() -> row(list, 0) != null, TIMEOUT);
        // Row 0, allowed earlier, still shows as accepted after the list has bound its rows again.
        assertEquals(main.getString(R.string.AMESSAGE_YOU_ACCEPTED), text(row(list, 0), R.id.statusAccepted));

        UserDataJson late = Fixtures.newUser("Ursula Moura");
        // A twelfth request arrives after the list has loaded. A refresh must load it again and
        // show the new user at row 0.
        Fixtures.api(late.getAccessToken()).acceptInvite(create(creator, invite("Jantar 11", DAYS)).getId());
        fragment(main).onRefresh();
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE, TIMEOUT);
        list.setSelection(0);
        TestServer.idleUntil(() -> row(list, 0) != null && text(row(list, 0), R.id.notificationUser).equals("Ursula Moura"), TIMEOUT);
    }

    @Test
    public void inviteNowIsOpenedOrRejectedFromItsNotification() {
        UserDataJson creator = Fixtures.newUser("Vera Lopes");
        UserDataJson guest = Fixtures.newUser("Wagner Paz");
        // The guest's location is set before the invite-now is created.
        Fixtures.api(guest.getAccessToken()).userLocation(-23.5567, -46.6622, System.currentTimeMillis());
        InviteJson invite = Fixtures.api(creator.getAccessToken()).createInviteNow(
                new InviteDataJson(invite("Agora " + UUID.randomUUID(), 3600 * 1000L))).getInvite();

        Fixtures.signIn(guest);
        MainActivity_ main = main();
        ListView list = notifications(main, 1);
        // On an invite-now notification the accept button reads "More" and opens the invite-now
        // detail instead of accepting.
        assertEquals("More", text(row(list, 0), R.id.acceptInvite));
        row(list, 0).findViewById(R.id.acceptInvite).performClick();
        assertEquals(InviteNowDetailActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The rejected status shows in the row at once, before the server has recorded
        // NEARBY_REJECTED.
        row(list, 0).findViewById(R.id.rejectInvite).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.statusRejected).getVisibility());
        TestServer.idleUntil(() -> last(guest) == NotificationActionJson.NEARBY_REJECTED, TIMEOUT);
        assertTrue(seenBy(guest, invite).isRejectedNearby());
    }

    @Test
    public void failedPageStopsTheRefreshSpinner() {
        UserDataJson expired = Fixtures.newUser("Xenia Luz");
        // An access token made up for this test, so the tab's request for its page fails.
        expired.setAccessToken("expired-" + UUID.randomUUID());
        Fixtures.signIn(expired);
        MainActivity_ main = main();
        main.findViewById(R.id.notifications).performClick();
        SwipeRefreshLayout refresh = fragment(main).getView().findViewById(R.id.refresh);
        // The spinner is switched on by hand, so the test can see the failed load switch it off.
        refresh.setRefreshing(true);
        fragment(main).onRefresh();
        TestServer.idleUntil(() -> !refresh.isRefreshing(), TIMEOUT);
        // After the failure, neither the list nor the progress view is visible.
        assertEquals(View.GONE, fragment(main).getView().findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, fragment(main).getView().findViewById(R.id.progress).getVisibility());
    }
}
