/*
 * Exercises the new-invite form, its place picker, the invite-now tab and the share popup under
 * Robolectric, with helpers from InviteScreens and Fixtures. Those helpers sign users in, pass
 * results between activities and answer dialogs. Most tests drive the UI to a saved or refused
 * invite, then read the user's invites back through the API and check the stored fields. The main
 * check is that the picked wall-clock time is kept in the place's zone, whatever the phone's zone
 * or clock. Tests that change the default TimeZone, Joda's default zone or Joda's clock put them
 * back in finally blocks.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.NewInviteActivity_;
import br.com.torrenor.android.ui.activity.PlacePickerActivity_;
import br.com.torrenor.android.ui.fragment.NewInviteNowFragment_;
import br.com.torrenor.android.ui.fragment.SearchInvitesFragment_;
import br.com.torrenor.android.util.DialogUtils;

import com.afollestad.materialdialogs.DialogAction;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating an invite (with its place picker), the invite-now tab and the share popup. */
@RunWith(RobolectricTestRunner.class)
public class NewInviteTest extends InviteScreens {

    @Test
    public void createdInviteIsStoredInThePlaceZoneSharedAndListed() {
        UserDataJson me = signedIn("Criadora", LAT, LNG);
        MainActivity_ main = main();
        shadowOf(main).clickMenuItem(R.id.action_new_invite);
        // Main is paused while the form is in front and resumed only after the form's result is
        // handed back, so the share popup is checked once main is back in front.
        mainController.pause();
        NewInviteActivity_ form = next(main, NewInviteActivity_.class);
        ((EditText) form.findViewById(R.id.title)).setText("Jantar no centro");
        form.findViewById(R.id.dinner).performClick();
        form.findViewById(R.id.two).performClick();
        form.findViewById(R.id.dating).performClick();
        form.findViewById(R.id.women).performClick();
        // Three days ahead at 20:30 on the phone's clock. Seconds are left as they are, but the
        // comparison at the end formats only minutes.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        when.set(Calendar.HOUR_OF_DAY, 20);
        when.set(Calendar.MINUTE, 30);
        form.findViewById(R.id.pick_date).performClick();
        pickDate(when.getTime());
        form.findViewById(R.id.languages).performClick();
        // Taps the first and then the second language row. The stored list is expected as
        // PORTUGUESE, ENGLISH.
        tap(dialog().getListView(), 0);
        tap(dialog().getListView(), 1);
        positive(dialog());
        form.findViewById(R.id.place).performClick();
        PlacePickerActivity_ picker = next(form, PlacePickerActivity_.class);
        picker.findViewById(R.id.current_location).performClick();
        ((EditText) picker.findViewById(R.id.placeSearch)).setText("bar");
        picker.findViewById(R.id.search).performClick();
        // Takes the first search result. Its name is what the stored place must carry.
        tap(places(picker), 0);
        returnResult(form, picker);

        shadowOf(form).clickMenuItem(R.id.create_invite);
        // Confirms the creation dialog. The save finishes asynchronously, so the test waits until
        // the form is finishing before passing its result to main.
        positive(dialog());
        TestServer.idleUntil(form::isFinishing, TIMEOUT);
        returnResult(main, form);
        mainController.resume();
        assertShared(main, R.string.AMESSAGE_CREATED_INVITE);
        List<InviteJson> stored = invites(me);
        // Exactly one invite, so a second submission of the same form would fail here.
        assertEquals(1, stored.size());
        InviteJson invite = stored.get(0);
        assertEquals("Jantar no centro", invite.getTitle());
        assertEquals(TypeJson.DINNER, invite.getType());
        assertEquals(InterestJson.DATING, invite.getInterest());
        assertEquals(Arrays.asList(LookingForJson.WOMEN), invite.getLookingFor());
        assertEquals(Arrays.asList(LanguageJson.PORTUGUESE, LanguageJson.ENGLISH), invite.getLanguages());
        assertEquals("Bar do Largo", invite.getPlace().getName());
        // The picked wall time, read in the place's zone.
        assertEquals("America/Sao_Paulo", invite.getTimeZone());
        // The expected side formats the picked Date in the phone's default zone. Equality
        // therefore means the same hour and minute were kept in America/Sao_Paulo, not just the
        // same instant.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(when.getTime()), inZone(invite));
        // The first page title of the main list counts the user's own invites, here "1 " followed
        // by the label.
        assertEquals("1 " + main.getString(R.string.ATITLE_OWN_INVITES), MainScreenTest.waitForList(main).getAdapter().getPageTitle(0));
    }

