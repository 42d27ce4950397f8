/*
 * Serializable page of invites plus a count; the invite list stays null until it is set.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

public class InviteListJson implements Serializable {

    private List<InviteJson> invites;

    /**
     * Primitive long, so an absent count reads as 0; nothing ties it to invites.size().
     */
    private long resultsCount;

    public List<InviteJson> getInvites() {
        return invites;
    }

    public void setInvites(List<InviteJson> invites) {
        this.invites = invites;
    }

    public long getResultsCount() {
        return resultsCount;
    }

    public void setResultsCount(long resultsCount) {
        this.resultsCount = resultsCount;
    }
}
