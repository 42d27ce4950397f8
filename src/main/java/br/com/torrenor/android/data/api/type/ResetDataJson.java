package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

/**
 * Body of a password request: the email alone asks for a reset; the current and new passwords
 * change it. Unset fields stay null and are left out of the JSON.
 */
public class ResetDataJson implements Serializable {

    private String email;
    private String currentPassword;
    private String newPassword;

    public ResetDataJson(String email) {
        this.email = email;
    }

    public ResetDataJson(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
