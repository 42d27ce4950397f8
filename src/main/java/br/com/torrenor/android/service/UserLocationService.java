package br.com.torrenor.android.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.UserLocationEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

import timber.log.Timber;

/**
 * Service class. This class is responsible for retrieving the user location
 * in the background and periodically sending it to the server.
 */

@EService
public class UserLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Timer delay and period in milliseconds: 360000 ms is 6 minutes, so the first run comes 6
     * minutes after scheduling.
     */
    static final private int UPDATE_TIME_PERIOD = 360000;

    @Pref
    AppPrefs_ prefs;

    private Timer timer;
    private TimerTask timerTask;
    private Location location;
    private GoogleApiClient client = null;
    /** Retries run on the main thread: the timer's thread has no looper. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs after injection: builds the location client and timer, then connects; the periodic task
     * normally starts in onConnected.
     */
    @AfterInject
    void initService() {
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // On a repeat call with a timer already present, the current task is cancelled and
        // replaced.
        if (timer == null) {
            Timber.i("initService() - new timer");
            timer = new Timer();
        } else {
            Timber.i("initService() - restart timer");
            timerTask.cancel();
            startTimer();
        }

        if (!client.isConnected()) {
            client.connect();
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so each start builds a new task.
     */
    private void startTimer() {
        timerTask = new TimerTask() {
            public void run() {
                try {
                    Timber.i("Timer is running, try get user location.");
                    // An empty user pref means no one is logged in, so this run is skipped.
                    if (prefs.user().get().equals("")) {
                        Timber.i("No user logged in, do not get user location.");
                    } else {
                        final Location loc = LocationServices.FusedLocationApi.getLastLocation(client);
                        // With no fix yet, a retry is posted for one second later, replacing one
                        // still pending; the last stored location, if any, is still sent in this run.
                        if (loc == null) {
                            handler.removeCallbacks(this);
                            handler.postDelayed(this, 1000);
                        } else {
                            location = loc;
                        }
                        postLastUserLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(timerTask, UPDATE_TIME_PERIOD, UPDATE_TIME_PERIOD);
    }

    /**
     * Restarts the periodic task once the client connects, cancelling any earlier task first.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (timer != null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            startTimer();
        }
    }

    /**
     * Stops posting while the client is suspended; the timer stays alive so onConnected can start
     * a new task.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Timber.d("onConnectionSuspended() called. Network connection is down!");
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Stops posting after a failed connection; the timer stays alive for a later onConnected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.d("onConnectionFailed() called.Network connection is down!");
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Nothing is posted until a location has been found; registration for the reply happens on
     * first post.
     */
    private void postLastUserLocation() {
        if (location != null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            EventBus.getDefault().post(new UserLocationEvent.Request(location));
        }
    }

    /**
     * Delivered on the main thread by EventBus; only logs whether the server accepted the
     * location.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserLocationEvent.Response response) {
        if (!response.isError()) {
            Timber.i("User location - " + location + " - sent to server");
        } else {
            Timber.d("Failed to send user location.");
        }
    }

    /**
     * Cancelling the timer ends all scheduled tasks; the client is disconnected in the same branch
     * because initService creates both together.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            Timber.d("onDestroy() - cancel timer");
            timer.cancel();
            client.disconnect();
        }
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
