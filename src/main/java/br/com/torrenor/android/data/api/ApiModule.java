/*
 * Turns request events from the greenrobot EventBus into blocking REST calls to the backend, then
 * posts matching response events back on the bus. After injection the bean registers itself on the
 * bus and builds a Retrofit `Api` proxy. The proxy sits on an OkHttp client with a disk cache,
 * uses the injected interceptor, and converts JSON through Gson with custom `Date` and
 * `Notifiable` adapters. Each `onEventBackgroundThread` handler runs on a bus background thread,
 * calls `api`, and posts a `Response` holding either the result or the caught `Throwable`. The
 * sign-in and sign-up handlers write the GCM id, the access token (`cookie`) and the serialized
 * user into `prefs`, and other handlers read the user back from there.
 */
package br.com.torrenor.android.data.api;

import br.com.torrenor.android.TorreNorApp;
import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.AbandonInviteEvent;
import br.com.torrenor.android.data.api.event.BlockUserEvent;
import br.com.torrenor.android.data.api.event.BusinessInfoEvent;
import br.com.torrenor.android.data.api.event.CancelInviteEvent;
import br.com.torrenor.android.data.api.event.ChangePasswordEvent;
import br.com.torrenor.android.data.api.event.ChatMessagesEvent;
import br.com.torrenor.android.data.api.event.DeleteMessageHistoryEvent;
import br.com.torrenor.android.data.api.event.FacebookSignUpEvent;
import br.com.torrenor.android.data.api.event.FavoriteInviteEvent;
import br.com.torrenor.android.data.api.event.FavoriteUserEvent;
import br.com.torrenor.android.data.api.event.InviteCreationEvent;
import br.com.torrenor.android.data.api.event.InviteEvent;
import br.com.torrenor.android.data.api.event.InviteNowCreationEvent;
import br.com.torrenor.android.data.api.event.JoinInviteEvent;
import br.com.torrenor.android.data.api.event.MessagesEvent;
import br.com.torrenor.android.data.api.event.ModerateInviteEvent;
import br.com.torrenor.android.data.api.event.NotificationEvent;
import br.com.torrenor.android.data.api.event.PasswordResetEvent;
import br.com.torrenor.android.data.api.event.PlaceEvent;
import br.com.torrenor.android.data.api.event.RateUserEvent;
import br.com.torrenor.android.data.api.event.RejectInviteNowEvent;
import br.com.torrenor.android.data.api.event.SendMessageEvent;
import br.com.torrenor.android.data.api.event.SignInEvent;
import br.com.torrenor.android.data.api.event.SignUpEvent;
import br.com.torrenor.android.data.api.event.SingleInviteEvent;
import br.com.torrenor.android.data.api.event.SummaryEvent;
import br.com.torrenor.android.data.api.event.UpdateGcmEvent;
import br.com.torrenor.android.data.api.event.UserBookmarkEvent;
import br.com.torrenor.android.data.api.event.UserInvitesEvent;
import br.com.torrenor.android.data.api.event.UserLocationEvent;
import br.com.torrenor.android.data.api.event.UserProfileEvent;
import br.com.torrenor.android.data.api.event.UserUpdateEvent;
import br.com.torrenor.android.data.api.event.WatchInviteCreatorEvent;
import br.com.torrenor.android.data.api.type.BusinessInfoJson;
import br.com.torrenor.android.data.api.type.ChatRequestJson;
import br.com.torrenor.android.data.api.type.DeviceTokenRequestJson;
import br.com.torrenor.android.data.api.type.FilterInviteJson;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.InviteListJson;
import br.com.torrenor.android.data.api.type.Notifiable;
import br.com.torrenor.android.data.api.type.NotificationListJson;
import br.com.torrenor.android.data.api.type.PlaceListJson;
import br.com.torrenor.android.data.api.type.RatingRequestJson;
import br.com.torrenor.android.data.api.type.ResetDataJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.data.json.DateJsonParser;
import br.com.torrenor.android.data.json.NotifiableJsonParser;
import br.com.torrenor.android.pusher.event.SubscribeEvent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import timber.log.Timber;

