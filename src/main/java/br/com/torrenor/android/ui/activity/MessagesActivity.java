/*
 * Shows the current user's message list and opens a chat with the other party of a tapped message.
 * The list is loaded through an EventBus request and response pair. afterViews registers with the
 * bus and posts the first request, and the response handler fills the adapter. When a message id
 * extra was passed in, the handler also opens that message's chat once. A long press offers to
 * archive the history with the other party, and a successful archive response reloads the list
 * with the same request.
 */
package br.com.torrenor.android.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.DeleteMessageHistoryEvent;
import br.com.torrenor.android.data.api.event.MessagesEvent;
import br.com.torrenor.android.data.api.type.MessageJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.widget.MessageAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_messages)
public class MessagesActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Bean
    MessageAdapter adapter;
    @ViewById
    ListView list;
    @ViewById
    CircularProgressBar progress;
    @ViewById
    ImageView retry;
    @Pref
    AppPrefs_ prefs;
    @Extra
    Long messageId;

    @AfterViews
    void afterViews() {
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        list.setAdapter(adapter);
        retry.setColorFilter(getResources().getColor(R.color.dark_orange));
        // Registered before doRequest posts, so this activity is already a subscriber when the
        // response is posted.
        EventBus.getDefault().register(this);
        doRequest();
    }

    /**
     * Shows the spinner and hides the list until a response arrives; used both for the first load
     * and for the retry button.
     */
    private void doRequest() {
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        EventBus.getDefault().post(new MessagesEvent.Request());
    }

    /**
     * On an error response nothing changes here, so the spinner stays visible and the list hidden,
     * and the retry button starts a new request.
     */
    public void onEventMainThread(MessagesEvent.Response response) {
        if (!response.isError()) {
            list.setVisibility(View.VISIBLE);
            adapter.setMessages(response.getMessages().getMessages());
            progress.setVisibility(View.GONE);
            // open the chat of the message passed as extra, if any
            if (messageId != null) {
                MessageJson message = findMessageById(response.getMessages().getMessages(), messageId);
                if (message != null) {
                    // Cleared so that a later reload, e.g. after an archive, does not open it again.
                    messageId = null;
                    // The chat partner is whichever side of the message is not the user stored in
                    // preferences: if the sender equals that user the recipient is opened,
                    // otherwise the sender.
                    ChatActivity_.intent(this).
                            userJson((message.getFrom().equals(UserJson.fromJson(prefs.user().get()))
                                    ? message.getTo() : message.getFrom()).toJson()).start();
                }
            }
        }
    }

    /**
     * Linear scan that returns the first message with a matching id, or null when none matches or
     * the list is empty.
     */
    MessageJson findMessageById(List<MessageJson> messages, Long id) {
        for (MessageJson message : messages) {
            if (message.getId() == id) return message;
        }
        return null;
    }

    @Click(R.id.retry)
    public void retry() {
        doRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is resolved to the adapter's MessageJson item.
        MessageJson message = (MessageJson) parent.getItemAtPosition(position);
        ChatActivity_.intent(this).
                userJson((message.getFrom().equals(UserJson.fromJson(prefs.user().get())) ?
                        message.getTo() : message.getFrom()).toJson()).start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageJson message = (MessageJson) parent.getItemAtPosition(position);
        // Only the other party's id is kept; it is final so the dialog callback below can use it.
        final long userId = message.getFrom().equals(UserJson.fromJson(prefs.user().get())) ? message.getTo().getId() :
                message.getFrom().getId();

        // Single-choice dialog with one archive item; -1 means no item is preselected.
        new MaterialDialog.Builder(this).
                items(new String[]{getString(R.string.ABUTTON_ARCHIVE_MESSAGE_HISTORY)}).
                itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The progress dialog stays up until the DeleteMessageHistoryEvent
                        // response handler dismisses it.
                        showDialog();
                        EventBus.getDefault().post(new DeleteMessageHistoryEvent.Request(userId));
                        return true;
                    }

                }).show();

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * Dismisses the progress dialog in both outcomes; on success it repeats the doRequest steps to
     * reload the list, on error it shows an alert and leaves the list as it was.
     */
    public void onEventMainThread(DeleteMessageHistoryEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            progress.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessagesEvent.Request());
        } else
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
    }

}
