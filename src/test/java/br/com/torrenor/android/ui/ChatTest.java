/*
 * Runs the chat screen against the test server to cover loading its history, sending a message,
 * getting a live message, and noting the open chat in prefs while it is open. A second test covers
 * a message from a user whose chat is not open, which becomes a notification that opens the
 * messages list. Each test signs in first with signIn. That helper stores the user and waits until
 * the server has a subscriber on the user's channel. Only then does it open ChatActivity_ through
 * chat, so live messages sent later are delivered.
 */
package br.com.torrenor.android.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.Api;
import br.com.torrenor.android.data.api.type.ChatRequestJson;
import br.com.torrenor.android.data.api.type.MessageJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.pusher.event.SubscribeEvent;
import br.com.torrenor.android.ui.activity.ChatActivity_;
import br.com.torrenor.android.ui.activity.MessagesActivity_;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat (history pages, send, live messages through Pusher, the open chat marked in prefs) and
 * the notification of a message from a user whose chat is not open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The Robolectric application context, which serves both for preferences and for system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each notification the app posts, so the tests can count and inspect them
     * without a real status bar.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void reset() {
        // Runs before each test, so each test starts from a reset server.
        TestServer.reset();
    }

    @Test
    public void historySendAndLiveMessageWithoutNotification() {
        UserDataJson me = Fixtures.newUser("Lia Souza");
        UserDataJson other = Fixtures.newUser("Marco Teles");
        Api otherApi = Fixtures.api(other.getAccessToken());
        // Two pages of history (the server hands out 20 a page).
        for (int i = 1; i <= 25; i++) {
            otherApi.sendMessage(me.getUser().getId(), new ChatRequestJson("m" + i));
        }
        signIn(me);
        ActivityController<ChatActivity_> controller = chat(other);
        ListAdapter adapter = ((ListView) controller.get().findViewById(R.id.messages)).getAdapter();
        // History arrives asynchronously, so the test waits until the count reaches 25 or
        // TestServer.TIMEOUT passes.
        TestServer.idleUntil(() -> adapter.getCount() == 25, TestServer.TIMEOUT);
        // Position 0 holds the first message sent and position 24 the last, so the list is
        // expected oldest first.
        assertEquals("m1", text(adapter, 0));
        assertEquals("m25", text(adapter, 24));
        // While the chat is open, the prefs hold the partner's user id as a string.
        assertEquals(String.valueOf(other.getUser().getId()), new AppPrefs_(app).chat().get());

        EditText content = (EditText) controller.get().findViewById(R.id.commentContent);
        // The surrounding spaces check that the text is trimmed before it is sent and shown.
        content.setText("  Bora jantar?  ");
        controller.get().findViewById(R.id.send).performClick();
        // The field is checked right after the click, before any server answer, so it is expected
        // to clear at once.
        assertEquals("", content.getText().toString());
        TestServer.idleUntil(() -> adapter.getCount() == 26, TestServer.TIMEOUT);
        assertEquals("Bora jantar?", text(adapter, 25));
        // Reads the partner's own history and expects the message just sent as its first entry,
        // from the signed-in user.
        MessageJson stored = otherApi.getMessageHistory().getMessages().get(0);
        assertEquals("Bora jantar?", stored.getMessage());
        assertEquals(me.getUser().getId(), stored.getFrom().getId());

        // This arrives through the channel that signIn subscribed to, not through a history
        // reload.
        otherApi.sendMessage(me.getUser().getId(), new ChatRequestJson("Bora!"));
        TestServer.idleUntil(() -> adapter.getCount() == 27, TestServer.TIMEOUT);
        assertEquals("Bora!", text(adapter, 26));
        // No notification is expected, because this message comes from the user whose chat is
        // open.
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Pausing and stopping the screen is expected to clear the open-chat pref back to an empty
        // string.
        controller.pause().stop();
        assertEquals("", new AppPrefs_(app).chat().get());
    }

    @Test
    public void messageFromAnotherUserNotifiesAndOpensMessages() throws Exception {
        UserDataJson me = Fixtures.newUser("Nina Rocha");
        UserDataJson other = Fixtures.newUser("Otto Reis");
        UserDataJson third = Fixtures.newUser("Paula Gil");
        signIn(me);
        ListAdapter adapter = ((ListView) chat(other).get().findViewById(R.id.messages)).getAdapter();

        // The sender is neither the signed-in user nor the open chat's partner, so the message
        // should notify rather than land in the list.
        Fixtures.api(third.getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Oi Nina"));
        TestServer.idleUntil(() -> notifications.size() == 1, TestServer.TIMEOUT);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Paula Gil: Oi Nina", shadowOf(notification).getContentText().toString());
        // The open chat's list stays empty, because the message belongs to another conversation.
        assertEquals(0, adapter.getCount());

        // The notification's PendingIntent holds the Intent it would start, and the shadow exposes
        // that Intent for checking.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessagesActivity_.class.getName(), opened.getComponent().getClassName());
        // Starts the messages screen from exactly that Intent, as tapping the notification would.
        MessagesActivity_ messages = Robolectric.buildActivity(MessagesActivity_.class, opened).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.list);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 1, TestServer.TIMEOUT);
        assertEquals("Oi Nina", ((MessageJson) list.getAdapter().getItem(0)).getMessage());
    }

    /** Stores the user on the device and subscribes its Pusher channel, as a sign-in does. */
    private static void signIn(UserDataJson user) {
        Fixtures.signIn(user);
        // Subscribes the user's channel through the event bus.
        EventBus.getDefault().post(new SubscribeEvent(user.getUser().getId()));
        // Waits until the server sees a subscriber on channel "user-" plus the id, so messages
        // sent after this point reach the device.
        TestServer.idleUntil(() -> TestServer.start().hasSubscriber("user-" + user.getUser().getId()), TestServer.TIMEOUT);
    }

    private ActivityController<ChatActivity_> chat(UserDataJson with) {
        // Passes the partner as JSON in the userJson extra. setup() drives the activity through
        // create, start and resume before returning.
        return Robolectric.buildActivity(ChatActivity_.class, ChatActivity_.intent(app).userJson(with.getUser().toJson()).get()).setup();
    }

    private static String text(ListAdapter adapter, int position) {
        // The adapter items are MessageJson, so the cast reads the message text at that position.
        return ((MessageJson) adapter.getItem(position)).getMessage();
    }
}