/**
 * Singleton scope gives the app one instance, so the bus registration and the `Api` proxy are
 * created once and shared by every handler.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApiModule {

  private static final String CRUSHING_TABLE_DEBUG_ENDPOINT = "https://backend-test.example/";
  /**
   * Default base URL, used whenever the `torrenor.api.endpoint` system property is not set.
   */
  public static final String CRUSHING_TABLE_ENDPOINT = "https://backend.example/";

  /**
   * Client credentials sent with the Facebook and email login calls; account creation through
   * `createUser` does not send them.
   */
  private static final String CRUSHING_TABLE_ID = "YOUR_CLIENT_ID";
  private static final String CRUSHING_TABLE_SECRET = "YOUR_CLIENT_SECRET";

  /**
   * Version string passed as an argument to the invite, notification and user-profile calls; the
   * other calls do not take it.
   */
  public static final String CRUSHING_TABLE_API_VERSION = "5";

  /**
   * Retrofit proxy that all handlers call; it stays null until `setUp` assigns it.
   */
  private Api api;

  /**
   * Application context, used for the cache directory, the GCM instance and the project-id string
   * resource.
   */
  @App
  TorreNorApp app;

  /**
   * Added to the adapter as its request interceptor, so every call made through `api` passes
   * through it.
   */
  @Bean
  ApiInterceptor interceptor;

  /**
   * Preferences holding `gcm` (registration id), `cookie` (access token from login) and `user`
   * (JSON of the signed-in user); an empty string means "not set".
   */
  @Pref
  AppPrefs_ prefs;

  /**
   * Runs after the generated subclass has injected `app`, `interceptor` and `prefs`; `setUp` needs
   * `app` and `interceptor`, so this work cannot happen in a constructor.
   */
  @AfterInject
  void afterInject() {
    // Registering lets EventBus find every `onEventBackgroundThread` method by its name and
    // parameter type, and deliver each matching `Request` on a background thread rather than the
    // posting thread.
    EventBus.getDefault().register(this);
    setUp();
  }

  private void setUp() {
    // The endpoint is fixed: the base URL is read once here and does not change while the app
    // runs, so a property set later has no effect.
    Endpoint endpoint = Endpoints.newFixedEndpoint(System.getProperty("torrenor.api.endpoint", CRUSHING_TABLE_ENDPOINT));

    OkHttpClient okHttpClient = new OkHttpClient();

    // If the cache cannot be created, the `IOException` is only logged and the client runs with no
    // HTTP cache; requests still work, they just are not cached on disk.
    try {
      File cacheDir = new File(app.getCacheDir(), "http");
      // Cache size is 50 × 1024 × 1024 = 52,428,800 bytes, stored under the app cache directory in
      // the `http` subfolder.
      Cache cache = new Cache(cacheDir, 50 * 1024 * 1024);
      okHttpClient.setCache(cache);
    } catch (IOException e) {
      Timber.e(e, "Unable to install disk cache.");
    }

    // Wraps the OkHttp client in Retrofit's `Client` interface so the adapter sends its requests
    // through the cached client built above.
    Client client = new OkClient(okHttpClient);

    // The Gson converter routes every `Date` value through `DateJsonParser` and every
    // `Notifiable`-typed value through `NotifiableJsonParser`; all other types use Gson's default
    // mapping.
    RestAdapter adapter = new RestAdapter.Builder()
        .setClient(client)
        .setEndpoint(endpoint)
        .setRequestInterceptor(interceptor)
        .setConverter(new GsonConverter(new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonParser())
                .registerTypeAdapter(Notifiable.class, new NotifiableJsonParser())
                .create()))
        .build();

    api = adapter.create(Api.class);
  }

  /**
   * Order matters here: log in, make sure a GCM id exists, save the session and user, upload the
   * GCM id, then post `SubscribeEvent` before the `Response`. Any failure along the way leads to
   * an error `Response`, even if the prefs were already written.
   */
  public void onEventBackgroundThread(FacebookSignUpEvent.Request request) {
    try {
      UserDataJson response =
          api.loginWithFacebook(request.getAccessToken(), CRUSHING_TABLE_ID, CRUSHING_TABLE_SECRET);

      // `GoogleCloudMessaging.register` blocks on the network, which is fine on this background
      // thread. The id is fetched only when the pref is empty, so later logins reuse the stored
      // one.
      if (prefs.gcm().get().equals("")) {
        prefs.gcm().put(GoogleCloudMessaging.getInstance(app)
            .register(app.getString(R.string.gcm_project_id)));
      }

      // The token and user are saved before `sendGcmId` runs, so the device-token upload happens
      // after the new session is stored.
      prefs.cookie().put(response.getAccessToken());
      prefs.user().put(response.getUser().toJson());

      try {
        api.sendGcmId(new DeviceTokenRequestJson(prefs.gcm().get()));
      } catch (RetrofitError e) {
        // Only an HTTP 304 is swallowed and counts as success. For example, a network error has
        // kind NETWORK and is rethrown, and so is an HTTP 500. Either one reaches the outer catch,
        // which posts an error `Response`.
        if (e.getKind() != RetrofitError.Kind.HTTP || e.getResponse().getStatus() != 304) {
          throw e;
        }
      }

      // `SubscribeEvent` is posted before the `Response`, so subscription work for this user id is
      // already queued when listeners see the login result.
      EventBus.getDefault().post(new SubscribeEvent(response.getUser().getId()));
      EventBus.getDefault().post(new FacebookSignUpEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to sign up with Facebook");
      EventBus.getDefault().post(new FacebookSignUpEvent.Response(e));
    }
  }

  /**
   * The two lists are fetched one after the other, and an HTTP 404 on either one just leaves it
   * null. For example, if the user's own invites return 404 and the participated list succeeds,
   * the result is `Response(null, participated)`. Any other error fails the whole request.
   */
  public void onEventBackgroundThread(UserInvitesEvent.Request request) {
    try {
      InviteListJson userInvites = null;
      InviteListJson participated = null;

      try {
        // The user id comes from the JSON stored in `prefs.user()` at login, so this request
        // depends on a prior sign-in or sign-up.
        userInvites =
            api.getInvites(UserJson.fromJson(prefs.user().get()).getId(), CRUSHING_TABLE_API_VERSION);
      } catch (RetrofitError error) {
        if (error.getKind() != RetrofitError.Kind.HTTP || error.getResponse().getStatus() != 404) {
          throw error;
        }
      }

      try {
        participated = api.getInvitesParticipated(CRUSHING_TABLE_API_VERSION);
      } catch (RetrofitError error) {
        if (error.getKind() != RetrofitError.Kind.HTTP || error.getResponse().getStatus() != 404) {
          throw error;
        }
      }

      EventBus.getDefault().post(new UserInvitesEvent.Response(userInvites, participated));
    } catch (Throwable e) {
      Timber.e(e, "Failed to retrieve user invites");
      EventBus.getDefault().post(new UserInvitesEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(UserBookmarkEvent.Request request) {
    try {
      // Blocked users are fetched first, then favorites; if either call fails, neither list is
      // delivered and only the error `Response` is posted.
      EventBus.getDefault().post(new UserBookmarkEvent.Response(api.getBlockedUsers(), api.getFavorites()));
    } catch (Throwable e) {
      Timber.e(e, "Failed to bookmarked users");
      EventBus.getDefault().post(new UserBookmarkEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(UserUpdateEvent.Request request) {
    try {
      // Sends the request's user wrapped in `UserDataJson` and answers with the user the server
      // returns, not the one that was sent.
      UserDataJson response = api.updateUser(request.getUser().getId(),
          new UserDataJson(request.getUser()));
      EventBus.getDefault().post(new UserUpdateEvent.Response(response.getUser()));
    } catch (Throwable e) {
      Timber.e(e, "Failed to update user profile");
      EventBus.getDefault().post(new UserUpdateEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(PasswordResetEvent.Request request) {
    try {
      // Only the email is sent; the single-argument `ResetDataJson` is the reset form, while
      // `ChangePasswordEvent` uses its two-argument form.
      api.passwordReset(new ResetDataJson(request.getEmail()));
      EventBus.getDefault().post(new PasswordResetEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to send password recovery request");
      EventBus.getDefault().post(new PasswordResetEvent.Response(e));
    }
  }

  /**
   * Same flow as the Facebook handler, but it logs in with email and password, and the `Response`
   * carries only the user, not the whole `UserDataJson`.
   */
  public void onEventBackgroundThread(SignInEvent.Request request) {
    try {
      UserDataJson response =
          api.loginWithEmail(request.getEmail(), request.getPassword(), CRUSHING_TABLE_ID,
              CRUSHING_TABLE_SECRET);

      if (prefs.gcm().get().equals("")) {
        prefs.gcm().put(GoogleCloudMessaging.getInstance(app)
            .register(app.getString(R.string.gcm_project_id)));
      }

      prefs.cookie().put(response.getAccessToken());
      prefs.user().put(response.getUser().toJson());

      try {
        api.sendGcmId(new DeviceTokenRequestJson(prefs.gcm().get()));
      } catch (RetrofitError e) {
        // As at login, a 304 from the device-token upload is accepted; other errors turn the whole
        // sign-in into an error `Response` after the prefs were already written.
        if (e.getKind() != RetrofitError.Kind.HTTP || e.getResponse().getStatus() != 304) {
          throw e;
        }
      }

      EventBus.getDefault().post(new SubscribeEvent(response.getUser().getId()));
      EventBus.getDefault().post(new SignInEvent.Response(response.getUser()));
    } catch (Throwable e) {
      Timber.e(e, "Failed to sign up with email");
      EventBus.getDefault().post(new SignInEvent.Response(e));
    }
  }

  /**
   * Account creation returns a token just like login, so the same GCM, prefs, upload and subscribe
   * steps follow; no client id or secret is sent here.
   */
  public void onEventBackgroundThread(SignUpEvent.Request request) {
    try {
      UserDataJson response = api.createUser(new UserDataJson(request.getName(), request.getEmail(),
          request.getPassword(), request.getGender()));

      if (prefs.gcm().get().equals("")) {
        prefs.gcm().put(GoogleCloudMessaging.getInstance(app)
            .register(app.getString(R.string.gcm_project_id)));
      }

      prefs.cookie().put(response.getAccessToken());
      prefs.user().put(response.getUser().toJson());

      try {
        api.sendGcmId(new DeviceTokenRequestJson(prefs.gcm().get()));
      } catch (RetrofitError e) {
        if (e.getKind() != RetrofitError.Kind.HTTP || e.getResponse().getStatus() != 304) {
          throw e;
        }
      }

      EventBus.getDefault().post(new SubscribeEvent(response.getUser().getId()));
      EventBus.getDefault().post(new SignUpEvent.Response(response.getUser()));
    } catch (Throwable e) {
      Timber.e(e, "Failed to sign up with email");
      EventBus.getDefault().post(new SignUpEvent.Response(e));
    }
  }

  /**
   * One page of invites filtered by `request.getFilter()` and centred on the request's latitude
   * and longitude; the page number is passed through unchanged.
   */
  public void onEventBackgroundThread(InviteEvent.Request request) {
    try {
      InviteListJson response =
          api.filterInvites(request.getPage(),
              request.getLocation().getLatitude(),
              request.getLocation().getLongitude(),
              new FilterInviteJson(request.getFilter()),
              CRUSHING_TABLE_API_VERSION);

      EventBus.getDefault().post(new InviteEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to retrieve invites");
      EventBus.getDefault().post(new InviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(SingleInviteEvent.Request request) {
    try {
      // The server wraps the invite, so `.getInvite()` unwraps it, and the `Response` carries the
      // bare `InviteJson`.
      InviteJson response = api.getInvite(request.getId(), CRUSHING_TABLE_API_VERSION).getInvite();
      EventBus.getDefault().post(new SingleInviteEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to retrieve invite");
      EventBus.getDefault().post(new SingleInviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(NotificationEvent.Request request) {
    try {
      // Paged like the invite list: the caller picks the page, and the whole list object is
      // forwarded.
      NotificationListJson response = api.getNotifications(request.getPage(), CRUSHING_TABLE_API_VERSION);
      EventBus.getDefault().post(new NotificationEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to retrieve notifications");
      EventBus.getDefault().post(new NotificationEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(PlaceEvent.Request request) {
    try {
      PlaceListJson response;
      // A null query picks the nearby-places call, which takes location only. Any non-null query,
      // even an empty string, goes to the text search with the same coordinates.
      if (request.getQuery() == null) {
        response = api.getNearPlaces(request.getLocation().getLatitude(),
            request.getLocation().getLongitude());
      } else {
        response = api.getPlaces(request.getQuery(),
            request.getLocation().getLatitude(),
            request.getLocation().getLongitude());
      }

      EventBus.getDefault().post(new PlaceEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to retrieve place");
      EventBus.getDefault().post(new PlaceEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(InviteCreationEvent.Request request) {
    try {
      // The request's invite is wrapped in `InviteDataJson` for the body, and the server's
      // returned `InviteDataJson` is forwarded as is.
      InviteDataJson response = api.createInvite(new InviteDataJson(request.getInvite()));
      EventBus.getDefault().post(new InviteCreationEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to create invite");
      EventBus.getDefault().post(new InviteCreationEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(InviteNowCreationEvent.Request request) {
    try {
      // Same as scheduled invite creation but calls the "now" endpoint, with the invite taken from
      // `getInviteNow()`.
      InviteDataJson response = api.createInviteNow(new InviteDataJson(request.getInviteNow()));
      EventBus.getDefault().post(new InviteNowCreationEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to create inviteNow");
      EventBus.getDefault().post(new InviteNowCreationEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(ChangePasswordEvent.Request request) {
    try {
      // Reuses `ResetDataJson` through its two-argument form, carrying the current and new
      // passwords.
      api.updatePassword(new ResetDataJson(request.getCurrentPassword(), request.getNewPassword()));
      EventBus.getDefault().post(new ChangePasswordEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to update password");
      EventBus.getDefault().post(new ChangePasswordEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(RejectInviteNowEvent.Request request) {
    try {
      // Only the invite id is sent. This and the cancel, join and abandon handlers post an empty
      // `Response` on success.
      api.rejectInviteNow(request.getInvite().getId());
      EventBus.getDefault().post(new RejectInviteNowEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to reject inviteNow");
      EventBus.getDefault().post(new RejectInviteNowEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(JoinInviteEvent.Request request) {
    try {
      api.acceptInvite(request.getInvite().getId());
      EventBus.getDefault().post(new JoinInviteEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to join invite");
      EventBus.getDefault().post(new JoinInviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(CancelInviteEvent.Request request) {
    try {
      api.cancelInvite(request.getInvite().getId());
      EventBus.getDefault().post(new CancelInviteEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to cancel invite");
      EventBus.getDefault().post(new CancelInviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(AbandonInviteEvent.Request request) {
    try {
      api.abandonInvite(request.getInvite().getId());
      EventBus.getDefault().post(new AbandonInviteEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to abandon invite");
      EventBus.getDefault().post(new AbandonInviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(FavoriteInviteEvent.Request request) {
    try {
      // The boolean picks which endpoint runs, add or remove favorite; both take just the invite
      // id, and success posts an empty `Response`.
      if(request.isFavorite()) {
        api.favoriteInvite(request.getInviteId());
      } else {
        api.removeFavoriteInvite(request.getInviteId());
      }

      EventBus.getDefault().post(new FavoriteInviteEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to favorite/unfavorite invite");
      EventBus.getDefault().post(new FavoriteInviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(WatchInviteCreatorEvent.Request request) {
    try {
      // `isWatching()` true starts watching the invite's creator and false stops it; both calls
      // are keyed by invite id, not by user id.
      if(request.isWatching()) {
        api.watchInviteCreator(request.getInviteId());
      } else {
        api.removeWatchInviteCreator(request.getInviteId());
      }

      EventBus.getDefault().post(new WatchInviteCreatorEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to watch/stop watch invite creator");
      EventBus.getDefault().post(new WatchInviteCreatorEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(RateUserEvent.Request request) {
    try {
      // The rating is tied to the invite in the path, while the body carries the rated user's id
      // and the value.
      api.rateUser(request.getInvite().getId(),
        new RatingRequestJson(request.getUser().getId(), request.getValue()));
      EventBus.getDefault().post(new RateUserEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to rate user");
      EventBus.getDefault().post(new RateUserEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(ModerateInviteEvent.Request request) {
    try {
      // `isAllow()` picks between confirming and rejecting a user's acceptance of the invite; only
      // the invite id is sent.
      if(request.isAllow()) {
        api.confirmInviteAcceptance(request.getInviteId());
      } else {
        api.rejectInviteAcceptance(request.getInviteId());
      }
      EventBus.getDefault().post(new ModerateInviteEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to moderate invite");
      EventBus.getDefault().post(new ModerateInviteEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(BlockUserEvent.Request request) {
    try {
      // One handler covers both blocking and unblocking, chosen by `isBlock()` and keyed by user
      // id.
      if(request.isBlock()) {
        api.blockUser(request.getUserId());
      } else {
        api.unblockUser(request.getUserId());
      }
      EventBus.getDefault().post(new BlockUserEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to block/unblock user");
      EventBus.getDefault().post(new BlockUserEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(FavoriteUserEvent.Request request) {
    try {
      // Favoriting and unfavoriting a user share this handler, picked by `isFavorite()`.
      if(request.isFavorite()) {
        api.favoriteUser(request.getUserId());
      } else {
        api.removeFavoritedUser(request.getUserId());
      }
      EventBus.getDefault().post(new FavoriteUserEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to favorite/unfavorite user");
      EventBus.getDefault().post(new FavoriteUserEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(MessagesEvent.Request request) {
    try {
      // Fetches the message history in one call, with no paging.
      EventBus.getDefault().post(new MessagesEvent.Response(api.getMessageHistory()));
    } catch (Throwable e) {
      Timber.e(e, "Failed retrieve messages history");
      EventBus.getDefault().post(new MessagesEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(DeleteMessageHistoryEvent.Request request) {
    try {
      // Deletes the message history with the given user; success posts an empty `Response`.
      api.deleteMessageHistory(request.getUserId());
      EventBus.getDefault().post(new DeleteMessageHistoryEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to delete message history");
      EventBus.getDefault().post(new DeleteMessageHistoryEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(UserProfileEvent.Request request) {
    try {
      // A Facebook request looks the profile up by Facebook uid; otherwise it uses the app's own
      // user id. Both paths unwrap `.getUser()` before posting.
      if (request.isFacebookRequest()) {
        EventBus.getDefault().post(
          new UserProfileEvent.Response(api.getFacebookUser(request.getFacebookUid(),
            CRUSHING_TABLE_API_VERSION).getUser()));
      } else {
        EventBus.getDefault().post(
          new UserProfileEvent.Response(api.getUser(request.getId(), CRUSHING_TABLE_API_VERSION)
            .getUser()));
      }
    } catch (Throwable e) {
      Timber.e(e, "Failed to get user data");
      EventBus.getDefault().post(new UserProfileEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(BusinessInfoEvent.Request request) {
    try {
      // Business info is fetched by user id and forwarded unchanged.
      BusinessInfoJson response = api.getBusinessInfo(request.getUserId());
      EventBus.getDefault().post(new BusinessInfoEvent.Response(response));
    } catch (Throwable e) {
      Timber.e(e, "Failed to retrieve business info");
      EventBus.getDefault().post(new BusinessInfoEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(ChatMessagesEvent.Request request) {
    try {
      // Chat messages with one user are paged by `request.getPage()`.
      EventBus.getDefault().post(
        new ChatMessagesEvent.Response(api.getMessages(request.getUserId(), request.getPage())));
    } catch (Throwable e) {
      Timber.e(e, "Failed to get messages");
      EventBus.getDefault()
        .post(new ChatMessagesEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(SendMessageEvent.Request request) {
    try {
      EventBus.getDefault()
        .post(new SendMessageEvent.Response(api.sendMessage(request.getUserId(), new ChatRequestJson(
          request.getMessage()))));
    } catch (Throwable e) {
      Timber.e(e, "Failed to send message");
      EventBus.getDefault()
          .post(new SendMessageEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(SummaryEvent.Request request) {
    try {
      // The summary is fetched only when a user is stored in prefs. When signed out, nothing is
      // posted, and on failure the error is only logged with no error `Response`, so listeners may
      // never hear back.
      if (!prefs.user().get().equals("")) {
        EventBus.getDefault()
            .post(new SummaryEvent.Response(api.getSummary()));
      }
    } catch (Throwable e) {
      Timber.e(e, "Failed to get summary");
    }
  }

  /**
   * Repeats the GCM register-if-missing and upload steps of the login handlers without touching
   * `cookie` or `user`, with the same 304 rule for the upload.
   */
  public void onEventBackgroundThread(UpdateGcmEvent.Request request) {
    try {
      if (prefs.gcm().get().equals("")) {
        prefs.gcm().put(GoogleCloudMessaging.getInstance(app)
            .register(app.getString(R.string.gcm_project_id)));
      }

      try {
        api.sendGcmId(new DeviceTokenRequestJson(prefs.gcm().get()));
      } catch (RetrofitError e) {
        if (e.getKind() != RetrofitError.Kind.HTTP || e.getResponse().getStatus() != 304) {
          throw e;
        }
      }

      EventBus.getDefault().post(new UpdateGcmEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to update GCM");
      EventBus.getDefault().post(new UpdateGcmEvent.Response(e));
    }
  }

  public void onEventBackgroundThread(UserLocationEvent.Request request) {
    try {
      // Sends the location's own fix time along with its coordinates, so the server gets when the
      // position was taken, not when it was sent.
      api.userLocation(request.getLocation().getLatitude(), request.getLocation().getLongitude(),
        request.getLocation().getTime());
      EventBus.getDefault().post(new UserLocationEvent.Response());
    } catch (Throwable e) {
      Timber.e(e, "Failed to send user location");
      EventBus.getDefault().post(new UserLocationEvent.Response(e));
    }
  }
}
