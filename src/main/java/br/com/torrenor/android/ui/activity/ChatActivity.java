/*
 * Chat with one user, whose JSON arrives as an extra. afterViews parses that user, stores their id
 * in prefs.chat, and requests history page 1. Each successful history response appends messages
 * and requests the next page while hasNextPage is true. Incoming ChatEvent messages from this user
 * are appended live. send posts a SendMessageEvent.Request, and the message is appended only when
 * its successful Response arrives.
 */
package br.com.torrenor.android.ui.activity;

import android.widget.EditText;
import android.widget.ListView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.ChatMessagesEvent;
import br.com.torrenor.android.data.api.event.SendMessageEvent;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.pusher.event.ChatEvent;
import br.com.torrenor.android.ui.widget.ChatAdapter;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

    @ViewById
    ListView messages;
    @ViewById(R.id.commentContent)
    EditText content;

    @Bean
    ChatAdapter adapter;

    @Pref
    AppPrefs_ prefs;

    @Extra
    String userJson;

    private UserJson user;
    /**
     * Next history page to request. It is post-incremented at each request, so the requests go for
     * 1, 2, 3 and onward until a response reports no next page.
     */
    int page = 1;

    @Override
    protected void onStart() {
        super.onStart();
        // The stored id marks this conversation as open while the screen is visible. onStop clears
        // it, and onStart writes it back when the user returns.
        if (user != null) {
            prefs.chat().put(String.valueOf(user.getId()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        prefs.chat().remove();
    }

    @AfterViews
    void afterViews() {
        messages.setAdapter(adapter);
        EventBus.getDefault().register(this);
        user = UserJson.fromJson(userJson);
        // Written here as well, since the user is only known after parsing the extra.
        prefs.chat().put(String.valueOf(user.getId()));
        getActionBar().setTitle(user.getName());
        EventBus.getDefault().post(new ChatMessagesEvent.Request(user.getId(), page++));
    }

    public void onEventMainThread(ChatMessagesEvent.Response response) {
        if (!response.isError()) {
            adapter.addAll(response.getChatHistory().getMessages());
            // Pages are appended at the end of the adapter, and after each page the list scrolls
            // to its last row.
            messages.setSelection(messages.getCount() - 1);
            if (response.getChatHistory().isHasNextPage()) {
                EventBus.getDefault().post(new ChatMessagesEvent.Request(user.getId(), page++));
            }
        } else {
            Crouton.makeText(getContext(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    // Receive chat event
    public void onEventMainThread(ChatEvent event) {
        // Only messages whose sender equals this chat's user are shown; messages from other
        // conversations are dropped here.
        if (event.getChat().getMessage().getFrom().equals(user)) {
            adapter.add(event.getChat().getMessage());
        }
    }

    public void onEventMainThread(SendMessageEvent.Response response) {
        if (!response.isError()) {
            adapter.add(response.getChat().getMessage());
        } else {
            Crouton.makeText(getContext(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    @Click(R.id.send)
    public void send() {
        // Whitespace-only input is not sent. The trimmed text is posted and the field is cleared
        // at once, before the server responds.
        if (!content.getText().toString().trim().isEmpty()) {
            EventBus.getDefault().post(new SendMessageEvent.Request(user.getId(), content.getText().toString().trim()));
            content.setText("");
        }
    }

}
