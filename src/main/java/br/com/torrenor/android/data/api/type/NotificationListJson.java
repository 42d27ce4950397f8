/*
 * A Serializable wrapper that holds the notification entries in one list. The list is null until
 * it is set and is stored as given.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

public class NotificationListJson implements Serializable {
    private List<NotificationDataJson> notifications;

    public List<NotificationDataJson> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<NotificationDataJson> notifications) {
        this.notifications = notifications;
    }
}
