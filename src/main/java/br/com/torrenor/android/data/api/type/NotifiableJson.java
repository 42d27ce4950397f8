/*
 * Holds one notification record: its id, status, creation date, the user who created it and the
 * invite it concerns. It is Serializable, and its plain getters and setters store references as
 * given, without copying the Date or nested objects.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.Date;

public class NotifiableJson implements Serializable, Notifiable {
    private Long id;
    /**
     * Takes one of the four NotificationStatusJson states: PENDING, REJECTED, CONFIRMED or
     * CANCELED.
     */
    private NotificationStatusJson status;
    private Date creationDate;
    private UserJson creator;
    private InviteJson invite;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public NotificationStatusJson getStatus() {
        return status;
    }

    public void setStatus(NotificationStatusJson status) {
        this.status = status;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public UserJson getCreator() {
        return creator;
    }

    public void setCreator(UserJson creator) {
        this.creator = creator;
    }

    public InviteJson getInvite() {
        return invite;
    }

    public void setInvite(InviteJson invite) {
        this.invite = invite;
    }
}
