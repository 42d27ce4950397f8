/*
 * Tests MessagesActivity_, the conversations list, against the test server. Users and messages are
 * created through the API fixtures before signing in, then the activity is built and set up, and
 * each test waits with TestServer.idleUntil until the list shows. A tap is checked through the
 * ChatActivity_ intent the shadow records; a deletion is a long press followed by a click on the
 * dialog's first item, then confirmed on the server. The retry test registers a Responses
 * subscriber on the default EventBus to wait for the failed load before retrying.
 */
package br.com.torrenor.android.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.MessagesEvent;
import br.com.torrenor.android.data.api.type.ChatRequestJson;
import br.com.torrenor.android.data.api.type.MessageJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.ChatActivity_;
import br.com.torrenor.android.ui.activity.MessagesActivity_;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversations list; a tap opens the chat, a long press deletes a history, retry. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void conversationOpensItsChatAndLongPressDeletesIt() {
        UserDataJson me = Fixtures.newUser("Hugo Alves");
        UserDataJson other = Fixtures.newUser("Iris Prado");
        Fixtures.api(other.getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Oi, tudo bem?"));
        Fixtures.signIn(me);
        MessagesActivity_ activity = open();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits for the list to be visible with exactly one row; by then the progress view must be
        // gone.
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1, TestServer.TIMEOUT);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("Iris Prado", ((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString());
        assertEquals("Oi, tudo bem?", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());

        // The shadow's performItemClick fires the list's item click listener for row 0.
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat gets the other user as JSON in the user extra; ids are compared after parsing.
        assertEquals(other.getUser().getId(), UserJson.fromJson(chat.getStringExtra(ChatActivity_.USER_JSON_EXTRA)).getId());

        longPress(list, list.getChildAt(0));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Runs posted work so the dialog's list is filled before its first item is clicked.
        shadowOf(getMainLooper()).idle();
        shadowOf(dialog.getListView()).performItemClick(0);
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 0, TestServer.TIMEOUT);
        // The test expects only my side of the conversation to be deleted: my history is empty,
        // while the sender still has the one message.
        assertTrue(Fixtures.api(me.getAccessToken()).getMessageHistory().getMessages().isEmpty());
        assertEquals(1, Fixtures.api(other.getAccessToken()).getMessageHistory().getMessages().size());
    }

    @Test
    public void pushedMessageOpensItsChatOnceNotAgainAfterAnArchive() {
        UserDataJson me = Fixtures.newUser("Lia Souza");
        UserDataJson pushed = Fixtures.newUser("Mauro Reis");
        Fixtures.api(pushed.getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Chegou?"));
        Fixtures.api(Fixtures.newUser("Nina Costa").getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Bom dia"));
        // The sender's history gives the id of the pushed message, which is passed as messageId
        // the way a push would open the screen.
        MessageJson message = Fixtures.api(pushed.getAccessToken()).getMessageHistory().getMessages().get(0);
        Fixtures.signIn(me);
        MessagesActivity_ activity = Robolectric.buildActivity(MessagesActivity_.class,
                MessagesActivity_.intent(RuntimeEnvironment.getApplication()).messageId(message.getId()).get()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Both conversations must be listed; by then the screen has started the chat for the
        // pushed message's sender.
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2, TestServer.TIMEOUT);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(pushed.getUser().getId(), UserJson.fromJson(chat.getStringExtra(ChatActivity_.USER_JSON_EXTRA)).getId());

        // Rows are not assumed to be in any order: if row 0 holds the pushed message, row 1 is
        // used, otherwise row 0.
        int other = ((MessageJson) list.getAdapter().getItem(0)).getId() == message.getId() ? 1 : 0;
        longPress(list, list.getChildAt(other));
        shadowOf(getMainLooper()).idle();
        shadowOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, TestServer.TIMEOUT);
        // The chat start was already taken off the queue above, so null means the reload after the
        // archive did not open the chat again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void retryAfterAnErrorLoadsTheConversations() {
        UserDataJson me = Fixtures.newUser("Jonas Lima");
        UserDataJson other = Fixtures.newUser("Karla Dias");
        Fixtures.api(other.getAccessToken()).sendMessage(me.getUser().getId(), new ChatRequestJson("Vamos?"));
        Fixtures.signIn(me);
        AppPrefs_ prefs = new AppPrefs_(RuntimeEnvironment.getApplication());
        // The stored cookie is replaced so the first load fails and the screen is left waiting for
        // a retry.
        prefs.cookie().put("expired");
        Responses responses = new Responses();
        // The subscriber is registered only around the first load and unregistered in finally, so
        // a failed wait does not leave it on the default bus for later tests.
        EventBus.getDefault().register(responses);
        MessagesActivity_ activity;
        try {
            activity = open();
            TestServer.idleUntil(() -> responses.error, TestServer.TIMEOUT);
        } finally {
            EventBus.getDefault().unregister(responses);
        }
        ListView list = (ListView) activity.findViewById(R.id.list);
        // After the error the list stays hidden and the progress view stays shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        prefs.cookie().put(me.getAccessToken());
        activity.findViewById(R.id.retry).performClick();
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, TestServer.TIMEOUT);
        assertEquals("Vamos?", ((MessageJson) list.getAdapter().getItem(0)).getMessage());
    }

    /** Notes an error answer to the conversations request. */
    public static class Responses {
        /**
         * volatile because the event may be delivered on whatever thread posts it, while the test
         * thread polls the flag.
         */
        volatile boolean error;

        public void onEvent(MessagesEvent.Response response) {
            // Uses |= so that a later successful response cannot clear an error already seen.
            error |= response.isError();
        }
    }

    private static MessagesActivity_ open() {
        return Robolectric.buildActivity(MessagesActivity_.class, MessagesActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
    }

    /** Holds a finger on the row until the list reports a long press. */
    private static void longPress(ListView list, View row) {
        // Both events share this downTime, which ties the DOWN and the UP into one gesture.
        long now = SystemClock.uptimeMillis();
        // A row's left and top are relative to the list, so this is the row's centre in the
        // coordinates the list's touch events use.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock by a second, past the long-press timeout, fires the long click
        // before the finger lifts; a plain idle would only give a tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
