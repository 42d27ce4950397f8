/*
 * Drives the near-me map end to end under Robolectric. It creates eleven invites through the API
 * around a random point, signs in a second user located at that point, and opens the map from the
 * find tab's menu. It then checks that the camera is centred there, that the markers end up
 * covering every created title, and that tapping a marker's info window starts the detail screen
 * for that same invite. The map is read straight after getMapAsync, so the test needs the map
 * callback to run before that call returns.
 */
package br.com.torrenor.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.type.AddressJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.NearMeActivity_;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The near-me map from the find tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

    /**
     * Runs before every test in this class, so TestServer starts from its reset state each time.
     */
    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void mapShowsEveryPageOfNearInvitesAndOpensTheirDetail() {
        // A place of its own, so no other test's invites are near; 11 invites make two pages.
        Random random = new Random();
        // Latitude falls in [-50, 50) and longitude in [-170, 170); a draw of 0.5 for both gives
        // (0, 0). The eleven invites reach at most 0.01 degrees further north, so every point
        // stays a valid coordinate.
        double latitude = -50 + 100 * random.nextDouble(), longitude = -170 + 340 * random.nextDouble();
        UserDataJson creator = Fixtures.newUser("Rui Prado");
        // Maps each title to the id the API returned. The titles "Jantar 0" to "Jantar 10" are
        // distinct, so a marker's title is enough to find its invite.
        Map<String, Long> created = new HashMap<>();
        for (int i = 0; i < 11; i++) {
            // Each invite sits 0.001 degrees further north than the one before. The farthest one
            // (i = 10) is 0.01 degrees, about 1.1 km, from the centre.
            InviteJson invite = invite("Jantar " + i, latitude + i * 0.001, longitude);
            created.put(invite.getTitle(), Fixtures.api(creator.getAccessToken()).createInvite(new InviteDataJson(invite)).getInvite().getId());
        }
        // The viewer is a different user from the creator, and is signed in only after all the
        // invites exist.
        Fixtures.signIn(Fixtures.newUser("Lia Torres"));
        // The location and the permission are both in place before the main activity is built, so
        // the map has them from its first setup.
        Fixtures.setLocation(latitude, longitude);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Activity main = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).get()).setup().get();
        main.findViewById(R.id.find_invite).performClick();
        // The near action is clicked only after the find tab has been selected, because it belongs
        // to that tab's menu.
        shadowOf(main).clickMenuItem(R.id.action_near);
        // Robolectric only records the start. The recorded intent is then handed to buildActivity
        // so that the near-me screen gets the same extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NearMeActivity_.class.getName(), started.getComponent().getClassName());

        FragmentActivity nearMe = Robolectric.buildActivity(NearMeActivity_.class, started).setup().get();
        Fragment fragment = nearMe.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A one-element array lets the lambda store the map. The value is used on the very next
        // lines.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // A tolerance of 1e-9 degrees means the camera target must be the set location, not just
        // close to it.
        assertEquals(latitude, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(longitude, map[0].getCameraPosition().target.longitude, 1e-9);
        // The find tab's list answers on the same bus, so a page may come twice: compare titles.
        Set<String> shown = new HashSet<>();
        // Polls until the titles of all markers seen so far equal the eleven created titles. The
        // set only grows, so a title that was never created keeps this false until TIMEOUT.
        TestServer.idleUntil(() -> {
            for (Marker marker : map[0].getMarkers()) {
                shown.add(marker.getTitle());
            }
            return shown.equals(created.keySet());
        }, TestServer.TIMEOUT);

        // The map calls its info-window listener, the fragment, when the marker's window is tapped.
        Marker marker = map[0].getMarkers().get(10);
        ((GoogleMap.OnInfoWindowClickListener) fragment).onInfoWindowClick(marker);
        // The detail start is read from the near-me activity, not from main, because the fragment
        // starts it from there.
        Intent detail = shadowOf(nearMe).getNextStartedActivity();
        assertEquals(InviteDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the invite as JSON in the "invite" extra. Its id must match the
        // id recorded for the tapped marker's title.
        assertEquals(created.get(marker.getTitle()), InviteJson.fromJson(detail.getStringExtra("invite")).getId());
    }

    /**
     * Builds a dinner invite at the given coordinates for three days from now. 3 * 24 * 3600 *
     * 1000L is 259,200,000 ms. The zone is always America/Sao_Paulo, whatever the coordinates.
     */
    private static InviteJson invite(String title, double latitude, double longitude) {
        AddressJson address = new AddressJson();
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PlaceJson place = new PlaceJson();
        place.setName("Bar do Largo");
        place.setAddress(address);
        InviteJson invite = new InviteJson();
        invite.setTitle(title);
        invite.setWhen(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        invite.setType(TypeJson.DINNER);
        invite.setInterest(InterestJson.MAKE_FRIENDS);
        invite.setLookingFor(LookingForJson.WOMEN);
        invite.setLanguages(Arrays.asList(LanguageJson.PORTUGUESE));
        invite.setSpotQuantity(2L);
        invite.setTimeZone("America/Sao_Paulo");
        invite.setPlace(place);
        return invite;
    }
}
