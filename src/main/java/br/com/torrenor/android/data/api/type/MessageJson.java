package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message from one user to another.
 */
public class MessageJson implements Serializable {

    /**
     * Primitive, so comparing it with a Long compares values.
     */
    private long id;
    private UserJson from;
    private UserJson to;
    private String message;
    private boolean read;
    private Date creationDate;

    public long getId() {
        return id;
    }

    public UserJson getFrom() {
        return from;
    }

    public UserJson getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRead() {
        return read;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
