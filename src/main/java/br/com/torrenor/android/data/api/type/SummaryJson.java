/*
 * Three unread or pending counters: notifications, messages and invites still waiting to be rated.
 * The fields are primitive ints, so an unset counter reads as 0 rather than null.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class SummaryJson implements Serializable {
    private int unreadNotificationCount;
    private int unreadMessageCount;
    private int invitesToRateCount;

    public int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getInvitesToRateCount() {
        return invitesToRateCount;
    }

    public void setInvitesToRateCount(int invitesToRateCount) {
        this.invitesToRateCount = invitesToRateCount;
    }
}
