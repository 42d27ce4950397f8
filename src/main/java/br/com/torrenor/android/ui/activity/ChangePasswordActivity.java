/*
 * Lets the user change their password. The two new-password fields are checked locally, then a
 * ChangePasswordEvent.Request is posted on the default EventBus. The screen waits with a dialog
 * for the matching Response, delivered on the main thread, and registers for it in afterViews.
 */
package br.com.torrenor.android.ui.activity;

import android.widget.EditText;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.ChangePasswordEvent;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_password)
@OptionsMenu(R.menu.password)
public class ChangePasswordActivity extends BaseActivity {

    @ViewById
    EditText currentPassword, newPassword, newPasswordRetype;

    @AfterViews
    void afterViews() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        EventBus.getDefault().register(this);
    }

    @OptionsItem(R.id.action_save)
    void save() {
        // The mismatch check comes first, then the minimum length of 6. For example, "abc12" typed
        // twice matches but fails the size check. The current password gets no local check.
        if (!newPassword.getText().toString().equals(newPasswordRetype.getText().toString())) {
            Crouton.makeText(this, getString(R.string.AVALIDATION_PASSWORD_MISMATCH), Style.ALERT).show();
        } else if (newPassword.getText().toString().length() < 6) {
            Crouton.makeText(this, getString(R.string.AVALIDATION_PASSWORD_SIZE), Style.ALERT).show();
        } else {
            // The dialog is shown before posting, and the response handler dismisses it on both
            // success and error.
            showDialog();
            EventBus.getDefault().post(new ChangePasswordEvent.Request(currentPassword.getText().toString(), newPassword.getText().toString()));
        }
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    public void onEventMainThread(ChangePasswordEvent.Response response) {
        dismissDialog();
        // On success the screen closes; on error it stays open with the fields intact, so the user
        // can retry.
        if (!response.isError()) {
            finish();
        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

}
