package br.com.torrenor.android.data.api;

import android.location.Location;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.event.FacebookSignUpEvent;
import br.com.torrenor.android.data.api.event.InviteCreationEvent;
import br.com.torrenor.android.data.api.event.InviteEvent;
import br.com.torrenor.android.data.api.event.SendMessageEvent;
import br.com.torrenor.android.data.api.event.SignInEvent;
import br.com.torrenor.android.data.api.event.SignUpEvent;
import br.com.torrenor.android.data.api.event.UserInvitesEvent;
import br.com.torrenor.android.data.api.type.AddressJson;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.InviteStatus;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.pusher.event.ChatEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's modules against the server replacement: Request events posted on the bus come back as
 * Responses holding what the replacement stored, including the branches no screen reaches
 * (bad credentials, 404 read as "none", 304 for a known device token, Pusher messages).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRoundTripTest {

    private static final long TIMEOUT = TestServer.TIMEOUT;
    private static final String PASSWORD = Fixtures.PASSWORD;

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void signUpAndSignInGiveTheStoredUser() {
        String email = uniqueEmail();
        UserJson created = signUp("Ana Souza", email);
        assertNotNull(created.getId());
        assertEquals("Ana Souza", created.getName());
        assertEquals(email, created.getEmail());
        assertEquals(GenderJson.FEMALE, created.getGender());
        assertFalse(created.getFacebookUser());

        // The device token sent at sign-up is known now: the server answers 304 to it.
        SignInEvent.Response signedIn = post(new SignInEvent.Request(email, PASSWORD), SignInEvent.Response.class);
        assertFalse(signedIn.isError());
        assertEquals(created.getId(), signedIn.getUser().getId());
    }

    @Test
    public void badCredentialsGiveAnErrorResponse() {
        String email = uniqueEmail();
        signUp("Bruno Lima", email);
        assertTrue(post(new SignInEvent.Request(email, "wrong"), SignInEvent.Response.class).isError());
        assertTrue(post(new SignInEvent.Request(uniqueEmail(), PASSWORD), SignInEvent.Response.class).isError());
    }

    @Test
    public void knownFacebookTokenAndDeviceTokenSignInTheSameUser() {
        String token = UUID.randomUUID().toString();
        FacebookSignUpEvent.Response first = post(new FacebookSignUpEvent.Request(token), FacebookSignUpEvent.Response.class);
        assertFalse(first.isError());
        assertTrue(first.getResponse().getUser().getFacebookUser());

        FacebookSignUpEvent.Response again = post(new FacebookSignUpEvent.Request(token), FacebookSignUpEvent.Response.class);
        assertFalse(again.isError());
        assertEquals(first.getResponse().getUser().getId(), again.getResponse().getUser().getId());
    }

    @Test
    public void createdInviteIsFoundByAFilteredSearch() {
        Location here = randomLocation();
        UserJson creator = signUp("Carla Dias", uniqueEmail());
        InviteJson dinner = create(invite("Dinner " + UUID.randomUUID(), TypeJson.DINNER, here));
        assertNotNull(dinner.getId());
        assertEquals(creator.getId(), dinner.getCreator().getId());
        assertEquals(InviteStatus.OPEN, dinner.getStatus());
        assertEquals("Bar do Largo", dinner.getPlace().getName());
        assertEquals(LanguageJson.PORTUGUESE, dinner.getLanguages().get(0));
        create(invite("Lunch " + UUID.randomUUID(), TypeJson.LUNCH, here));

        signUp("Davi Rocha", uniqueEmail());
        FilterJson filter = new FilterJson();
        filter.setType(TypeJson.DINNER);
        filter.setLanguage(LanguageJson.PORTUGUESE);
        InviteEvent.Response found = post(new InviteEvent.Request(1, here, filter), InviteEvent.Response.class);
        assertFalse(found.isError());
        assertEquals(1, found.getResponse().getResultsCount());
        InviteJson result = found.getResponse().getInvites().get(0);
        assertEquals(dinner.getId(), result.getId());
        assertEquals(dinner.getTitle(), result.getTitle());
        assertEquals(dinner.getWhen(), result.getWhen());
        assertEquals(creator.getName(), result.getCreator().getName());
        assertFalse(result.isParticipating());
        assertTrue(result.getParticipants().isEmpty());
    }

    @Test
    public void userWithoutInvitesGetsNone() {
        signUp("Eva Nunes", uniqueEmail());
        UserInvitesEvent.Response response = post(new UserInvitesEvent.Request(), UserInvitesEvent.Response.class);
        assertFalse(response.isError());
        assertNull(response.getUserInvites());
        assertNull(response.getInvitesParticipated());
        assertFalse(response.hasInvites());
    }

    @Test
    public void messageToASignedInUserArrivesThroughPusher() {
        final UserJson receiver = signUp("Fabio Reis", uniqueEmail());
        TestServer.idleUntil(() -> server.hasSubscriber("user-" + receiver.getId()), TIMEOUT);
        UserJson sender = signUp("Gabi Melo", uniqueEmail());

        final Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            final String text = "Oi " + UUID.randomUUID();
            SendMessageEvent.Response sent = post(new SendMessageEvent.Request(receiver.getId(), text), SendMessageEvent.Response.class);
            assertFalse(sent.isError());
            assertEquals(text, sent.getChat().getMessage().getMessage());
            TestServer.idleUntil(() -> received.first(ChatEvent.class) != null, TIMEOUT);
            ChatEvent chat = received.first(ChatEvent.class);
            assertEquals(text, chat.getChat().getMessage().getMessage());
            assertEquals(sender.getId(), chat.getChat().getMessage().getFrom().getId());
            assertEquals(receiver.getId(), chat.getChat().getMessage().getTo().getId());
        } finally {
            EventBus.getDefault().unregister(received);
        }
    }

    // Helpers

    /** Collects the responses the modules post (delivered on the posting thread). */
    public static class Received {
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onEvent(SignUpEvent.Response event) { events.add(event); }
        public void onEvent(SignInEvent.Response event) { events.add(event); }
        public void onEvent(FacebookSignUpEvent.Response event) { events.add(event); }
        public void onEvent(InviteCreationEvent.Response event) { events.add(event); }
        public void onEvent(InviteEvent.Response event) { events.add(event); }
        public void onEvent(UserInvitesEvent.Response event) { events.add(event); }
        public void onEvent(SendMessageEvent.Response event) { events.add(event); }
        public void onEvent(ChatEvent event) { events.add(event); }

        <T> T first(Class<T> type) {
            for (Object event : events) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            return null;
        }
    }

    private static <T> T post(Object request, Class<T> responseType) {
        final Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            EventBus.getDefault().post(request);
            TestServer.idleUntil(() -> received.first(responseType) != null, TIMEOUT);
            return received.first(responseType);
        } catch (AssertionError e) {
            throw new AssertionError("No " + responseType.getName() + " for " + request.getClass().getName(), e);
        } finally {
            EventBus.getDefault().unregister(received);
        }
    }

    private static UserJson signUp(String name, String email) {
        SignUpEvent.Response response = post(new SignUpEvent.Request(name, email, PASSWORD, GenderJson.FEMALE), SignUpEvent.Response.class);
        assertFalse(String.valueOf(response.getThrowable()), response.isError());
        return response.getUser();
    }

    private static InviteJson create(InviteJson invite) {
        InviteCreationEvent.Response response = post(new InviteCreationEvent.Request(invite), InviteCreationEvent.Response.class);
        assertFalse(String.valueOf(response.getThrowable()), response.isError());
        return response.getResponse().getInvite();
    }

    private static InviteJson invite(String title, TypeJson type, Location location) {
        AddressJson address = new AddressJson();
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        PlaceJson place = new PlaceJson();
        place.setName("Bar do Largo");
        place.setAddress(address);
        InviteJson invite = new InviteJson();
        invite.setTitle(title);
        invite.setWhen(new Date(System.currentTimeMillis() / 1000 * 1000 + 3 * 24 * 3600 * 1000L));
        invite.setType(type);
        invite.setInterest(InterestJson.MAKE_FRIENDS);
        invite.setLookingFor(LookingForJson.WOMEN);
        invite.setLanguages(Arrays.asList(LanguageJson.PORTUGUESE, LanguageJson.ENGLISH));
        invite.setSpotQuantity(2L);
        invite.setPlace(place);
        invite.setTimeZone("America/Sao_Paulo");
        return invite;
    }

    /** A place of its own for each test, so invites of other tests are out of the search radius. */
    private static Location randomLocation() {
        Random random = new Random();
        Location location = new Location("test");
        location.setLatitude(-50 + 100 * random.nextDouble());
        location.setLongitude(-170 + 340 * random.nextDouble());
        return location;
    }

    private static String uniqueEmail() {
        return UUID.randomUUID() + "@example.com";
    }
}
