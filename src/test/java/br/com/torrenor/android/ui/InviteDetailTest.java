/*
 * Opens each invite detail screen as a chosen viewer and checks what it shows and what its buttons
 * change on the test server. The screens covered are the regular, business and now-type invites.
 * Each test creates users and invites through the API, opens the screen with detail, and taps
 * buttons and dialogs. It then reads the invite back with seenBy to check the server-side result.
 * Creators, guests and other users see different buttons, so the same invite is often opened for
 * more than one viewer. confirmAndClose covers the usual pattern of button, confirmation and
 * closed screen.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.InviteStatus;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.OfferType;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.BusinessInviteDetailActivity_;
import br.com.torrenor.android.ui.activity.ChatActivity_;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteNowDetailActivity_;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite detail screens against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteDetailTest extends DetailScreens {

    @Test
    public void inviteDetailShowsTheInviteAndJoins() {
        UserDataJson creator = Fixtures.newUser("Carla Dias");
        UserDataJson guest = Fixtures.newUser("Davi Rocha");
        // The random part keeps the title unique among invites that other tests leave on the
        // server.
        InviteJson invite = create(creator, invite("Jantar " + UUID.randomUUID(), DAYS));

        Activity screen = detail(InviteDetailActivity_.class, guest, invite);
        assertEquals(invite.getTitle(), text(screen, R.id.inviteTitle));
        assertEquals("Carla Dias", text(screen, R.id.userName));
        assertEquals("Bar do Largo", text(screen, R.id.placeName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.participant2container).getVisibility());
        // A guest has no cancel button.
        assertEquals(View.GONE, screen.findViewById(R.id.cancel).getVisibility());

        screen.findViewById(R.id.ok).performClick();
        // Joining asks for confirmation first, and then a popup is dismissed before the screen
        // closes.
        confirm();
        popup(R.id.dismiss).performClick();
        assertTrue(seenBy(guest, invite).isParticipating());
        assertTrue(screen.isFinishing());
        // The screen closes with RESULT_OK, so whoever opened it can tell the guest joined.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void unknownLanguagesAndTheMapShowInACommaDecimalLocale() {
        UserDataJson creator = Fixtures.newUser("Olga Pires");
        InviteJson unknown = invite("Jantar " + UUID.randomUUID(), DAYS);
        // Language names the app doesn't know read as null.
        unknown.setLanguages(Arrays.asList((LanguageJson) null));
        InviteJson invite = create(creator, unknown);
        // Saves the default locale, which the finally block restores so later tests keep their
        // formatting.
        Locale locale = Locale.getDefault();
        // Brazilian Portuguese formats decimals with a comma, which the map URL must not use.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            Activity screen = detail(InviteDetailActivity_.class, creator, invite);
            assertEquals(screen.getString(R.string.ATEXT_UNDEFINED_FIELD), text(screen, R.id.inviteLanguages));
            // Reads Picasso's pending-request map through reflection to find what the map image
            // view is loading.
            Map<ImageView, ?> loading = ReflectionHelpers.getField(Picasso.with(screen), "targetToAction");
            Request map = ReflectionHelpers.callInstanceMethod(loading.get((ImageView) screen.findViewById(R.id.map)), "getRequest");
            // Expects dots and six decimals, so -23.5567 appears as -23.556700 despite the comma
            // locale.
            assertEquals("-23.556700,-46.662200", map.uri.getQueryParameter("center"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void creatorSharesAndCancelsAfterConfirming() {
        UserDataJson creator = Fixtures.newUser("Eva Nunes");
        InviteJson invite = create(creator, invite("Almoço " + UUID.randomUUID(), DAYS));

        Activity screen = detail(InviteDetailActivity_.class, creator, invite);
        assertEquals(View.GONE, screen.findViewById(R.id.join).getVisibility());
        // The creator gets no chat menu item.
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_chat));
        screen.findViewById(R.id.share).performClick();
        assertEquals(screen.getString(R.string.AMESSAGE_CREATED_INVITE), ((TextView) popup(R.id.shareTitle)).getText().toString());
        popup(R.id.dismiss).performClick();

        screen.findViewById(R.id.cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(InviteStatus.OPEN, seenBy(creator, invite).getStatus());
        confirmAndClose(screen, R.id.cancel);
        assertEquals(InviteStatus.CANCELED, seenBy(creator, invite).getStatus());
    }

    @Test
    public void participantAbandonsAndReachesMapProfileAndChat() {
        UserDataJson creator = Fixtures.newUser("Fabio Reis");
        UserDataJson guest = Fixtures.newUser("Gabi Melo");
        InviteJson invite = create(creator, invite("Happy hour " + UUID.randomUUID(), DAYS));
        // The guest accepts through the API before the screen opens, so it opens in the
        // participant state.
        Fixtures.api(guest.getAccessToken()).acceptInvite(invite.getId());

        Activity screen = detail(InviteDetailActivity_.class, guest, invite);
        assertEquals(View.GONE, screen.findViewById(R.id.join).getVisibility());
        screen.findViewById(R.id.map).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map click starts a VIEW Intent whose data carries the place's coordinates as a loc:
        // label.
        assertTrue(map.getDataString().contains("loc:-23.5567,-46.6622"));
        screen.findViewById(R.id.receiver_image).performClick();
        // Each assertStarted consumes one started Intent, so the profile and chat launches are
        // checked in the order they happened.
        assertStarted(screen, UserDetailsActivity_.class, creator);
        shadowOf(screen).clickMenuItem(R.id.action_chat);
        assertStarted(screen, ChatActivity_.class, creator);

        confirmAndClose(screen, R.id.abandon);
        assertFalse(seenBy(guest, invite).isParticipating());
    }

    @Test
    public void businessInviteShowsInfoFavoritesWatchesMailsAndJoins() {
        UserDataJson business = businessUser("Bar do Largo");
        UserDataJson guest = Fixtures.newUser("Hugo Alves");
        InviteJson offer = invite("Rodízio " + UUID.randomUUID(), DAYS);
        offer.setOfferType(OfferType.DISCOUNT);
        offer.setOfferValue("20");
        InviteJson invite = create(business, offer);

        Activity screen = detail(BusinessInviteDetailActivity_.class, guest, invite);
        // A discount offer of "20" is shown as "20% off".
        assertEquals("20% off", text(screen, R.id.offerType));
        // With no favorites yet, the favorite count is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.favoriteCount).getVisibility());
        // Waits until the dialog the screen showed on opening is no longer showing, before using
        // the menu.
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), TIMEOUT);
        shadowOf(screen).clickMenuItem(R.id.action_mail);
        // The mail action starts a chooser, and the mail Intent sits inside it under EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(business.getUser().getEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        screen.findViewById(R.id.favoriteInvite).performClick();
        // The count shows "1" only after the server answers the favorite.
        TestServer.idleUntil(() -> text(screen, R.id.favoriteCount).equals("1"), TIMEOUT);
        assertTrue(seenBy(guest, invite).isFavoritedByUser());
        screen.findViewById(R.id.watchCreator).performClick();
        TestServer.idleUntil(() -> text(screen, R.id.watchCreator).equals(screen.getString(R.string.ABUTTON_STOP_WATCH_CREATOR)), TIMEOUT);
        assertTrue(seenBy(guest, invite).isWatchingCreator());
        screen.findViewById(R.id.userImage).performClick();
        assertStarted(screen, UserDetailsActivity_.class, business);

        screen.findViewById(R.id.join).performClick();
        confirm();
        // A business invite confirms the join at once, and the popup says so.
        assertEquals("Invite confirmed", ((TextView) popup(R.id.dismiss)).getText().toString());
        // The guest is expected as the first participant.
        assertEquals(guest.getUser().getId(), seenBy(guest, invite).getParticipants().get(0).getId());
    }

    @Test
    public void inviteNowIsJoinedOrRejected() {
        UserDataJson creator = Fixtures.newUser("Joana Luz");
        UserDataJson guest = Fixtures.newUser("Kaio Dutra");
        UserDataJson other = Fixtures.newUser("Lara Maia");
        InviteJson invite = inviteNow(creator);

        Activity screen = detail(InviteNowDetailActivity_.class, guest, invite);
        assertEquals("Joana Luz", text(screen, R.id.userName));
        screen.findViewById(R.id.profile).performClick();
        assertStarted(screen, UserDetailsActivity_.class, creator);
        shadowOf(screen).clickMenuItem(R.id.action_chat);
        assertStarted(screen, ChatActivity_.class, creator);
        screen.findViewById(R.id.join).performClick();
        confirm();
        popup(R.id.dismiss).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(seenBy(guest, invite).isParticipating());

        // A third user opens the same now-type invite, which offers a reject button.
        Activity rejecting = detail(InviteNowDetailActivity_.class, other, invite);
        rejecting.findViewById(R.id.reject).performClick();
        // Rejecting closes the screen only after the server call, so the test waits for it.
        TestServer.idleUntil(rejecting::isFinishing, TIMEOUT);
        assertTrue(rejecting.isFinishing());
        assertTrue(seenBy(other, invite).isRejectedNearby());
    }

    @Test
    public void businessInviteAndInviteNowAreAbandonedAndCanceled() {
        UserDataJson business = businessUser("Bar Central");
        UserDataJson creator = Fixtures.newUser("Mara Sol");
        UserDataJson guest = Fixtures.newUser("Nei Campos");
        InviteJson offer = create(business, invite("Chopp " + UUID.randomUUID(), DAYS));
        InviteJson now = inviteNow(creator);
        Fixtures.api(guest.getAccessToken()).acceptInvite(offer.getId());
        Fixtures.api(guest.getAccessToken()).acceptInvite(now.getId());

        confirmAndClose(detail(BusinessInviteDetailActivity_.class, guest, offer), R.id.abandon);
        assertFalse(seenBy(guest, offer).isParticipating());
        Activity screen = detail(InviteNowDetailActivity_.class, guest, now);
        // A guest who already joined has no reject button.
        assertEquals(View.GONE, screen.findViewById(R.id.reject).getVisibility());
        confirmAndClose(screen, R.id.abandon);
        assertFalse(seenBy(guest, now).isParticipating());

        // The cancel checks run last, after the guest has abandoned both invites.
        confirmAndClose(detail(BusinessInviteDetailActivity_.class, business, offer), R.id.cancel);
        assertEquals(InviteStatus.CANCELED, seenBy(business, offer).getStatus());
        confirmAndClose(detail(InviteNowDetailActivity_.class, creator, now), R.id.cancel);
        assertEquals(InviteStatus.CANCELED, seenBy(creator, now).getStatus());
    }

    /** Taps the button, then Yes on its confirmation, and waits for the screen to close. */
    private static void confirmAndClose(Activity screen, int button) {
        // The click opens the confirmation that confirm() answers with Yes.
        screen.findViewById(button).performClick();
        confirm();
        // The screen finishes only after the server answers, so the test waits for it.
        TestServer.idleUntil(screen::isFinishing, TIMEOUT);
    }

    private static InviteJson inviteNow(UserDataJson creator) {
        // Starts one hour ahead (3600 × 1000 = 3,600,000 ms) and is created through
        // createInviteNow, not createInvite.
        return Fixtures.api(creator.getAccessToken()).createInviteNow(new InviteDataJson(invite("Agora " + UUID.randomUUID(), 3600 * 1000L))).getInvite();
    }
}
