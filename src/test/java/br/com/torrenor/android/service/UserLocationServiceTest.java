package br.com.torrenor.android.service;

import android.app.Application;
import android.content.Intent;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.event.UserLocationEvent;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.ProfileEditActivity_;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location reporting by UserLocationService_, and its start on boot. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void mainScreenStartsServiceThatSendsTheLastLocation() {
        UserDataJson user = Fixtures.newUser("Teo Alves");
        Fixtures.signIn(user);
        double latitude = -50 + 100 * new Random().nextDouble();
        Fixtures.setLocation(latitude, -46.6622);

        Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).get()).setup();
        ServiceController<UserLocationService_> service = Robolectric.buildService(UserLocationService_.class, startedService()).create();
        try {
            runTimer(service.get());
            TestServer.idleUntil(() -> TestServer.start().getUserLocation(user.getUser().getId()) != null, 10000);
            assertArrayEquals(new double[] {latitude, -46.6622}, TestServer.start().getUserLocation(user.getUser().getId()), 1e-9);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void runWithNoFixYetSendsTheLocationFoundASecondLater() throws InterruptedException {
        UserDataJson user = Fixtures.newUser("Rui Paiva");
        Fixtures.signIn(user);
        ServiceController<UserLocationService_> service = Robolectric.buildService(UserLocationService_.class).create();
        try {
            // On the service's Timer the task runs on a thread of its own, with no looper.
            Thread timer = new Thread((TimerTask) ReflectionHelpers.getField(service.get(), "timerTask"));
            timer.start();
            timer.join();
            Fixtures.setLocation(-22.9068, -43.1729);
            TestServer.idleUntil(() -> TestServer.start().getUserLocation(user.getUser().getId()) != null, TestServer.TIMEOUT);
            assertArrayEquals(new double[] {-22.9068, -43.1729}, TestServer.start().getUserLocation(user.getUser().getId()), 1e-9);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void logoutStopsTheServiceWhichThenSendsNothing() {
        Fixtures.signIn(Fixtures.newUser("Ivo Braga"));
        Fixtures.setLocation(-23.5567, -46.6622);
        ServiceController<UserLocationService_> service = Robolectric.buildService(UserLocationService_.class).create();
        Sent sent = new Sent();
        EventBus.getDefault().register(sent);
        try {
            ProfileEditActivity_ profile = Robolectric.buildActivity(ProfileEditActivity_.class, ProfileEditActivity_.intent(app).get()).setup().get();
            profile.findViewById(R.id.logout).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(UserLocationService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

            runTimer(service.get());
            assertTrue(sent.requests.isEmpty());
        } finally {
            EventBus.getDefault().unregister(sent);
            service.destroy();
        }
    }

    @Test
    public void bootCompletedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        startedService();
    }

    /** Subscriber that records the location requests posted on the bus. */
    public static class Sent {
        final List<UserLocationEvent.Request> requests = new ArrayList<>();

        public void onEvent(UserLocationEvent.Request request) {
            requests.add(request);
        }
    }

    /** The next started UserLocationService_ intent, skipping other services started before it. */
    private Intent startedService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!UserLocationService_.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the task the service scheduled on its timer at once, instead of 6 minutes later. */
    private static void runTimer(UserLocationService service) {
        ((TimerTask) ReflectionHelpers.getField(service, "timerTask")).run();
    }
}
