package br.com.torrenor.android.pusher;

import android.os.Bundle;
import android.util.Log;

import br.com.torrenor.android.TorreNorApp;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.ChatJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.data.json.DateJsonParser;
import br.com.torrenor.android.pusher.event.ChatEvent;
import br.com.torrenor.android.pusher.event.SubscribeEvent;
import br.com.torrenor.android.pusher.event.UnsubscribeEvent;
import br.com.torrenor.android.util.NotificationUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import timber.log.Timber;

/**
 * Singleton bean that registers itself on the default EventBus in its constructor, so one instance
 * handles all subscribe and unsubscribe events.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PusherListener implements ConnectionEventListener, ChannelEventListener {

    @App
    TorreNorApp app;

    @Pref
    AppPrefs_ prefs;

    private Pusher pusher;

    private Channel channel;

    public PusherListener() {
        EventBus.getDefault().register(this);
        Timber.d("Pusher listener started!!!!");
        PusherOptions options = new PusherOptions().setEncrypted(System.getProperty("torrenor.pusher.host") == null)
                .setHost(System.getProperty("torrenor.pusher.host", "ws.pusherapp.com")).setWsPort(Integer.getInteger("torrenor.pusher.port", 80));
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
        // Bound to every connection state so the user channel is subscribed on connect and unbound
        // on disconnect.
        pusher.getConnection().bind(ConnectionState.ALL, this);
        connect();
    }

    /**
     * Marked to run in the background so connecting does not block the caller's thread.
     */
    @Background
    void connect() {
        pusher.connect();
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {
        Timber.d("Successfully subscribed to channel %s", channelName);
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange change) {
        Timber.d("Connection state changed: " + change);
        // On connect, subscribe to the logged-in user's channel, e.g. user id 42 gives "user-42";
        // an empty user pref means no one is logged in.
        if (change.getCurrentState().equals(ConnectionState.CONNECTED)) {
            if (!prefs.user().get().equals("")) {
                // subscribe throws IllegalArgumentException for a channel already subscribed; it
                // is only logged, and binding uses the channel kept from the earlier subscription.
                try {
                    channel = pusher.subscribe(String.format("user-%d", UserJson.fromJson(prefs.user().get()).getId()));
                } catch (IllegalArgumentException ex) {
                    Log.w("TorreNor", "Already subscribed");
                }
                channel.bind("new_message", this);
                Timber.d("Binded!");
            }
        } else if (change.getCurrentState().equals(ConnectionState.DISCONNECTING)) {
            if (channel != null) {
                channel.unbind("new_message", this);
            }
        }
    }

    @Override
    public void onError(String message, String code, Exception e) {
        Timber.e(e, message);
    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {
        // The custom DateJsonParser is registered so Date fields in the payload parse.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonParser())
                .create();
        final ChatJson chat = gson.fromJson(data, ChatJson.class);

        // Skip the notification when the sender's chat is the one currently open
        if (!chat.getMessage().getFrom().getId().toString().equals(prefs.chat().get())) {
            final Bundle notificationData = new Bundle();
            notificationData.putString("message", chat.getMessage().getFrom().getName() + ": " + chat.getMessage().getMessage());
            NotificationUtils.notifyMessage(app, notificationData);
        }
        // Posted for every message, including ones from the open chat, so the chat screen can
        // update.
        EventBus.getDefault().post(new ChatEvent(chat));
    }

    /**
     * Run by EventBus on a background thread; unbinds the channel, if one was subscribed, and
     * leaves channel "user-<id>".
     */
    public void onEventBackgroundThread(UnsubscribeEvent event) {
        Timber.d("Unsubscribing channel user-%d", event.getId());
        if (channel != null) {
            channel.unbind("new_message", this);
        }
        pusher.unsubscribe(String.format("user-%d", event.getId()));
    }

    /**
     * Run by EventBus on a background thread; an already-subscribed channel is only logged and
     * bound again.
     */
    public void onEventBackgroundThread(SubscribeEvent event) {
        Timber.d("Subscribing channel user-%d", event.getId());
        try {
            channel = pusher.subscribe(String.format("user-%d", event.getId()));
        } catch (IllegalArgumentException ex) {
            Log.w("TorreNor", "Already subscribed");
        }
        channel.bind("new_message", this);
        Timber.d("Binded!");
    }
}
