/*
 * Serializable wrapper that nests one InviteJson under invite.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class InviteDataJson implements Serializable {

    private InviteJson invite;

    /**
     * Leaves invite null until setInvite is called.
     */
    public InviteDataJson() {
    }

    public InviteDataJson(InviteJson invite) {
        this.invite = invite;
    }

    public InviteJson getInvite() {
        return invite;
    }

    public void setInvite(InviteJson invite) {
        this.invite = invite;
    }
}
