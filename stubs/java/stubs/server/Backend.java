// Stand-in (server replacement) for the app's own backend: every endpoint of data/api/Api with
// in-memory state (users and passwords, bearer tokens, invites and invite-now with acceptances,
// favorites, blocks, creator watches, ratings, messages, the notifications each action creates,
// summary counts, device tokens, locations, password requests, profile photos), answering in the
// JSON shapes of data/api/type.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Backend {

    private static final int INVITE_PAGE = 10;
    private static final int NOTIFICATION_PAGE = 10;
    private static final int MESSAGE_PAGE = 20;
    /** Radius of the invite search around the given location. */
    private static final double SEARCH_KM = 25;
    /** Users whose last location is this near an invite-now's place are told of it. */
    private static final double NEARBY_KM = 5;
    /** Index = number of stars. */
    private static final List<String> STARS = Arrays.asList("NONE", "ONE", "TWO", "THREE", "FOUR", "FIVE");
    /** The invite fields kept as the creator sent them. */
    private static final String[] INVITE_FIELDS = {"title", "when", "type", "interest", "lookingFor", "languages",
            "spotQuantity", "place", "timeZone", "offerType", "offerValue", "offerDescription"};

    static final class User {
        long id;
        String name, email, password, gender = "NONE", facebookUid, photoUrl, address, occupation;
        boolean facebookUser, businessUser;
        Date dateOfBirth;
        JsonElement languages, activities;
        Double latitude, longitude;
        long locationTime;
        int photoVersion;
        final Set<String> deviceTokens = new HashSet<>();
        final Set<Long> favorites = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Set<Long> favoriteInvites = new HashSet<>(), watching = new HashSet<>();
    }

    static final class Invite {
        long id, creatorId;
        JsonObject fields;
        Date when, creationDate;
        double latitude, longitude;
        boolean nearby, business, canceled, rateNotified;
        final Set<Long> rejectedBy = new HashSet<>();
    }

    static final class Acceptance {
        long id, inviteId, userId;
        /** PENDING, CONFIRMED, REJECTED or CANCELED (left). */
        String status;
        Date creationDate;
    }

    static final class Notification {
        long id, receiverId, creatorId, inviteId;
        Long acceptanceId;
        String action;
        boolean read;
        Date creationDate;
    }

    static final class Message {
        long id, fromId, toId;
        String text;
        boolean read;
        Date creationDate;
        final Set<Long> deletedFor = new HashSet<>();
    }

    static final class Rating {
        long inviteId, raterId, rateeId;
        int stars;
    }

    private final String baseUrl;
    private final PusherServer pusher;
    private long nextId = 1;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> facebookTokens = new HashMap<>();
    private final Map<Long, Invite> invites = new LinkedHashMap<>();
    private final Map<Long, Acceptance> acceptances = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final List<String> passwordResetRequests = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    Backend(String baseUrl, PusherServer pusher) {
        this.baseUrl = baseUrl;
        this.pusher = pusher;
    }

    synchronized double[] userLocation(long userId) {
        User user = users.get(userId);
        return user.latitude == null ? null : new double[] {user.latitude, user.longitude};
    }

    synchronized Object handle(Call c) {
        remindRatings();
        String route = c.method + " " + c.route;
        if (c.method.equals("GET") && c.path.size() == 2 && c.path.get(0).equals("photo")) {
            byte[] photo = photos.get(c.path.get(1));
            if (photo == null) {
                throw new HttpError(404, "no photo");
            }
            return photo;
        }
        switch (route) {
            case "POST /token":
                return token(c);
            case "POST /user":
                return createUser(c.body);
            case "POST /user/password/reset/request":
                return passwordReset(c.body);
        }
        User me = c.token == null ? null : users.get(tokens.get(c.token));
        if (me == null) {
            throw new HttpError(401, "unauthorized");
        }
        switch (route) {
            case "GET /user/#":
                return userData(user(c.id(1)), me);
            case "GET /user/facebook/#":
                return userData(facebookUser(c.path.get(2)), me);
            case "PUT /user/#":
                return updateUser(me, c.id(1), c.body);
            case "PUT /user/password":
                return changePassword(me, c.body);
            case "GET /perfil":
                return profile(me);
            case "GET /summary":
                return summary(me);
            case "GET /user/#/invite":
                return createdInvites(user(c.id(1)), me);
            case "GET /invite/participated":
                return participatedInvites(me);
            case "POST /invite":
                return createInvite(me, c.body, false);
            case "POST /inviteNow":
                return createInvite(me, c.body, true);
            case "POST /invite/action/filter":
                return filter(me, c);
            case "GET /invite/#":
                return inviteData(invite(c.id(1)), me);
            case "POST /invite/#/acceptance":
                return join(me, invite(c.id(1)));
            case "POST /invite/#/leave":
                return leave(me, invite(c.id(1)));
            case "POST /invite/#/action/cancel":
                return cancel(me, invite(c.id(1)));
            case "POST /inviteNow/#/action/reject":
                return rejectInviteNow(me, invite(c.id(1)));
            case "POST /acceptance/#/action/confirm":
                return moderate(me, c.id(1), true);
            case "POST /acceptance/#/action/reject":
                return moderate(me, c.id(1), false);
            case "POST /invite/#/rating":
                return rate(me, invite(c.id(1)), c.body);
            case "GET /blocked":
                return userList(me.blocked, me);
            case "POST /blocked/user/#":
                me.blocked.add(other(me, c.id(2)).id);
                me.favorites.remove(c.id(2));
                return new JsonObject();
            case "DELETE /blocked/user/#":
                me.blocked.remove(c.id(2));
                return new JsonObject();
            case "GET /favorite":
                return userList(me.favorites, me);
            case "POST /favorite/user/#":
                me.favorites.add(other(me, c.id(2)).id);
                return new JsonObject();
            case "DELETE /favorite/user/#":
                me.favorites.remove(c.id(2));
                return new JsonObject();
            case "POST /favorite/invite/#":
                me.favoriteInvites.add(invite(c.id(2)).id);
                return new JsonObject();
            case "DELETE /favorite/invite/#":
                me.favoriteInvites.remove(c.id(2));
                return new JsonObject();
            case "POST /watch/inviteCreator/#":
                me.watching.add(invite(c.id(2)).creatorId);
                return new JsonObject();
            case "DELETE /watch/inviteCreator/#":
                me.watching.remove(invite(c.id(2)).creatorId);
                return new JsonObject();
            case "GET /businessUser/#/businessInfo":
                return businessInfo(user(c.id(1)));
            case "POST /device-token":
                return deviceToken(me, c.body);
            case "POST /location/user":
                me.latitude = c.number("latitude");
                me.longitude = c.number("longitude");
                me.locationTime = (long) c.number("time");
                return new JsonObject();
            case "GET /user/notification":
                return notificationPage(me, page(c));
            case "GET /user/message":
                return conversations(me);
            case "GET /user/#/message":
                return chatPage(me, user(c.id(1)), c.param("page") == null ? 1 : page(c));
            case "POST /user/#/message":
                return sendMessage(me, user(c.id(1)), c.body);
            case "DELETE /user/#/message":
                return deleteHistory(me, user(c.id(1)));
        }
        throw new HttpError(404, route);
    }

    // Accounts

    private JsonObject token(Call c) {
        String grant = c.param("grant_type");
        if ("password".equals(grant)) {
            User user = byEmail(c.param("username"));
            if (user == null || user.password == null || !user.password.equals(c.param("password"))) {
                throw new HttpError(401, "invalid_grant");
            }
            return session(user);
        }
        if ("facebook".equals(grant) && c.param("facebook_access_token") != null) {
            Long id = facebookTokens.get(c.param("facebook_access_token"));
            if (id != null) {
                return session(users.get(id));
            }
            User user = newUser();
            user.facebookUser = true;
            user.facebookUid = String.valueOf(100000000000000L + user.id);
            user.name = "Facebook " + user.id;
            facebookTokens.put(c.param("facebook_access_token"), user.id);
            return session(user);
        }
        throw new HttpError(400, "unsupported_grant_type");
    }

    private JsonObject createUser(JsonObject body) {
        JsonObject json = Call.obj(body, "user");
        String email = Call.str(json, "email");
        String password = Call.str(json, "password");
        if (Call.str(json, "name") == null || email == null || password == null || password.isEmpty()) {
            throw new HttpError(400, "name, email and password are required");
        }
        if (byEmail(email) != null) {
            throw new HttpError(409, "email already registered");
        }
        User user = newUser();
        applyProfile(user, json);
        user.password = password;
        user.businessUser = json.has("businessUser") && json.get("businessUser").getAsBoolean();
        return session(user);
    }

    private User newUser() {
        User user = new User();
        user.id = nextId++;
        users.put(user.id, user);
        return user;
    }

    /** The user and a new bearer token, as /token and POST /user answer. */
    private JsonObject session(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        JsonObject data = userData(user, user);
        data.addProperty("access_token", token);
        return data;
    }

    private JsonObject updateUser(User me, long id, JsonObject body) {
        if (id != me.id) {
            throw new HttpError(403, "not your profile");
        }
        JsonObject json = Call.obj(body, "user");
        if (json == null) {
            throw new HttpError(400, "user is required");
        }
        String email = Call.str(json, "email");
        if (email != null && byEmail(email) != null && byEmail(email) != me) {
            throw new HttpError(409, "email already registered");
        }
        applyProfile(me, json);
        return userData(me, me);
    }

    /** Name, email and gender are kept when left out; the other profile fields are replaced. */
    private void applyProfile(User user, JsonObject json) {
        if (Call.str(json, "name") != null) {
            user.name = Call.str(json, "name");
        }
        if (Call.str(json, "email") != null) {
            user.email = Call.str(json, "email");
        }
        if (Call.str(json, "gender") != null) {
            user.gender = Call.str(json, "gender");
        }
        user.address = Call.str(json, "address");
        user.dateOfBirth = Call.parseDate(Call.str(json, "dateOfBirth"));
        JsonObject info = Call.obj(json, "additionalInformation");
        user.occupation = Call.str(info, "occupation");
        user.languages = info == null ? null : info.get("languages");
        user.activities = info == null ? null : info.get("activities");
        String photoHash = Call.str(json, "photoHash");
        if (photoHash != null && !photoHash.isEmpty()) {
            String key = "u" + user.id + "-" + (++user.photoVersion);
            photos.put(key, Base64.getMimeDecoder().decode(photoHash));
            user.photoUrl = baseUrl + "photo/" + key;
        }
    }

    private JsonObject changePassword(User me, JsonObject body) {
        String current = Call.str(body, "currentPassword");
        String next = Call.str(body, "newPassword");
        if (me.password == null || !me.password.equals(current)) {
            throw new HttpError(403, "wrong current password");
        }
        if (next == null || next.isEmpty()) {
            throw new HttpError(400, "newPassword is required");
        }
        me.password = next;
        return new JsonObject();
    }

    private JsonObject passwordReset(JsonObject body) {
        String email = Call.str(body, "email");
        if (byEmail(email) == null) {
            throw new HttpError(404, "unknown email");
        }
        passwordResetRequests.add(email);
        return new JsonObject();
    }

    private JsonObject deviceToken(User me, JsonObject body) {
        String token = Call.str(Call.obj(body, "deviceToken"), "token");
        if (token == null) {
            throw new HttpError(400, "deviceToken.token is required");
        }
        if (me.deviceTokens.contains(token)) {
            throw new HttpError(304, "already known");
        }
        for (User user : users.values()) {
            user.deviceTokens.remove(token);
        }
        me.deviceTokens.add(token);
        return new JsonObject();
    }

    private JsonObject profile(User me) {
        JsonObject profile = userData(me, me);
        profile.add("favoriteUsers", userList(me.favorites, me).get("users"));
        profile.add("blockedUsers", userList(me.blocked, me).get("users"));
        return profile;
    }

    private JsonObject businessInfo(User user) {
        if (!user.businessUser) {
            throw new HttpError(404, "not a business user");
        }
        JsonObject info = new JsonObject();
        info.addProperty("businessName", user.name);
        info.addProperty("appEmail", user.email);
        return info;
    }

    private JsonObject summary(User me) {
        int notificationCount = 0;
        int toRate = 0;
        for (Notification n : notifications) {
            if (n.receiverId == me.id) {
                notificationCount += n.read ? 0 : 1;
                toRate += n.action.equals("INVITE_TO_RATE") ? 1 : 0;
            }
        }
        int messageCount = 0;
        for (Message m : messages) {
            messageCount += m.toId == me.id && !m.read && !m.deletedFor.contains(me.id) ? 1 : 0;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("unreadNotificationCount", notificationCount);
        summary.addProperty("unreadMessageCount", messageCount);
        summary.addProperty("invitesToRateCount", toRate);
        JsonObject data = new JsonObject();
        data.add("summary", summary);
        return data;
    }

    // Invites

    private JsonObject createInvite(User me, JsonObject body, boolean nearby) {
        JsonObject json = Call.obj(body, "invite");
        JsonObject address = Call.obj(Call.obj(json, "place"), "address");
        Date when = Call.parseDate(Call.str(json, "when"));
        if (Call.str(json, "title") == null || when == null || address == null) {
            throw new HttpError(400, "title, when and place are required");
        }
        Invite invite = new Invite();
        invite.id = nextId++;
        invite.creatorId = me.id;
        invite.fields = new JsonObject();
        for (String key : INVITE_FIELDS) {
            if (json.has(key) && !json.get(key).isJsonNull()) {
                invite.fields.add(key, json.get(key).deepCopy());
            }
        }
        invite.when = when;
        invite.creationDate = new Date();
        invite.latitude = address.get("latitude").getAsDouble();
        invite.longitude = address.get("longitude").getAsDouble();
        invite.nearby = nearby;
        invite.business = me.businessUser;
        invites.put(invite.id, invite);
        for (User user : users.values()) {
            if (user.id == me.id || blockedBetween(me, user)) {
                continue;
            }
            if (invite.business && user.watching.contains(me.id)) {
                notify(user.id, me.id, "BUSINESS_INVITE_CREATED", invite, null);
            }
            if (nearby && user.latitude != null && km(user.latitude, user.longitude, invite.latitude, invite.longitude) <= NEARBY_KM) {
                notify(user.id, me.id, "NEARBY_INVITE", invite, null);
            }
        }
        return inviteData(invite, me);
    }

    private JsonObject filter(User me, Call c) {
        int page = page(c);
        JsonObject filter = Call.obj(c.body, "filter");
        double latitude = filter != null && filter.has("latitude") ? filter.get("latitude").getAsDouble() : c.number("latitude");
        double longitude = filter != null && filter.has("longitude") ? filter.get("longitude").getAsDouble() : c.number("longitude");
        Date now = new Date();
        List<Invite> found = new ArrayList<>();
        for (Invite invite : invites.values()) {
            if (invite.creatorId != me.id && !invite.canceled && invite.when.after(now)
                    && !blockedBetween(me, users.get(invite.creatorId))
                    && km(latitude, longitude, invite.latitude, invite.longitude) <= SEARCH_KM
                    && matches(invite, filter)) {
                found.add(invite);
            }
        }
        found.sort(Comparator.comparing((Invite invite) -> invite.when).thenComparingLong(invite -> invite.id));
        return inviteList(found.subList(Math.min(found.size(), (page - 1) * INVITE_PAGE),
                Math.min(found.size(), page * INVITE_PAGE)), found.size(), me);
    }

    /** Each criterion the filter holds must match; a null filter matches everything. */
    private static boolean matches(Invite invite, JsonObject filter) {
        if (filter == null) {
            return true;
        }
        JsonObject fields = invite.fields;
        if (filter.has("when")) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone(fields.has("timeZone") ? Call.str(fields, "timeZone") : "UTC"));
            if (!day.format(invite.when).equals(day.format(Call.parseDate(Call.str(filter, "when"))))) {
                return false;
            }
        }
        for (String key : new String[] {"type", "interest", "spotQuantity", "offerType"}) {
            if (filter.has(key) && !filter.get(key).equals(fields.get(key))) {
                return false;
            }
        }
        if (filter.has("lookingFor") && fields.has("lookingFor") && fields.getAsJsonArray("lookingFor").size() > 0
                && !fields.getAsJsonArray("lookingFor").contains(filter.get("lookingFor"))) {
            return false;
        }
        if (filter.has("language") && !(fields.has("languages") && fields.getAsJsonArray("languages").contains(filter.get("language")))) {
            return false;
        }
        return !filter.has("creatorType") || Call.str(filter, "creatorType").equals("BUSINESS") == invite.business;
    }

    /** 404 when the user created none, as the app reads it. */
    private JsonObject createdInvites(User user, User me) {
        List<Invite> found = new ArrayList<>();
        for (Invite invite : invites.values()) {
            if (invite.creatorId == user.id) {
                found.add(invite);
            }
        }
        return nonEmptyList(found, me);
    }

    /** Invites the user asked to join or joined (not the own ones); 404 when none. */
    private JsonObject participatedInvites(User me) {
        Set<Invite> found = new LinkedHashSet<>();
        for (Acceptance acceptance : acceptances.values()) {
            if (acceptance.userId == me.id && active(acceptance)) {
                found.add(invites.get(acceptance.inviteId));
            }
        }
        return nonEmptyList(new ArrayList<>(found), me);
    }

    private JsonObject nonEmptyList(List<Invite> found, User me) {
        if (found.isEmpty()) {
            throw new HttpError(404, "no invites");
        }
        found.sort(Comparator.comparing((Invite invite) -> invite.when).reversed());
        return inviteList(found, found.size(), me);
    }

    /**
     * Normal invites and invite-now wait for the creator's confirmation; a business invite takes
     * the user at once.
     */
    private JsonObject join(User me, Invite invite) {
        if (invite.creatorId == me.id || invite.canceled || !invite.when.after(new Date())
                || activeAcceptance(invite, me.id) != null || status(invite).equals("FULL")) {
            throw new HttpError(409, "cannot join this invite");
        }
        Acceptance acceptance = new Acceptance();
        acceptance.id = nextId++;
        acceptance.inviteId = invite.id;
        acceptance.userId = me.id;
        acceptance.creationDate = new Date();
        acceptance.status = invite.business ? "CONFIRMED" : "PENDING";
        acceptances.put(acceptance.id, acceptance);
        if (invite.business) {
            notify(invite.creatorId, me.id, "NEW_PARTICIPANT", invite, acceptance);
        } else {
            notify(invite.creatorId, me.id, "ACCEPTANCE_CREATED", invite, acceptance);
        }
        for (Notification n : notifications) {
            if (n.receiverId == me.id && n.inviteId == invite.id && n.action.equals("NEARBY_INVITE")) {
                n.action = "NEARBY_PENDING";
            }
        }
        return acceptanceJson(acceptance, me);
    }

    private JsonObject moderate(User me, long acceptanceId, boolean confirm) {
        Acceptance acceptance = acceptances.get(acceptanceId);
        if (acceptance == null) {
            throw new HttpError(404, "no acceptance " + acceptanceId);
        }
        Invite invite = invites.get(acceptance.inviteId);
        if (invite.creatorId != me.id) {
            throw new HttpError(403, "not your invite");
        }
        if (!acceptance.status.equals("PENDING") || invite.canceled || (confirm && status(invite).equals("FULL"))) {
            throw new HttpError(409, "acceptance is " + acceptance.status);
        }
        acceptance.status = confirm ? "CONFIRMED" : "REJECTED";
        notify(acceptance.userId, me.id, confirm ? "ACCEPTANCE_CONFIRMED" : "ACCEPTANCE_REJECTED", invite, acceptance);
        return acceptanceJson(acceptance, me);
    }

    private JsonObject leave(User me, Invite invite) {
        Acceptance acceptance = activeAcceptance(invite, me.id);
        if (acceptance == null) {
            throw new HttpError(404, "not participating");
        }
        acceptance.status = "CANCELED";
        notify(invite.creatorId, me.id, "PARTICIPANT_CANCELED", invite, acceptance);
        return new JsonObject();
    }

    private JsonObject cancel(User me, Invite invite) {
        if (invite.creatorId != me.id) {
            throw new HttpError(403, "not your invite");
        }
        if (invite.canceled) {
            throw new HttpError(409, "already canceled");
        }
        invite.canceled = true;
        for (Acceptance acceptance : acceptances.values()) {
            if (acceptance.inviteId == invite.id && active(acceptance)) {
                notify(acceptance.userId, me.id, "INVITE_CANCELED", invite, null);
            }
        }
        return new JsonObject();
    }

    private JsonObject rejectInviteNow(User me, Invite invite) {
        if (!invite.nearby || invite.creatorId == me.id) {
            throw new HttpError(409, "not an invite-now to reject");
        }
        invite.rejectedBy.add(me.id);
        for (Notification n : notifications) {
            if (n.receiverId == me.id && n.inviteId == invite.id && n.action.startsWith("NEARBY_")) {
                n.action = "NEARBY_REJECTED";
            }
        }
        return new JsonObject();
    }

    /** Each member (creator and confirmed participants) rates the others once the invite happened. */
    private JsonObject rate(User me, Invite invite, JsonObject body) {
        Set<Long> members = members(invite);
        if (!members.contains(me.id)) {
            throw new HttpError(403, "not a member of this invite");
        }
        if (invite.canceled || invite.when.after(new Date())) {
            throw new HttpError(409, "invite did not happen");
        }
        JsonArray list = body == null ? null : body.getAsJsonArray("ratings");
        if (list == null) {
            throw new HttpError(400, "ratings are required");
        }
        for (JsonElement element : list) {
            JsonObject json = element.getAsJsonObject();
            String rateeId = Call.str(Call.obj(json, "user"), "id");
            int stars = STARS.indexOf(Call.str(json, "stars"));
            if (rateeId == null || !members.contains(Long.parseLong(rateeId)) || Long.parseLong(rateeId) == me.id || stars < 0) {
                throw new HttpError(400, "bad rating " + json);
            }
            for (int i = ratings.size() - 1; i >= 0; i--) {
                Rating old = ratings.get(i);
                if (old.inviteId == invite.id && old.raterId == me.id && old.rateeId == Long.parseLong(rateeId)) {
                    ratings.remove(i);
                }
            }
            Rating rating = new Rating();
            rating.inviteId = invite.id;
            rating.raterId = me.id;
            rating.rateeId = Long.parseLong(rateeId);
            rating.stars = stars;
            ratings.add(rating);
        }
        for (Notification n : notifications) {
            if (n.receiverId == me.id && n.inviteId == invite.id && n.action.equals("INVITE_TO_RATE")) {
                n.action = "INVITE_RATED";
            }
        }
        return new JsonObject();
    }

    /** Once an invite with participants has happened, each member is asked to rate the others. */
    private void remindRatings() {
        Date now = new Date();
        for (Invite invite : invites.values()) {
            if (!invite.rateNotified && !invite.canceled && invite.when.before(now) && members(invite).size() > 1) {
                invite.rateNotified = true;
                for (long member : members(invite)) {
                    notify(member, invite.creatorId, "INVITE_TO_RATE", invite, null);
                }
            }
        }
    }

    // Notifications

    private void notify(long receiverId, long creatorId, String action, Invite invite, Acceptance acceptance) {
        Notification n = new Notification();
        n.id = nextId++;
        n.receiverId = receiverId;
        n.creatorId = creatorId;
        n.action = action;
        n.inviteId = invite.id;
        n.acceptanceId = acceptance == null ? null : acceptance.id;
        n.creationDate = new Date();
        notifications.add(n);
    }

    /** Newest first; the page handed out counts as read. */
    private JsonObject notificationPage(User me, int page) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.receiverId == me.id) {
                mine.add(0, n);
            }
        }
        JsonArray list = new JsonArray();
        for (Notification n : mine.subList(Math.min(mine.size(), (page - 1) * NOTIFICATION_PAGE),
                Math.min(mine.size(), page * NOTIFICATION_PAGE))) {
            n.read = true;
            list.add(notificationJson(n, me));
        }
        JsonObject data = new JsonObject();
        data.add("notifications", list);
        return data;
    }

    /**
     * The notifiable is the acceptance (with its invite and the user who asked) when the
     * notification is about one, else the invite.
     */
    private JsonObject notificationJson(Notification n, User me) {
        Invite invite = invites.get(n.inviteId);
        User creator = users.get(n.creatorId);
        JsonObject json = new JsonObject();
        json.addProperty("text", text(n.action, creator.name, Call.str(invite.fields, "title")));
        json.addProperty("action", n.action);
        json.add("notifiable", n.acceptanceId != null ? acceptanceJson(acceptances.get(n.acceptanceId), me) : inviteJson(invite, me));
        json.add("notificationCreator", userJson(creator, me));
        json.add("notificationReceiver", userJson(users.get(n.receiverId), me));
        json.addProperty("creationDate", Call.date(n.creationDate));
        return json;
    }

    private static String text(String action, String name, String title) {
        switch (action) {
            case "ACCEPTANCE_CREATED":
                return name + " quer participar do convite " + title;
            case "ACCEPTANCE_CONFIRMED":
                return name + " confirmou você no convite " + title;
            case "ACCEPTANCE_REJECTED":
                return name + " recusou você no convite " + title;
            case "NEW_PARTICIPANT":
                return name + " também irá no " + title;
            case "PARTICIPANT_CANCELED":
                return name + " saiu do convite " + title;
            case "INVITE_CANCELED":
                return "O convite " + title + " foi cancelado";
            case "BUSINESS_INVITE_CREATED":
                return name + " criou o convite " + title;
            case "INVITE_TO_RATE":
                return "Avalie quem foi ao convite " + title;
            case "INVITE_RATED":
                return "Você avaliou o convite " + title;
            case "NEARBY_REJECTED":
                return "Você recusou o convite " + title;
            default:
                return name + " convidou você agora: " + title;
        }
    }

    // Messages

    private JsonObject sendMessage(User me, User to, JsonObject body) {
        String text = Call.str(body, "message");
        if (text == null || text.trim().isEmpty()) {
            throw new HttpError(400, "message is required");
        }
        if (to.id == me.id || blockedBetween(me, to)) {
            throw new HttpError(403, "cannot message this user");
        }
        Message message = new Message();
        message.id = nextId++;
        message.fromId = me.id;
        message.toId = to.id;
        message.text = text;
        message.creationDate = new Date();
        messages.add(message);
        JsonObject chat = new JsonObject();
        chat.add("message", messageJson(message, to));
        pusher.trigger("user-" + to.id, "new_message", new Gson().toJson(chat));
        JsonObject data = new JsonObject();
        data.add("message", messageJson(message, me));
        return data;
    }

    /** The latest message of each conversation, newest first. */
    private JsonObject conversations(User me) {
        Set<Long> seen = new HashSet<>();
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            long other = m.fromId == me.id ? m.toId : m.fromId;
            if ((m.fromId == me.id || m.toId == me.id) && !m.deletedFor.contains(me.id) && seen.add(other)) {
                list.add(messageJson(m, me));
            }
        }
        JsonObject data = new JsonObject();
        data.add("messages", list);
        return data;
    }

    /** Oldest first, so pages append in order; messages handed out to their receiver count as read. */
    private JsonObject chatPage(User me, User other, int page) {
        List<Message> chat = conversation(me, other);
        List<Message> slice = chat.subList(Math.min(chat.size(), (page - 1) * MESSAGE_PAGE), Math.min(chat.size(), page * MESSAGE_PAGE));
        JsonArray list = new JsonArray();
        for (Message m : slice) {
            list.add(messageJson(m, me));
            m.read |= m.toId == me.id;
        }
        JsonObject history = new JsonObject();
        history.add("messages", list);
        history.addProperty("resultsCount", chat.size());
        history.addProperty("hasNextPage", page * MESSAGE_PAGE < chat.size());
        return history;
    }

    private JsonObject deleteHistory(User me, User other) {
        for (Message m : conversation(me, other)) {
            m.deletedFor.add(me.id);
        }
        return new JsonObject();
    }

    private List<Message> conversation(User me, User other) {
        List<Message> chat = new ArrayList<>();
        for (Message m : messages) {
            if (((m.fromId == me.id && m.toId == other.id) || (m.fromId == other.id && m.toId == me.id)) && !m.deletedFor.contains(me.id)) {
                chat.add(m);
            }
        }
        return chat;
    }

    // JSON views, as the viewer sees them

    private JsonObject userJson(User user, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        if (user.dateOfBirth != null) {
            Calendar birth = Calendar.getInstance();
            birth.setTime(user.dateOfBirth);
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            json.addProperty("age", today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age);
        }
        json.addProperty("facebookUser", user.facebookUser);
        json.addProperty("businessUser", user.businessUser);
        json.addProperty("facebookUid", user.facebookUid);
        json.addProperty("photoUrl", user.photoUrl);
        json.addProperty("dateOfBirth", Call.date(user.dateOfBirth));
        json.addProperty("email", user.email);
        json.addProperty("gender", user.gender);
        json.addProperty("address", user.address);
        JsonObject info = new JsonObject();
        info.addProperty("occupation", user.occupation);
        info.add("languages", user.languages);
        info.add("activities", user.activities);
        json.add("additionalInformation", info);
        json.addProperty("stars", stars(user));
        json.addProperty("favorited", viewer.favorites.contains(user.id));
        json.addProperty("blocked", viewer.blocked.contains(user.id));
        return json;
    }

    private JsonObject userData(User user, User viewer) {
        JsonObject data = new JsonObject();
        data.add("user", userJson(user, viewer));
        return data;
    }

    private JsonObject userList(Set<Long> ids, User viewer) {
        JsonArray list = new JsonArray();
        for (long id : ids) {
            list.add(userJson(users.get(id), viewer));
        }
        JsonObject data = new JsonObject();
        data.add("users", list);
        return data;
    }

    /** participants are the confirmed ones (the creator not counted). */
    private JsonObject inviteJson(Invite invite, User viewer) {
        JsonObject json = invite.fields.deepCopy();
        json.addProperty("id", invite.id);
        json.add("creator", userJson(users.get(invite.creatorId), viewer));
        json.addProperty("creationDate", Call.date(invite.creationDate));
        JsonArray participants = new JsonArray();
        for (long member : members(invite)) {
            if (member != invite.creatorId) {
                participants.add(userJson(users.get(member), viewer));
            }
        }
        json.add("participants", participants);
        json.addProperty("status", status(invite));
        json.addProperty("participating", activeAcceptance(invite, viewer.id) != null);
        json.addProperty("rejectedNearby", invite.rejectedBy.contains(viewer.id));
        json.addProperty("nearby", invite.nearby);
        json.addProperty("businessInvite", invite.business);
        int favoritedCount = 0;
        for (User user : users.values()) {
            favoritedCount += user.favoriteInvites.contains(invite.id) ? 1 : 0;
        }
        json.addProperty("favoritedCount", favoritedCount);
        json.addProperty("favoritedByUser", viewer.favoriteInvites.contains(invite.id));
        json.addProperty("watchingCreator", viewer.watching.contains(invite.creatorId));
        return json;
    }

    private JsonObject inviteData(Invite invite, User viewer) {
        JsonObject data = new JsonObject();
        data.add("invite", inviteJson(invite, viewer));
        return data;
    }

    private JsonObject inviteList(List<Invite> list, int total, User viewer) {
        JsonArray array = new JsonArray();
        for (Invite invite : list) {
            array.add(inviteJson(invite, viewer));
        }
        JsonObject data = new JsonObject();
        data.add("invites", array);
        data.addProperty("resultsCount", total);
        return data;
    }

    /** An acceptance: its status, the user who asked (creator) and the invite. */
    private JsonObject acceptanceJson(Acceptance acceptance, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", acceptance.id);
        json.addProperty("status", acceptance.status);
        json.addProperty("creationDate", Call.date(acceptance.creationDate));
        json.add("creator", userJson(users.get(acceptance.userId), viewer));
        json.add("invite", inviteJson(invites.get(acceptance.inviteId), viewer));
        return json;
    }

    private JsonObject messageJson(Message message, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.add("from", userJson(users.get(message.fromId), viewer));
        json.add("to", userJson(users.get(message.toId), viewer));
        json.addProperty("message", message.text);
        json.addProperty("read", message.read);
        json.addProperty("creationDate", Call.date(message.creationDate));
        return json;
    }

    // State helpers

    private String status(Invite invite) {
        if (invite.canceled) {
            return "CANCELED";
        }
        if (invite.when.before(new Date())) {
            return "ALREADY_HAPPENED";
        }
        JsonElement spots = invite.fields.get("spotQuantity");
        return spots != null && members(invite).size() - 1 >= spots.getAsLong() ? "FULL" : "OPEN";
    }

    /** The creator and the confirmed participants. */
    private Set<Long> members(Invite invite) {
        Set<Long> members = new LinkedHashSet<>(Collections.singleton(invite.creatorId));
        for (Acceptance acceptance : acceptances.values()) {
            if (acceptance.inviteId == invite.id && acceptance.status.equals("CONFIRMED")) {
                members.add(acceptance.userId);
            }
        }
        return members;
    }

    private Acceptance activeAcceptance(Invite invite, long userId) {
        for (Acceptance acceptance : acceptances.values()) {
            if (acceptance.inviteId == invite.id && acceptance.userId == userId && active(acceptance)) {
                return acceptance;
            }
        }
        return null;
    }

    private static boolean active(Acceptance acceptance) {
        return acceptance.status.equals("PENDING") || acceptance.status.equals("CONFIRMED");
    }

    /** Rounded mean of the stars received; NONE until rated. */
    private String stars(User user) {
        int sum = 0;
        int count = 0;
        for (Rating rating : ratings) {
            if (rating.rateeId == user.id && rating.stars > 0) {
                sum += rating.stars;
                count++;
            }
        }
        return STARS.get(count == 0 ? 0 : Math.round((float) sum / count));
    }

    private static boolean blockedBetween(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    private User user(long id) {
        User user = users.get(id);
        if (user == null) {
            throw new HttpError(404, "no user " + id);
        }
        return user;
    }

    private User other(User me, long id) {
        if (id == me.id) {
            throw new HttpError(400, "not yourself");
        }
        return user(id);
    }

    private User facebookUser(String uid) {
        for (User user : users.values()) {
            if (uid.equals(user.facebookUid)) {
                return user;
            }
        }
        throw new HttpError(404, "no facebook user " + uid);
    }

    private Invite invite(long id) {
        Invite invite = invites.get(id);
        if (invite == null) {
            throw new HttpError(404, "no invite " + id);
        }
        return invite;
    }

    private static int page(Call c) {
        int page = (int) c.number("page");
        if (page < 1) {
            throw new HttpError(400, "pages start at 1");
        }
        return page;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
