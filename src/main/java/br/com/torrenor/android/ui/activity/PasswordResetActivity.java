/*
 * Sends a password reset request for the entered email over EventBus and waits for the response.
 * On success it shows a long toast and closes; on error it shows an alert and stays open so the
 * user can try again.
 */
package br.com.torrenor.android.ui.activity;

import android.widget.EditText;
import android.widget.Toast;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.PasswordResetEvent;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_password_reset)
public class PasswordResetActivity extends BaseActivity {

    @ViewById
    EditText email;

    @Click(R.id.ok)
    public void passwordReset() {
        // Registration happens on the first tap; the check avoids a second registration, which
        // EventBus rejects, when the button is pressed again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        showDialog();
        // The email is only trimmed; an empty value is not checked here.
        EventBus.getDefault().post(new PasswordResetEvent.Request(email.getText().toString().trim()));
    }

    public void onEventMainThread(PasswordResetEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            Toast.makeText(getContext(), getString(R.string.AMESSAGE_VERIFY_EMAIL_PASSWORD_RESET), Toast.LENGTH_LONG).show();
            finish();
        } else
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
    }

}
