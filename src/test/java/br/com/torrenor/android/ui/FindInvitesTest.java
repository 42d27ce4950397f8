/*
 * Drives the find tab and the invite filter screen through Robolectric. Invites are created on the
 * test server through the API, and the test then waits for the list to show them. Each test signs
 * in at a random spot and creates invites there, or one degree away when it needs them out of
 * reach. It then opens the main screen and waits in findTab for the first page before scrolling,
 * refreshing or tapping. The cards helper unwraps the list's header and footer adapter to reach
 * the InviteCardAdapter. That adapter holds the loaded invites, and the assertions read it.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.BusinessInviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteFilterActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.PlaceSearchActivity_;
import br.com.torrenor.android.ui.fragment.SearchInvitesFragment_;
import br.com.torrenor.android.ui.widget.InviteCardAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find tab (near the device, pages, refresh, favorite, detail) and its filter. Each
 * test has a spot of its own, far from the other tests' invites.
 */
@RunWith(RobolectricTestRunner.class)
public class FindInvitesTest extends InviteScreens {

    /**
     * Each coordinate falls in [-60, -20), because Math.random() is in [0, 1); a draw of 0.5 gives
     * -40.
     */
    private final double lat = -60 + Math.random() * 40, lng = -60 + Math.random() * 40;

    @Test
    public void listsNearbyInvitesInPagesAndRefreshShowsNewOnes() {
        signedIn("Procura", lat, lng);
        String host = Fixtures.newUser("Anfitriã").getAccessToken();
        PlaceJson place = place(lat, lng);
        // Twelve invites on successive days are more than the first page of 10, so reaching 12
        // needs a second page.
        for (int i = 1; i <= 12; i++) {
            invite(host, "Convite " + i, place, inDays(i), false);
        }
        // One degree of latitude away, so this invite is expected never to be listed; the totals
        // of 12 and 13 leave it out.
        invite(host, "Longe", place(lat + 1, lng), inDays(1), false);

        MainActivity_ main = main();
        ListView list = findTab(main, 10);
        // The invite one day ahead is expected first, so cards are ordered soonest first.
        assertEquals("Convite 1", cards(list).getItem(0).getTitle());
        assertEquals(1, list.getFooterViewsCount());
        // Scrolling to the end asks for the next page.
        list.setSelection(list.getCount() - 1);
        waitForCards(list, 12);
        // The counter shows the total number of cards loaded, formatted into the plural string,
        // here 12.
        assertEquals(main.getString(R.string.AMESSAGE_INVITE_DETAIL_MULTIPLE_SPOT_AVAILABLE, 12),
                ((TextView) list.findViewById(R.id.inviteCounter)).getText().toString());

        // A pull to refresh ends in the layout's listener (its spinner animation never ends here).
        invite(host, "Convite 13", place, inDays(13), false);
        list.setSelection(0);
        fragment(main, SearchInvitesFragment_.class).onRefresh();
        // A refresh clears the cards at once, before the server answers.
        assertEquals(0, cards(list).getCount());
        // The refreshed first page is loaded before scrolling asks for the rest, which now
        // includes the thirteenth invite.
        TestServer.idleUntil(() -> cards(list).getCount() >= 10, TIMEOUT);
        list.setSelection(list.getCount() - 1);
        waitForCards(list, 13);
    }

