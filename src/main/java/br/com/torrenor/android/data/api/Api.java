/*
 * Declares the backend HTTP endpoints as a Retrofit interface covering login, users, invites,
 * places, blocking, favorites, notifications, chat messages and location reports. Each method is
 * synchronous: it blocks the calling thread until the response arrives. The body is then converted
 * into the declared JSON type, or handed back as the raw Response when that is the return type.
 * @Path values are substituted into the URL, @Query values are appended to it and @Body objects
 * are sent as the request body.
 */
package br.com.torrenor.android.data.api;

import br.com.torrenor.android.data.api.type.BusinessInfoJson;
import br.com.torrenor.android.data.api.type.ChatDataJson;
import br.com.torrenor.android.data.api.type.ChatHistoryJson;
import br.com.torrenor.android.data.api.type.ChatRequestJson;
import br.com.torrenor.android.data.api.type.DeviceTokenRequestJson;
import br.com.torrenor.android.data.api.type.FilterInviteJson;
import br.com.torrenor.android.data.api.type.InviteAcceptJson;
import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteListJson;
import br.com.torrenor.android.data.api.type.MessageDataJson;
import br.com.torrenor.android.data.api.type.NotificationListJson;
import br.com.torrenor.android.data.api.type.PlaceDataJson;
import br.com.torrenor.android.data.api.type.PlaceListJson;
import br.com.torrenor.android.data.api.type.ProfileJson;
import br.com.torrenor.android.data.api.type.RatingRequestJson;
import br.com.torrenor.android.data.api.type.ResetDataJson;
import br.com.torrenor.android.data.api.type.SummaryDataJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserListJson;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Api {

    @POST("/token?grant_type=password")
    UserDataJson loginWithEmail(
            @Query("username") String email,
            @Query("password") String password,
            @Query("client_id") String clientId,
            @Query("client_secret") String clientSecret);

    /**
     * Uses the same token path as loginWithEmail, selected by grant_type=facebook, and sends the
     * Facebook access token instead of an email and password.
     */
    @POST("/token?grant_type=facebook")
    UserDataJson loginWithFacebook(
            @Query("facebook_access_token") String facebookToken,
            @Query("client_id") String clientId,
            @Query("client_secret") String clientSecret);

    /**
     * getUser and getFacebookUser return the same type, one keyed by a numeric id and one by a uid
     * string, and both pass apiVersion as a query value.
     */
    @GET("/user/{id}")
    UserDataJson getUser(@Path("id") long id,
                         @Query("apiVersion") String version);

    @GET("/user/facebook/{uid}")
    UserDataJson getFacebookUser(@Path("uid") String facebookUid,
                                 @Query("apiVersion") String version);

    @POST("/user")
    UserDataJson createUser(@Body UserDataJson user);

    /**
     * The id goes in the path and the whole user object goes in the request body.
     */
    @PUT("/user/{id}")
    UserDataJson updateUser(@Path("id") long userId, @Body UserDataJson user);

    /**
     * Both password calls send a ResetDataJson body and return only the raw Response, with no
     * parsed result type.
     */
    @POST("/user/password/reset/request")
    Response passwordReset(@Body ResetDataJson reset);

    @PUT("/user/password")
    Response updatePassword(@Body ResetDataJson reset);

    /**
     * getProfile and getSummary take no parameters and carry no user id in the URL.
     */
    @GET("/perfil")
    ProfileJson getProfile();

    @GET("/summary")
    SummaryDataJson getSummary();

    /**
     * Lists invites under the user id in the path, whereas getInvitesParticipated below has no id.
     */
    @GET("/user/{userId}/invite")
    InviteListJson getInvites(@Path("userId") long userId,
                              @Query("apiVersion") String version);

    @GET("/invite/participated")
    InviteListJson getInvitesParticipated(@Query("apiVersion") String version);

    /**
     * createInvite and createInviteNow post the same InviteDataJson body to different paths, and
     * both return an InviteDataJson.
     */
    @POST("/invite")
    InviteDataJson createInvite(@Body InviteDataJson invite);

    @POST("/inviteNow")
    InviteDataJson createInviteNow(@Body InviteDataJson invite);

    /**
     * The search text is a path segment, which Retrofit URL-encodes, so spaces or slashes in it do
     * not change the route.
     */
    @GET("/place/search/{query}")
    PlaceListJson getPlaces(@Path("query") String query,
                            @Query("latitude") double latitude,
                            @Query("longitude") double longitude);

    /**
     * Takes the same coordinates as getPlaces but no search text.
     */
    @GET("/place/search-near")
    PlaceListJson getNearPlaces(@Query("latitude") double latitude,
                                @Query("longitude") double longitude);

    @GET("/place/foursquare/{foursquareId}")
    PlaceDataJson getPlace(@Path("foursquareId") String foursquareId);

    @GET("/invite/{inviteId}")
    InviteDataJson getInvite(@Path("inviteId") long id,
                             @Query("apiVersion") String version);

    @POST("/invite/{inviteId}/leave")
    Response abandonInvite(@Path("inviteId") long inviteId);

    @POST("/invite/{inviteId}/acceptance")
    InviteAcceptJson acceptInvite(@Path("inviteId") long inviteId);

    @POST("/invite/{inviteId}/action/cancel")
    Response cancelInvite(@Path("inviteId") long inviteId);

    /**
     * The only endpoint here that mixes query values with a JSON body: page, coordinates and
     * apiVersion go in the URL, while the filter criteria travel as FilterInviteJson.
     */
    @POST("/invite/action/filter")
    InviteListJson filterInvites(@Query("page") int page,
                                 @Query("latitude") double latitude,
                                 @Query("longitude") double longitude,
                                 @Body FilterInviteJson filters,
                                 @Query("apiVersion") String version);

    @GET("/blocked")
    UserListJson getBlockedUsers();

    /**
     * blockUser/unblockUser and the favorite and watch pairs below share one pattern: POST to add
     * and DELETE to remove on the same path, each returning a raw Response.
     */
    @POST("/blocked/user/{userId}")
    Response blockUser(@Path("userId") long userId);

    @DELETE("/blocked/user/{userId}")
    Response unblockUser(@Path("userId") long userId);

    @GET("/favorite")
    UserListJson getFavorites();

    @POST("/favorite/user/{userId}")
    Response favoriteUser(@Path("userId") long userId);

    @DELETE("/favorite/user/{userId}")
    Response removeFavoritedUser(@Path("userId") long userId);

    @POST("/favorite/invite/{inviteId}")
    Response favoriteInvite(@Path("inviteId") long inviteId);

    @DELETE("/favorite/invite/{inviteId}")
    Response removeFavoriteInvite(@Path("inviteId") long inviteId);

    @POST("/watch/inviteCreator/{inviteId}")
    Response watchInviteCreator(@Path("inviteId") long id);

    @DELETE("/watch/inviteCreator/{inviteId}")
    Response removeWatchInviteCreator(@Path("inviteId") long id);

    /**
     * Confirm and reject are keyed by invite id in the path and return an InviteAcceptJson, like
     * acceptInvite.
     */
    @POST("/acceptance/{inviteId}/action/confirm")
    InviteAcceptJson confirmInviteAcceptance(@Path("inviteId") long id);

    @POST("/acceptance/{inviteId}/action/reject")
    InviteAcceptJson rejectInviteAcceptance(@Path("inviteId") long id);

    @POST("/inviteNow/{inviteId}/action/reject")
    Response rejectInviteNow(@Path("inviteId") long id);

    @GET("/businessUser/{userId}/businessInfo")
    BusinessInfoJson getBusinessInfo(@Path("userId") long userId);

    /**
     * The device token travels in a JSON body rather than in the URL.
     */
    @POST("/device-token")
    Response sendGcmId(@Body DeviceTokenRequestJson token);

    @POST("/invite/{inviteId}/rating")
    Response rateUser(@Path("inviteId") long id, @Body RatingRequestJson rating);

    /**
     * The page is a primitive int, so a page number is always sent. getMessages below takes an
     * Integer, and Retrofit omits a null query value, so callers can request it without any page.
     */
    @GET("/user/notification")
    NotificationListJson getNotifications(@Query("page") int page,
                                          @Query("apiVersion") String version);

    @GET("/user/message")
    MessageDataJson getMessageHistory();

    @GET("/user/{userId}/message")
    ChatHistoryJson getMessages(@Path("userId") long userId, @Query("page") Integer page);

    @POST("/user/{userId}/message")
    ChatDataJson sendMessage(@Path("userId") long userId,
                             @Body ChatRequestJson message);

    /**
     * Coordinates and time all go in the query string, and time is a long whose unit this
     * interface does not fix.
     */
    @POST("/location/user")
    Response userLocation(@Query("latitude") double latitude,
                          @Query("longitude") double longitude, @Query("time") long time);

    /**
     * Uses the same path as getMessages and sendMessage, so the HTTP method alone chooses between
     * reading, sending and deleting.
     */
    @DELETE("/user/{userId}/message")
    Response deleteMessageHistory(@Path("userId") long userId);

}
