/*
 * Exercises the user details screen and the photo viewer under Robolectric against the shared
 * TestServer. open builds the details screen from a user serialised into an intent extra. Because
 * the profile loads asynchronously, each test first waits for a data line to fill. confirm clicks
 * a favorite or block toggle, accepts its dialog and idles until neither response type has an
 * EventBus subscriber. resource reads which drawable a toggle shows, and an Api client made with
 * the signed-in token checks the server side. tap sends a down and an up at a view's centre, then
 * advances the main looper.
 */
package br.com.torrenor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.Api;
import br.com.torrenor.android.data.api.event.BlockUserEvent;
import br.com.torrenor.android.data.api.event.FavoriteUserEvent;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.ChatActivity_;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;
import br.com.torrenor.android.ui.activity.UserImageActivity_;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * User details (profile by id or Facebook uid, business info, block and favorite, chat, mail,
 * data-line popups, Facebook friends) and the user image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    /**
     * Short alias for the shared wait limit used by every idleUntil here.
     */
    private static final long TIMEOUT = TestServer.TIMEOUT;
    /** A 1x1 PNG, sent as the profile photo. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void profileFavoriteBlockChatAndPopup() {
        UserDataJson me = Fixtures.newUser("Ana Lima");
        UserJson other = Fixtures.newUser("Bia Costa").getUser();
        Fixtures.signIn(me);
        Api api = Fixtures.api(me.getAccessToken());
        UserDetailsActivity_ activity = open(other);
        // The second data line fills only once the profile arrives, so non-empty text marks the
        // load as done.
        TestServer.idleUntil(() -> text(activity, R.id.dataLine2).length() > 0, TIMEOUT);
        assertEquals("Bia Costa", activity.getActionBar().getTitle());
        // For a female user that line shows the localized gender string.
        assertEquals(activity.getString(R.string.ATEXT_GENDER_WOMAN), text(activity, R.id.dataLine2));

        // Favoriting adds the user to the server's favorites, swaps to the filled icon and hides
        // block; the same click again undoes all three, and block below mirrors this with favorite
        // hidden.
        confirm(activity, R.id.favoriteUser);
        assertEquals(1, api.getFavorites().getUsers().size());
        assertEquals(other.getId(), api.getFavorites().getUsers().get(0).getId());
        assertEquals(R.drawable.favorited_user, resource(activity, R.id.favoriteUser));
        assertEquals(View.GONE, activity.findViewById(R.id.blockUser).getVisibility());
        confirm(activity, R.id.favoriteUser);
        assertTrue(api.getFavorites().getUsers().isEmpty());
        assertEquals(R.drawable.favorite_user, resource(activity, R.id.favoriteUser));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blockUser).getVisibility());

        confirm(activity, R.id.blockUser);
        assertEquals(other.getId(), api.getBlockedUsers().getUsers().get(0).getId());
        assertEquals(R.drawable.blocked_user, resource(activity, R.id.blockUser));
        assertEquals(View.GONE, activity.findViewById(R.id.favoriteUser).getVisibility());
        confirm(activity, R.id.blockUser);
        assertTrue(api.getBlockedUsers().getUsers().isEmpty());
        assertEquals(R.drawable.block_user, resource(activity, R.id.blockUser));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteUser).getVisibility());

        // Tapping a data line opens a popup titled with the user's name.
        activity.findViewById(R.id.dataLine2).performClick();
        MaterialDialog popup = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bia Costa", popup.getTitleView().getText().toString());

        // The options menu is inflated into a detached menu so the test can see the chat item
        // exists before clicking it.
        assertNotNull(menu(activity).findItem(R.id.action_chat));
        shadowOf(activity).clickMenuItem(R.id.action_chat);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the other user as JSON in its extra; only the id is compared.
        assertEquals(other.getId(), UserJson.fromJson(chat.getStringExtra(ChatActivity_.USER_JSON_EXTRA)).getId());
    }

    @Test
    public void businessUserShowsItsInfoAndMails() {
        Fixtures.signIn(Fixtures.newUser("Caio Reis"));
        UserDataJson data = new UserDataJson("Bar do Largo", UUID.randomUUID() + "@example.com", Fixtures.PASSWORD, GenderJson.NONE);
        data.getUser().setBusinessUser(true);
        // The business account is created straight through a cookie-less API call, with the
        // business flag set before creation.
        UserJson business = Fixtures.api(null).createUser(data).getUser();
        UserDetailsActivity_ activity = open(business);
        // A business profile shows its name on the first data line and offers neither block nor
        // favorite.
        TestServer.idleUntil(() -> text(activity, R.id.dataLine1).equals("Bar do Largo"), TIMEOUT);
        assertEquals(View.GONE, activity.findViewById(R.id.blockUser).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favoriteUser).getVisibility());

        activity.findViewById(R.id.dataLine1).performClick();
        MaterialDialog popup = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The popup body includes the business email.
        assertTrue(popup.getContentView().getText().toString().contains(business.getEmail()));

        assertNotNull(menu(activity).findItem(R.id.action_mail));
        shadowOf(activity).clickMenuItem(R.id.action_mail);
        // Mail goes through a chooser; the wrapped SEND intent carries the address as the first
        // entry of EXTRA_EMAIL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(business.getEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void facebookUidLoadsTheProfileWithNoMutualFriends() {
        Fixtures.signIn(Fixtures.newUser("Davi Melo"));
        // A random id creates a new account through the Facebook login endpoint; the screen then
        // gets only the uid and flags, not the server id, so it must look the profile up by uid.
        UserJson facebook = Fixtures.api(null).loginWithFacebook(UUID.randomUUID().toString(), "id", "secret").getUser();
        UserJson byUid = new UserJson();
        byUid.setFacebookUser(true);
        byUid.setFacebookUid(facebook.getFacebookUid());
        byUid.setName("Facebook");
        byUid.setBusinessUser(false);
        UserDetailsActivity_ activity = open(byUid);
        TestServer.idleUntil(() -> text(activity, R.id.dataLine2).length() > 0, TIMEOUT);
        // Lets the Graph callback posted to the main thread run before the friends section is
        // checked.
        shadowOf(getMainLooper()).idle();
        // The Graph stand-in answers with no data: the mutual friends stay hidden and empty.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.facebookFriends).getVisibility());
        // The friends list stays empty, and the screen stays open.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedFavoriteOrBlockIsUndoneAndUnknownUserClosesTheScreen() {
        UserDataJson me = Fixtures.newUser("Eva Nunes");
        Fixtures.signIn(me);
        // The server refuses to favorite or block yourself.
        UserDetailsActivity_ activity = open(me.getUser());
        TestServer.idleUntil(() -> text(activity, R.id.dataLine2).length() > 0, TIMEOUT);
        // The failed favorite brings the connection alert and restores the icon and block button
        // to how they were before the click.
        confirm(activity, R.id.favoriteUser);
        TestServer.idleUntil(() -> TestServer.shows(activity, activity.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TIMEOUT);
        assertEquals(R.drawable.favorite_user, resource(activity, R.id.favoriteUser));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blockUser).getVisibility());
        // Blocking yourself fails the same way and is undone; confirm has already waited for the
        // response, so the restored state can be read at once.
        confirm(activity, R.id.blockUser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteUser).getVisibility());
        assertEquals(R.drawable.block_user, resource(activity, R.id.blockUser));

        UserJson unknown = new UserJson();
        // Long.MAX_VALUE is an id no created user has, so the load fails, the screen finishes, and
        // the connection text comes as a toast rather than an alert.
        unknown.setId(Long.MAX_VALUE);
        unknown.setBusinessUser(false);
        UserDetailsActivity_ closed = open(unknown);
        TestServer.idleUntil(closed::isFinishing, TIMEOUT);
        assertEquals(closed.getString(R.string.ATEXT_CONNECTION_PROBLEM), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoOpensInTheViewerWhereATapTogglesTheLabel() {
        Fixtures.signIn(Fixtures.newUser("Fabio Reis"));
        UserDataJson data = new UserDataJson("Gabi Melo", UUID.randomUUID() + "@example.com", Fixtures.PASSWORD, GenderJson.FEMALE);
        // The PNG string is sent as the photo hash, so the created user gets a photo URL.
        data.getUser().setPhotoHash(PNG);
        UserJson withPhoto = Fixtures.api(null).createUser(data).getUser();
        UserDetailsActivity_ details = open(withPhoto);
        TestServer.idleUntil(() -> text(details, R.id.dataLine2).length() > 0, TIMEOUT);
        details.findViewById(R.id.userImage).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // Tapping the photo starts the viewer with that user's photo URL in its extra.
        assertEquals(withPhoto.getPhotoUrl(), intent.getStringExtra(UserImageActivity_.URL_EXTRA));

        // Building the viewer from the same intent keeps the URL; the image loads asynchronously,
        // so the test waits for a drawable.
        UserImageActivity_ viewer = Robolectric.buildActivity(UserImageActivity_.class, intent).setup().get();
        ImageView photo = (ImageView) viewer.findViewById(R.id.content);
        TestServer.idleUntil(() -> photo.getDrawable() != null, TIMEOUT);
        // The label and the action bar title both show the name passed along from the details
        // screen.
        assertEquals("Gabi Melo", text(viewer, R.id.contentDescription));
        assertEquals("Gabi Melo", viewer.getActionBar().getTitle());

        // Each tap toggles the label and the action bar together: hidden after one tap, shown
        // again after the second.
        tap(photo);
        assertEquals(View.GONE, viewer.findViewById(R.id.contentDescription).getVisibility());
        assertFalse(viewer.getActionBar().isShowing());
        tap(photo);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.contentDescription).getVisibility());
        assertTrue(viewer.getActionBar().isShowing());
    }

    @Test
    public void photoThatArrivesAfterTheViewerOpensIsFittedToIt() {
        // No one signs in here; the viewer is built directly with url and label extras, so the
        // photo arrives only after the view is laid out.
        UserDataJson data = new UserDataJson("Hana Lopes", UUID.randomUUID() + "@example.com", Fixtures.PASSWORD, GenderJson.FEMALE);
        data.getUser().setPhotoHash(PNG);
        UserJson withPhoto = Fixtures.api(null).createUser(data).getUser();
        UserImageActivity_ viewer = Robolectric.buildActivity(UserImageActivity_.class,
                UserImageActivity_.intent(RuntimeEnvironment.getApplication()).url(withPhoto.getPhotoUrl()).label("Hana Lopes").get()).setup().get();
        ImageView photo = (ImageView) viewer.findViewById(R.id.content);
        TestServer.idleUntil(() -> photo.getDrawable() != null, TIMEOUT);
        // Fitted: the photo is shown as wide as the view, not at its own size.
        RectF shown = new RectF(photo.getDrawable().getBounds());
        // Maps the drawable's bounds through the image matrix to get its on-screen rectangle; a
        // width within half a pixel of the view's means the matrix scaled it to fit.
        photo.getImageMatrix().mapRect(shown);
        assertEquals(photo.getWidth(), shown.width(), 0.5f);
    }

    private static UserDetailsActivity_ open(UserJson user) {
        // The user travels as JSON in the intent and is parsed back by the screen during setup.
        Intent intent = UserDetailsActivity_.intent(RuntimeEnvironment.getApplication()).userJson(user.toJson()).get();
        return Robolectric.buildActivity(UserDetailsActivity_.class, intent).setup().get();
    }

    private static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Inflates the screen's options menu into a RoboMenu that is not attached to the activity,
        // so its items can be queried.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Clicks the view, then the confirmation's Yes, and idles until the confirmation had its
     * answer: its callback leaves the bus then.
     */
    private static void confirm(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both event types are checked because this one helper serves both the block and the
        // favorite toggles.
        TestServer.idleUntil(() -> !EventBus.getDefault().hasSubscriberForEvent(BlockUserEvent.Response.class)
                && !EventBus.getDefault().hasSubscriberForEvent(FavoriteUserEvent.Response.class), TIMEOUT);
    }

    private static void tap(View view) {
        // A down and an up 50 ms apart at the centre form a single tap; idling a second lets any
        // delayed tap handling run before the caller checks the result.
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resource(Activity activity, int id) {
        // Reads back the drawable resource id the image was created from, so the icon state can be
        // compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