    @Test
    public void aFailedPageIsShownAndAskedForAgain() {
        UserDataJson me = signedIn("Insiste", lat, lng);
        String host = Fixtures.newUser("Anfitrião").getAccessToken();
        for (int i = 1; i <= 12; i++) {
            invite(host, "Convite " + i, place(lat, lng), inDays(i), false);
        }
        MainActivity_ main = main();
        ListView list = findTab(main, 10);
        AppPrefs_ prefs = new AppPrefs_(app);
        // A cookie the server rejects makes the next page request fail.
        prefs.cookie().put("expired");
        list.setSelection(list.getCount() - 1);
        // The failure is expected to show the connection problem message on the main screen.
        TestServer.idleUntil(() -> TestServer.shows(main, main.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TIMEOUT);
        // Restores the real token, so the same page can be asked for again.
        prefs.cookie().put(me.getAccessToken());
        list.setSelection(list.getCount() - 1);
        // Scrolling again re-requests the page that failed, and the list reaches all 12.
        waitForCards(list, 12);

        // A failed first page (here a pull to refresh) takes the spinner away.
        Crouton.cancelAllCroutons();
        prefs.cookie().put("expired");
        fragment(main, SearchInvitesFragment_.class).onRefresh();
        View progress = fragment(main, SearchInvitesFragment_.class).getView().findViewById(R.id.progress);
        // Waits for both the hidden spinner and the message, so a spinner left spinning after the
        // failure would make this test time out.
        TestServer.idleUntil(() -> progress.getVisibility() == View.GONE && TestServer.shows(main, main.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TIMEOUT);
    }

    @Test
    public void aCardAlreadyAskedForSendsNoOtherRequest() {
        UserDataJson me = signedIn("Pedinte", lat, lng);
        String host = Fixtures.newUser("Anfitriã").getAccessToken();
        invite(host, "Primeiro", place(lat, lng), inDays(1), false);
        InviteJson asked = invite(host, "Segundo", place(lat, lng), inDays(2), false);
        // Accepting through the API before the screen opens means the server already marks this
        // invite as asked for.
        Fixtures.api(me.getAccessToken()).acceptInvite(asked.getId());
        MainActivity_ main = main();
        ListView list = findTab(main, 2);
        // The list binds a row that showed the first card again for the one asked for, as on a scroll.
        View row = cards(list).getView(1, cards(list).getView(0, null, list), list);
        // The reused row must show the sent-request label, not the first card's join label.
        assertEquals(main.getString(R.string.AMESSAGE_ASK_TO_PARTICIPATE_SENT), ((TextView) row.findViewById(R.id.join)).getText().toString());
        // Records the latest dialog, so the test can tell whether the click opens another one.
        Dialog shown = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.join).performClick();
        // The same dialog object is still the latest, so the click opened nothing new.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void favoriteFromACardAndTapOpensTheDetail() {
        UserDataJson me = signedIn("Fã", lat, lng);
        InviteJson happyHour = invite(businessUser("Bar").getAccessToken(), "Happy hour", place(lat, lng), inDays(2), false);
        MainActivity_ main = main();
        ListView list = findTab(main, 1);
        // A freshly bound row is used for the click, and again for reading the count after the
        // server answers.
        cards(list).getView(0, null, list).findViewById(R.id.favoriteTag).performClick();
        TestServer.idleUntil(() -> cards(list).getItem(0).isFavoritedByUser(), TIMEOUT);
        assertEquals("1", ((TextView) cards(list).getView(0, null, list).findViewById(R.id.favoriteTag)).getText().toString());
        // The server also records the favorite for this user, not only the card.
        assertTrue(Fixtures.api(me.getAccessToken()).getInvite(happyHour.getId(), "5").getInvite().isFavoritedByUser());

        cards(list).getView(0, null, list).performClick();
        MainScreenTest.assertOpened(main, BusinessInviteDetailActivity_.class, happyHour);
    }

    @Test
    public void filterFromTheFindTabNarrowsItsList() {
        signedIn("Filtra", lat, lng);
        String host = Fixtures.newUser("Anfitrião").getAccessToken();
        Date day = inDays(5);
        PlaceJson elsewhere = place(lat + 1, lng);
        // Only this invite matches all the choices below: lunch, English, networking, three spots,
        // this day and the far place. Each other invite differs in type, language or place.
        InviteJson match = invite(host, "Almoço em inglês", elsewhere, day, TypeJson.LUNCH, LanguageJson.ENGLISH);
        invite(host, "Jantar em inglês", elsewhere, day, TypeJson.DINNER, LanguageJson.ENGLISH);
        invite(host, "Almoço em português", elsewhere, day, TypeJson.LUNCH, LanguageJson.PORTUGUESE);
        // This invite is at the device's spot, so choosing the far location below is what leaves
        // it out.
        invite(host, "Almoço aqui", place(lat, lng), day, TypeJson.LUNCH, LanguageJson.ENGLISH);

        MainActivity_ main = main();
        ListView list = findTab(main, 1);
        shadowOf(main).clickMenuItem(R.id.action_filter);
        InviteFilterActivity_ filter = next(main, InviteFilterActivity_.class);
        filter.findViewById(R.id.lunch).performClick();
        // Networking and three spots match what the six-argument invite helper sets on every
        // invite it makes.
        filter.findViewById(R.id.networking).performClick();
        filter.findViewById(R.id.three).performClick();
        filter.findViewById(R.id.chooseDate).performClick();
        pickDate(day);
        filter.findViewById(R.id.chooseLanguage).performClick();
        // Entry 1 of the language list is English, as the next assertion checks.
        tap(dialog().getListView(), 1);
        assertEquals(main.getString(R.string.ATEXT_LANGUAGE_ENGLISH), ((TextView) filter.findViewById(R.id.languages)).getText().toString());
        // Another location: the place search answers with a place far from the device.
        filter.findViewById(R.id.nearby).performClick();
        Activity search = next(filter, PlaceSearchActivity_.class);
        // Delivers the place search's result straight to the filter, as if a place had been chosen
        // there.
        shadowOf(filter).receiveResult(search.getIntent(), Activity.RESULT_OK, new Intent().putExtra("place", elsewhere));
        filter.findViewById(R.id.allfilter).performClick();
        // Applying the filter finishes the filter screen.
        assertTrue(filter.isFinishing());

        returnResult(main, filter);
        // Only the lunch invite in English at the far place should remain.
        TestServer.idleUntil(() -> cards(list).getCount() == 1 && cards(list).getItem(0).getId().equals(match.getId()), TIMEOUT);
    }

    @Test
    public void filterShowsTheCurrentOneAndClearDropsIt() {
        FilterJson current = new FilterJson();
        current.setType(TypeJson.DINNER);
        current.setInterest(InterestJson.DATING);
        current.setSpotQuantity(2);
        current.setLanguage(LanguageJson.FRENCH);
        // Opens the filter with a current filter in its filterJson extra, so the screen should
        // start with those choices.
        InviteFilterActivity_ filter = open(InviteFilterActivity_.class, InviteFilterActivity_.intent(app).filterJson(current.toJson()).get());
        assertEquals(R.id.dinner, ((RadioGroup) filter.findViewById(R.id.type)).getCheckedRadioButtonId());
        assertEquals(filter.getString(R.string.ATEXT_LANGUAGE_FRENCH), ((TextView) filter.findViewById(R.id.languages)).getText().toString());

        filter.findViewById(R.id.clear).performClick();
        assertFalse(((RadioButton) filter.findViewById(R.id.dinner)).isChecked());
        assertEquals("", ((TextView) filter.findViewById(R.id.languages)).getText().toString());
        // After a clear, applying returns RESULT_OK with no filter extra, which drops the filter.
        filter.findViewById(R.id.allfilter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertNull(shadowOf(filter).getResultIntent().getSerializableExtra("filter"));
    }

    /** Opens the find tab and waits for its first page of cards. */
    private static ListView findTab(MainActivity_ main, int cards) {
        main.findViewById(R.id.find_invite).performClick();
        ListView list = (ListView) fragment(main, SearchInvitesFragment_.class).getView().findViewById(R.id.inviteList);
        // cards may be null until the adapter is set, so the wait checks for null first; the exact
        // count is asserted only afterwards.
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE && cards(list) != null && cards(list).getCount() > 0, TIMEOUT);
        assertEquals(cards, cards(list).getCount());
        return list;
    }

    private static void waitForCards(ListView list, int count) {
        TestServer.idleUntil(() -> cards(list).getCount() == count, TIMEOUT);
    }

    private static InviteCardAdapter cards(ListView list) {
        // Returns null while the list has no adapter yet.
        return list.getAdapter() == null ? null : (InviteCardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static InviteJson invite(String token, String title, PlaceJson place, Date day, TypeJson type, LanguageJson language) {
        InviteJson invite = new InviteJson();
        invite.setTitle(title);
        invite.setWhen(day);
        invite.setType(type);
        invite.setInterest(InterestJson.NETWORKING);
        // Three spots and the networking interest are fixed here, and the filter test relies on
        // both.
        invite.setSpotQuantity(3L);
        invite.setLanguages(Arrays.asList(language));
        invite.setPlace(place);
        invite.setTimeZone("America/Sao_Paulo");
        return Fixtures.api(token).createInvite(new InviteDataJson(invite)).getInvite();
    }
}
