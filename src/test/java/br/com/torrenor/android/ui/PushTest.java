package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.UpdateGcmEvent;
import br.com.torrenor.android.data.api.type.DeviceTokenRequestJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.MessagesActivity_;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit.RetrofitError;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GCM push becomes a notification whose intent the main screen routes; the GCM token is
 * sent on resume while the device stores none.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends DetailScreens {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void invitePushOpensTheMainScreenOnTheInviteDetail() {
        UserDataJson business = businessUser("Bar da Praça");
        InviteJson invite = create(business, invite("Happy hour " + UUID.randomUUID(), DAYS));
        Fixtures.signIn(Fixtures.newUser("Fabiana Cruz"));

        Intent tapped = push(new Intent().putExtra("action", "BUSINESS_INVITE_CREATED").putExtra("id", String.valueOf(invite.getId()))
                .putExtra("message", "Bar da Praça criou um convite"));
        assertEquals(MainActivity_.class.getName(), tapped.getComponent().getClassName());
        Activity main = open(MainActivity_.class, tapped);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, TIMEOUT);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(invite.getId(), InviteJson.fromJson(detail.getStringExtra("invite")).getId());
    }

    @Test
    public void invitePushForAnInviteTheServerLacksShowsTheProblem() {
        Fixtures.signIn(Fixtures.newUser("Hilda Reis"));
        Activity main = open(MainActivity_.class, push(new Intent().putExtra("action", "INVITE_HAPPENS_TODAY").putExtra("id", "0")
                .putExtra("message", "Seu convite é hoje")));
        TestServer.idleUntil(() -> TestServer.shows(main, main.getString(R.string.ATEXT_CONNECTION_PROBLEM)), TIMEOUT);
    }

    @Test
    public void messagePushOpensMessagesAndAcceptancePushTheNotificationsTab() {
        Fixtures.signIn(Fixtures.newUser("Gustavo Leme"));
        Intent messages = push(new Intent().putExtra("type", "MESSAGE").putExtra("id", "12").putExtra("message", "Oi"));
        assertEquals(MessagesActivity_.class.getName(), messages.getComponent().getClassName());
        assertEquals(12L, messages.getSerializableExtra("messageId"));

        Intent tapped = push(new Intent().putExtra("action", "ACCEPTANCE_CREATED").putExtra("id", "7").putExtra("message", "Pedido"));
        assertEquals(NotificationActionJson.ACCEPTANCE_CREATED, tapped.getSerializableExtra("notificationAction"));
        Activity main = open(MainActivity_.class, tapped);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(main.getString(R.string.ATITLE_NOTIFICATIONS), main.getTitle().toString());
    }

    @Test
    public void rateNotificationOpensTheRatingPopup() {
        UserDataJson creator = Fixtures.newUser("Heloisa Prado");
        UserDataJson guest = Fixtures.newUser("Igor Bastos");
        InviteJson invite = RatingTest.happened(creator, guest);
        Fixtures.signIn(guest);

        open(MainActivity_.class, MainActivity_.intent(app).notificationAction(NotificationActionJson.INVITE_TO_RATE).tableId(invite.getId()).get());
        popup(R.id.send);
        assertTrue(text(popup(R.id.message), R.id.message).contains("Heloisa Prado"));
    }

    @Test
    public void gcmTokenIsSentOnResumeWhileNoneIsStored() throws Exception {
        UserDataJson user = Fixtures.newUser("Julia Teles");
        Fixtures.signIn(user);
        GcmEvents events = new GcmEvents();
        EventBus.getDefault().register(events);
        try {
            ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).get()).setup();
            TestServer.idleUntil(() -> events.responses.size() == 1, TIMEOUT);
            assertFalse(events.responses.get(0).isError());
            String token = new AppPrefs_(app).gcm().get();
            assertEquals(GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.gcm_project_id)), token);
            try {
                Fixtures.api(user.getAccessToken()).sendGcmId(new DeviceTokenRequestJson(token));
                fail("the server did not know the token");
            } catch (RetrofitError e) {
                assertEquals(304, e.getResponse().getStatus());
            }

            main.pause().resume();
            shadowOf(getMainLooper()).idle();
            assertEquals(1, events.requests.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** Delivers the push as GCM does and answers the intent of the notification it posted. */
    private Intent push(Intent push) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(push.getStringExtra("message"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    public static class GcmEvents {
        final List<UpdateGcmEvent.Request> requests = new CopyOnWriteArrayList<>();
        final List<UpdateGcmEvent.Response> responses = new CopyOnWriteArrayList<>();

        public void onEvent(UpdateGcmEvent.Request request) {
            requests.add(request);
        }

        public void onEvent(UpdateGcmEvent.Response response) {
            responses.add(response);
        }
    }
}
