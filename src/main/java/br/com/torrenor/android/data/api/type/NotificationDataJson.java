/*
 * Holds one notification as read from JSON: its text, action, related object, the users who
 * created and received it, and its creation time. It has only getters, so every value arrives
 * through deserialization.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.Date;

/**
 * One notification. notifiable is an InviteJson or a NotifiableJson (an acceptance), chosen by
 * NotifiableJsonParser.
 */
public class NotificationDataJson implements Serializable {

    private String text;
    private NotificationActionJson action;
    /**
     * Typed as the shared Notifiable type, so callers must check which concrete class they got
     * before reading fields of either kind.
     */
    private Notifiable notifiable;
    /**
     * Both users are full UserJson objects; either stays null when the JSON leaves it out.
     */
    private UserJson notificationCreator;
    private UserJson notificationReceiver;
    private Date creationDate;

    public String getText() {
        return text;
    }

    public NotificationActionJson getAction() {
        return action;
    }

    public Notifiable getNotifiable() {
        return notifiable;
    }

    public UserJson getNotificationCreator() {
        return notificationCreator;
    }

    public UserJson getNotificationReceiver() {
        return notificationReceiver;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
