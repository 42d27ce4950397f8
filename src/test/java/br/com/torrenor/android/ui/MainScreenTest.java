/*
 * Tests the main screen: each test signs in, seeds the backend, starts MainActivity_ through the
 * shared base, then checks the pager page, the activity title, the options menu, the badge
 * counters and which detail screen a tap starts. Server answers come back asynchronously, so
 * checks wait through TestServer.idleUntil, or through poll, which first advances the main looper
 * clock so the summary checker fires. menu() rebuilds the options menu on each call, so each check
 * sees the menu of the tab selected at that moment.
 */
package br.com.torrenor.android.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.SummaryChecker_;
import br.com.torrenor.android.data.api.type.ChatRequestJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.BusinessInviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteNowDetailActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.MessagesActivity_;
import br.com.torrenor.android.ui.fragment.InviteListFragment;
import br.com.torrenor.android.ui.fragment.MyInvitesFragment_;
import br.com.torrenor.android.ui.widget.InvitesPagerAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (tabs, titles, menus, back, badges) and its my-invites tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends InviteScreens {

    @Test
    public void tabsSwitchPageTitleAndMenuAndBackReturnsToFirstTab() {
        signedIn("Abas", LAT, LNG);
        MainActivity_ main = main();
        // Tab 0 is my invites; assertTab idles first, then checks the page index, the title and
        // that the tab's menu item exists.
        assertTab(main, 0, R.string.ATITLE_MY_INVITES, R.id.action_new_invite);
        main.findViewById(R.id.find_invite).performClick();
        assertTab(main, 1, R.string.ATITLE_FIND_INVITE_TITLE, R.id.action_filter);
        assertNotNull(menu(main).findItem(R.id.action_near));
        main.findViewById(R.id.invite_now).performClick();
        // A menuItem of 0 means this tab must leave the options menu with no visible items.
        assertTab(main, 2, R.string.ATABBAR_INVITE_NOW, 0);
        main.findViewById(R.id.profile).performClick();
        assertTab(main, 3, R.string.ATABBAR_PROFILE_TITLE, R.id.action_edit_profile);
        main.findViewById(R.id.notifications).performClick();
        assertTab(main, 4, R.string.ATITLE_NOTIFICATIONS, R.id.action_messages);
        menu(main).findItem(R.id.action_messages).getActionView().performClick();
        // The messages action view starts MessagesActivity_; the shadow only records the intent,
        // it does not launch the screen.
        assertEquals(MessagesActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press from another tab returns to tab 0 instead of finishing; only a
        // second press on tab 0 finishes the activity.
        main.onBackPressed();
        assertTab(main, 0, R.string.ATITLE_MY_INVITES, R.id.action_new_invite);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pollingFillsBadgesFromServerCountsAndHidesThemAtZero() {
        UserDataJson me = signedIn("Contas", LAT, LNG);
        UserDataJson other = Fixtures.newUser("Outra");
        // The checker's loop starts with the process; Robolectric empties the looper between tests.
        SummaryChecker_.getInstance_(app).run();
        MainActivity_ main = main();
        final TextView notifications = (TextView) main.findViewById(R.id.notificationCounter);
        // Nothing has happened yet, so after the first poll the notification badge must be hidden.
        poll(() -> notifications.getVisibility() == View.GONE);

        // Seeds one notification (the other user accepting my invite) and two messages from that
        // user, so the test expects the badges to read 1 and 2.
        InviteJson invite = invite(me.getAccessToken(), "Jantar", place(LAT, LNG), inDays(2), false);
        Fixtures.api(other.getAccessToken()).acceptInvite(invite.getId());
        Fixtures.api(other.getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Oi"));
        Fixtures.api(other.getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Tudo bem?"));
        poll(() -> notifications.getVisibility() == View.VISIBLE);
        assertEquals("1", notifications.getText().toString());

        // The notifications tab's menu shows the message count; its list reads the notification.
        main.findViewById(R.id.notifications).performClick();
        idle();
        // The message count sits in the hotlist_hot view inside the action view of the messages
        // item.
        TextView messages = (TextView) menu(main).findItem(R.id.action_messages).getActionView().findViewById(R.id.hotlist_hot);
        assertEquals("2", messages.getText().toString());
        assertEquals(View.VISIBLE, messages.getVisibility());
        // Opening the notifications tab reads them, so the next poll must report zero and hide the
        // badge again.
        poll(() -> notifications.getVisibility() == View.GONE);
    }

    @Test
    public void myInvitesListsOwnAndParticipatedAndOpensTheDetailOfEachKind() {
        UserDataJson me = signedIn("Dona", LAT, LNG);
        PlaceJson place = place(LAT, LNG);
        // One invite of each kind the detail screens split on: mine, one from a business user, and
        // an invite-now from another user; accepting the last two puts them on the participated
        // page.
        InviteJson mine = invite(me.getAccessToken(), "Meu jantar", place, inDays(3), false);
        InviteJson happyHour = invite(businessUser("Bar").getAccessToken(), "Happy hour", place, inDays(2), false);
        InviteJson now = invite(Fixtures.newUser("Amiga").getAccessToken(), "Agora", place, inDays(1), true);
        Fixtures.api(me.getAccessToken()).acceptInvite(happyHour.getId());
        Fixtures.api(me.getAccessToken()).acceptInvite(now.getId());

        MainActivity_ main = main();
        ViewPager pager = waitForList(main);
        // Page titles start with the count of invites on that page: 1 own, 2 participated.
        assertEquals("1 " + main.getString(R.string.ATITLE_OWN_INVITES), pager.getAdapter().getPageTitle(0));
        assertEquals("2 " + main.getString(R.string.ATITLE_PARTICIPATED_INVITES), pager.getAdapter().getPageTitle(1));
        tap(page(main, InvitesPagerAdapter.MINE), 0);
        assertOpened(main, InviteDetailActivity_.class, mine);
        // The test expects the business invite at row 0 and the invite-now at row 1 of the
        // participated page.
        tap(page(main, InvitesPagerAdapter.PARTICIPATED), 0);
        assertOpened(main, BusinessInviteDetailActivity_.class, happyHour);
        tap(page(main, InvitesPagerAdapter.PARTICIPATED), 1);
        assertOpened(main, InviteNowDetailActivity_.class, now);
    }

    @Test
    public void myInvitesRetryAfterAnErrorAsksAgain() {
        UserDataJson me = signedIn("Refeita", LAT, LNG);
        invite(me.getAccessToken(), "Almoço", place(LAT, LNG), inDays(2), false);
        // The stored cookie is replaced so the first request fails and the tab shows its retry
        // button and the connection problem message.
        new AppPrefs_(app).cookie().put("expired");
        MainActivity_ main = main();
        final View retry = fragment(main, MyInvitesFragment_.class).getView().findViewById(R.id.retry);
        TestServer.idleUntil(() -> retry.getVisibility() == View.VISIBLE, TIMEOUT);
        assertTrue(TestServer.shows(main, main.getString(R.string.ATEXT_CONNECTION_PROBLEM)));

        // The valid token goes back before the retry, so the second request succeeds and the list
        // appears with the one invite.
        new AppPrefs_(app).cookie().put(me.getAccessToken());
        retry.performClick();
        assertEquals("1 " + main.getString(R.string.ATITLE_OWN_INVITES), waitForList(main).getAdapter().getPageTitle(0));
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** Advances the clock by SummaryChecker's 20 s period, then waits for the summary to show. */
    private static void poll(BooleanSupplier shown) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The answer can arrive after the clock step, so the check keeps idling until shown holds
        // or TIMEOUT passes.
        TestServer.idleUntil(shown, TIMEOUT);
    }

    /** The options menu the main screen builds for its current tab. */
    private static RoboMenu menu(MainActivity_ main) {
        // A new RoboMenu on each call, so items from the previous tab never linger;
        // onCreateOptionsMenu fills it for the current tab.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void assertTab(MainActivity_ main, int page, int title, int menuItem) {
        // Idles first so the page change posted by the tab click has been applied before reading
        // the pager.
        idle();
        assertEquals(page, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(main.getString(title), main.getTitle().toString());
        if (menuItem == 0) {
            assertFalse(menu(main).hasVisibleItems());
        } else {
            assertNotNull(menu(main).findItem(menuItem));
        }
    }

    static ViewPager waitForList(MainActivity_ main) {
        // The pager inside the my-invites tab stays hidden until the invites load, so becoming
        // VISIBLE marks the list as ready.
        final ViewPager pager = (ViewPager) fragment(main, MyInvitesFragment_.class).getView().findViewById(R.id.pager);
        TestServer.idleUntil(() -> pager.getVisibility() == View.VISIBLE, TIMEOUT);
        return pager;
    }

    private static ListView page(MainActivity_ main, int type) {
        // Pages are child fragments of the my-invites tab, found by their "type" argument, which
        // must equal the InvitesPagerAdapter constant passed in.
        for (Fragment page : fragment(main, MyInvitesFragment_.class).getChildFragmentManager().getFragments()) {
            if (page instanceof InviteListFragment && page.getArguments().getInt("type") == type) {
                return ((InviteListFragment) page).getListView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    static void assertOpened(MainActivity_ main, Class<?> screen, InviteJson invite) {
        // getNextStartedActivity takes the oldest recorded start off the shadow's queue, so each
        // tap must be followed by one assertOpened to keep later checks aligned.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The invite travels as JSON in the "invite" extra; only ids are compared after parsing.
        assertEquals(invite.getId(), InviteJson.fromJson(started.getStringExtra("invite")).getId());
    }
}