    @Test
    public void eachConfirmedFormCreatesOneInviteOnThePickedDay() {
        UserDataJson me = signedIn("Duas vezes", LAT, LNG);
        MainActivity_ main = main();
        // First invite, two days ahead on the real clock.
        create(main, "Primeiro", place(LAT, LNG), inDays(2));
        // The 30th picked while the current month is February.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2031, 2, 10, 12, 0).getMillis());
        try {
            create(main, "Segundo", place(LAT, LNG), new DateTime(2031, 3, 30, 20, 0).toDate());
        } finally {
            // Restored in finally, so a failing create cannot leave later tests on the frozen Joda
            // clock.
            DateTimeUtils.setCurrentMillisSystem();
        }
        List<InviteJson> stored = invites(me);
        assertEquals(2, stored.size());
        // The test expects the invite created second at index 0.
        assertEquals("Segundo", stored.get(0).getTitle());
        assertEquals("2031-03-30 20:00", inZone(stored.get(0)));
    }

    @Test
    public void pickedWallClockTimeIsKeptWhereZonesHaveOrHadSummerTime() {
        UserDataJson me = signedIn("Fusos", LAT, LNG);
        MainActivity_ main = main();
        // Saves both defaults, since the test changes each of them and must put both back.
        TimeZone phone = TimeZone.getDefault();
        DateTimeZone jodaPhone = DateTimeZone.getDefault();
        try {
            // The phone on UTC, a July evening at a Lisbon place (summer time there).
            setPhoneZone("UTC");
            // at() gives 19:30 on a UTC phone, which is 19:30Z. Lisbon in July is UTC+1, so
            // keeping the wall time means storing 18:30Z, which reads as 19:30 in Europe/Lisbon.
            create(main, "Lisboa", place(38.7107, -9.1420), at(2027, Calendar.JULY, 10));
            // The phone on São Paulo, whose summer time ended in 2019, a January evening there.
            setPhoneZone("America/Sao_Paulo");
            // Here the phone and the place share a zone: 19:30 at UTC-3 in January is 22:30Z, and
            // it must read back as 19:30.
            create(main, "São Paulo", place(LAT, LNG), at(2027, Calendar.JANUARY, 20));
        } finally {
            TimeZone.setDefault(phone);
            DateTimeZone.setDefault(jodaPhone);
        }
        List<InviteJson> stored = invites(me);
        assertEquals(2, stored.size());
        // The order of the stored invites isn't relied on, so each one is checked by its title.
        for (InviteJson invite : stored) {
            boolean lisbon = invite.getTitle().equals("Lisboa");
            assertEquals(lisbon ? "Europe/Lisbon" : "America/Sao_Paulo", invite.getTimeZone());
            assertEquals(lisbon ? "2027-07-10 19:30" : "2027-01-20 19:30", inZone(invite));
        }
    }

