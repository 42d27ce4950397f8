/*
 * Signs an existing user in with email and password. signIn shows a blocking dialog and posts a
 * SignInEvent request with the trimmed fields on the default EventBus. The main-thread response
 * handler then opens the main screen or shows an alert. The registration in afterViews must happen
 * before a response can be delivered.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.SignInEvent;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sign_in)
public class SignInActivity extends BaseActivity {

    @ViewById
    EditText email;

    @ViewById
    EditText password;

    @AfterViews
    void afterViews() {

        getActionBar().setDisplayHomeAsUpEnabled(true);

        EventBus.getDefault().register(this);
    }

    @OptionsItem(android.R.id.home)
    void back() {
        this.finish();
    }

    @Click(R.id.password_reset)
    public void passwordReset() {
        PasswordResetActivity_.intent(this).start();
    }

    @Click(R.id.sign_in)
    public void signIn() {
        showDialog();

        // The password is trimmed too, so leading or trailing spaces never reach the request.
        EventBus.getDefault().post(
                new SignInEvent.Request(
                        email.getText().toString().trim(),
                        password.getText().toString().trim()
                )
        );
    }

    /**
     * Every error shows the same connection-problem alert. On success, FLAG_ACTIVITY_CLEAR_TOP
     * finishes activities above an existing MainActivity in the task; this method never calls
     * finish itself.
     */
    public void onEventMainThread(SignInEvent.Response event) {
        dismissDialog();

        if (!event.isError()) {
            MainActivity_.intent(this.getContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }
        else {
            Crouton.makeText(this, this.getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }
}