    @Test
    public void creationRetriedAfterAFailureKeepsThePickedTime() {
        UserDataJson me = signedIn("Outra vez", LAT, LNG);
        TimeZone phone = TimeZone.getDefault();
        DateTimeZone jodaPhone = DateTimeZone.getDefault();
        try {
            setPhoneZone("UTC");
            // The form is opened directly from its intent, without main, because only the form's
            // submissions matter here.
            NewInviteActivity_ form = open(NewInviteActivity_.class, NewInviteActivity_.intent(app).get());
            fill(form, "Jantar", place(LAT, LNG), at(2027, Calendar.JANUARY, 20));
            // With the stored cookie overwritten, the first submission ends in the
            // connection-problem message that the test waits for next.
            new AppPrefs_(app).cookie().put("expired");
            shadowOf(form).clickMenuItem(R.id.create_invite);
            positive(dialog());
            TestServer.idleUntil(() -> TestServer.shows(form, form.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TIMEOUT);
            // Puts the real access token back, so that the second submission with the same form
            // data goes through.
            new AppPrefs_(app).cookie().put(me.getAccessToken());
            shadowOf(form).clickMenuItem(R.id.create_invite);
            positive(dialog());
            TestServer.idleUntil(form::isFinishing, TIMEOUT);
        } finally {
            TimeZone.setDefault(phone);
            DateTimeZone.setDefault(jodaPhone);
        }
        // The retried invite must read 19:30 in the place's zone (22:30Z), not 19:30 UTC as the
        // phone shows it.
        assertEquals("2027-01-20 19:30", inZone(invites(me).get(0)));
    }

    @Test
    public void emptyTitleNoPlaceAndPastDateAreRefused() {
        signedIn("Apressada", LAT, LNG);
        NewInviteActivity_ form = open(NewInviteActivity_.class, NewInviteActivity_.intent(app).get());
        // The empty form is refused for its title first. Setting only the title then moves the
        // refusal on to the missing place.
        assertRefused(form, R.string.AVALIDATION_EMPTY_TITLE);
        ((EditText) form.findViewById(R.id.title)).setText("Almoço");
        assertRefused(form, R.string.AVALIDATION_EMPTY_PLACE);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // A full form whose only fault is a date a year in the past, so the date message is the
        // one expected.
        fill(form, "Almoço", place(LAT, LNG), lastYear.getTime());
        assertRefused(form, R.string.AVALITATION_INVALID_DATE);
        // After three refusals the form is still open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void inviteNowAtAPickedPlaceIsStoredAndSharedFromTheFirstTab() {
        UserDataJson me = signedIn("Já", LAT, LNG);
        MainActivity_ main = main();
        main.findViewById(R.id.invite_now).performClick();
        // Lets queued work run so the invite-now tab is in place before its fragment is looked up.
        idle();
        NewInviteNowFragment_ nowTab = fragment(main, NewInviteNowFragment_.class);
        View tab = nowTab.getView();
        // Half an hour from now; this is why the check at the end allows a minute of slack, at 29
        // minutes.
        tab.findViewById(R.id.whenHalfHour).performClick();
        tab.findViewById(R.id.networking).performClick();
        tab.findViewById(R.id.men).performClick();
        // The picker searches near the device at once; its result comes back through the main screen.
        tab.findViewById(R.id.place).performClick();
        PlacePickerActivity_ picker = next(main, PlacePickerActivity_.class);
        // In this picker, the current-location button is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.current_location).getVisibility());
        tap(places(picker), 0);
        returnResult(main, picker);
        assertEquals("Bar do Largo", ((TextView) tab.findViewById(R.id.place)).getText().toString());

        // Taken before the tap, so the stored time can be checked against a lower bound: before +
        // 1,740,000 ms.
        long before = System.currentTimeMillis();
        tab.findViewById(R.id.invite02).performClick();
        idle();
        positive(dialog());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The pager going back to the first tab is the sign that the invite-now was created.
        TestServer.idleUntil(() -> pager.getCurrentItem() == 0, TIMEOUT);
        assertShared(main, R.string.ATITLE_SHARE_INVITE_NOW_ON_FACEBOOK);
        List<InviteJson> stored = invites(me);
        assertEquals(1, stored.size());
        InviteJson now = stored.get(0);
        assertTrue(now.isNearby());
        // MAN is the value stored for the men button.
        assertEquals(Arrays.asList(LookingForJson.MAN), now.getLookingFor());
        assertEquals("Bar do Largo", now.getPlace().getName());
        assertEquals("America/Sao_Paulo", now.getTimeZone());
        assertTrue(now.getWhen().getTime() >= before + 29 * 60 * 1000L);
        // The tab the pager dropped has left the bus.
        TestServer.idleUntil(() -> !nowTab.isAdded(), TIMEOUT);
        // Once the pager has dropped the tab, it must no longer be registered on the default
        // EventBus.
        assertFalse(EventBus.getDefault().isRegistered(nowTab));
    }

    @Test
    public void anInviteMadeBesideADeclinedInviteNowIsTheOnlyOneStored() {
        UserDataJson me = signedIn("Indecisa", LAT, LNG);
        MainActivity_ main = main();
        main.findViewById(R.id.invite_now).performClick();
        idle();
        View tab = fragment(main, NewInviteNowFragment_.class).getView();
        tab.findViewById(R.id.place).performClick();
        // Skips the picker: its start intent is taken and a place result is handed straight back
        // to main.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("place", place(LAT, LNG)));
        tab.findViewById(R.id.invite02).performClick();
        idle();
        // Declines the invite-now confirmation, so no invite-now should be created.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        idle();

        // The find tab, next to it, opens the form; the form's time zone lookup is its own.
        main.findViewById(R.id.find_invite).performClick();
        idle();
        // The find tab's createTable button is a second way to open the new-invite form.
        fragment(main, SearchInvitesFragment_.class).getView().findViewById(R.id.createTable).performClick();
        NewInviteActivity_ form = next(main, NewInviteActivity_.class);
        fill(form, "Jantar", place(LAT, LNG), inDays(2));
        shadowOf(form).clickMenuItem(R.id.create_invite);
        positive(dialog());
        TestServer.idleUntil(form::isFinishing, TIMEOUT);
        // Waits one more second of real time after the form closes, so a late invite-now would be
        // stored before the count is read. Exactly one invite, not nearby, is expected.
        long settled = System.currentTimeMillis() + 1000;
        TestServer.idleUntil(() -> System.currentTimeMillis() > settled, TIMEOUT);
        List<InviteJson> stored = invites(me);
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).isNearby());
    }

    @Test
    public void shareSendsTheShareIntentAndFacebookInviteNeedsTheFacebookApp() {
        signedIn("Partilha", LAT, LNG);
        MainActivity_ main = main();
        // Opens the popup directly from DialogUtils, without creating an invite first.
        DialogUtils.facebookSharePopup(main, 7L, false);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, whose text starts with the share message.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.ATEXT_SHARE_INVITE_ON_FACEBOOK_MESSAGE)));

        // The Facebook stand-in has no app to show the invite dialog: nothing opens.
        popup.findViewById(R.id.facebook_invite).performClick();
        // The facebook_invite button starts no activity here.
        assertNull(shadowOf(main).getNextStartedActivity());
        popup.findViewById(R.id.dismiss).performClick();
        // The dismiss button closes the popup.
        assertFalse(popup.isShowing());
    }

    /** Opens the form from the my-invites menu, fills it, confirms it and hands its result back. */
    private void create(MainActivity_ main, String title, PlaceJson place, Date when) {
        // Opens the form from main's menu, so the form's result later goes back to main.
        shadowOf(main).clickMenuItem(R.id.action_new_invite);
        NewInviteActivity_ form = next(main, NewInviteActivity_.class);
        fill(form, title, place, when);
        shadowOf(form).clickMenuItem(R.id.create_invite);
        positive(dialog());
        // Creation is asynchronous, so the test waits for the form to finish before handing its
        // result back.
        TestServer.idleUntil(form::isFinishing, TIMEOUT);
        returnResult(main, form);
    }

    /** Title, the place as the picker returns it, and the date through the dialog. */
    private static void fill(NewInviteActivity_ form, String title, PlaceJson place, Date when) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        form.findViewById(R.id.place).performClick();
        // The picker is never built. Its start intent is taken, and a result with the "place"
        // extra is delivered as if the picker had answered.
        Intent picker = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("place", place));
        form.findViewById(R.id.pick_date).performClick();
        pickDate(when);
    }

    private static void assertRefused(NewInviteActivity_ form, int message) {
        // Clears earlier croutons, so a message left from a previous refusal can't satisfy this
        // check.
        Crouton.cancelAllCroutons();
        // Counts the dialogs already shown. A refused form must not open the confirmation dialog,
        // so the count must be unchanged afterwards.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(form).clickMenuItem(R.id.create_invite);
        idle();
        assertTrue(TestServer.shows(form, form.getString(message)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static void assertShared(MainActivity_ main, int title) {
        // Takes the most recent alert dialog, which must be showing with the expected title.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertEquals(main.getString(title), ((TextView) share.findViewById(R.id.shareTitle)).getText().toString());
    }

    private static ListView places(PlacePickerActivity_ picker) {
        ListView places = (ListView) picker.findViewById(R.id.places);
        // Waits until the list of places is visible, which is when the picker has shown its search
        // results.
        TestServer.idleUntil(() -> places.getVisibility() == View.VISIBLE, TIMEOUT);
        return places;
    }

    private static List<InviteJson> invites(UserDataJson user) {
        return Fixtures.api(user.getAccessToken()).getInvites(user.getUser().getId(), "5").getInvites();
    }

    /** The phone's zone, as Android and (through JodaTimeAndroid's receiver) Joda see it. */
    private static void setPhoneZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // Sets Joda's default directly as well, so both time libraries agree on the zone straight
        // away.
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** 19:30 of that day on the phone's clock. */
    private static Date at(int year, int month, int day) {
        Calendar when = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the result is exactly 19:30:00.000. The
        // month is a zero-based Calendar constant, for example JULY is 6.
        when.clear();
        when.set(year, month, day, 19, 30);
        return when.getTime();
    }

    /** The invite's time read in its own zone. */
    private static String inZone(InviteJson invite) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Formats in the zone stored on the invite, not in the phone's zone.
        format.setTimeZone(TimeZone.getTimeZone(invite.getTimeZone()));
        return format.format(invite.getWhen());
    }
}
