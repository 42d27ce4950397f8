/*
 * The opening screen registers on the EventBus, and with a stored user it jumps to MainActivity
 * and finishes. Otherwise it fills the pager and sets up Facebook login. The login result arrives
 * through onActivityResult, which forwards it to callbackManager. On success the callback shows a
 * dialog and posts a sign-up request. The matching Response, delivered on the main thread,
 * dismisses the dialog and either opens MainActivity or shows an alert.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.FacebookSignUpEvent;
import br.com.torrenor.android.ui.widget.OpeningPagerAdapter;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Launcher screen: the tour pager and the ways in (sign in, sign up, Facebook). With a user
 * already stored it goes straight on to MainActivity.
 */
@EActivity(R.layout.activity_opening)
public class OpeningActivity extends BaseActivity {

    @Pref
    AppPrefs_ prefs;

    @ViewById
    ViewPager pager;

    @Bean
    OpeningPagerAdapter adapter;

    /**
     * Created in afterViews only after the stored-user check. onActivityResult forwards results to
     * it, and that is how the login callback is reached.
     */
    CallbackManager callbackManager;

    @AfterViews
    void afterViews() {

        // Registered before the stored-user check, so this instance can receive Response events
        // from this point on.
        EventBus.getDefault().register(this);

        // Any non-empty stored user skips the pager and Facebook setup, because the method returns
        // right after finishing.
        if (!prefs.user().get().equals("")) {
            MainActivity_.intent(this).start();
            finish();
            return;
        }

        pager.setAdapter(adapter);

        callbackManager = CallbackManager.Factory.create();

        // A Facebook login hands its token to the backend, which answers with
        // FacebookSignUpEvent.Response.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog stays up until onEventMainThread receives the backend's answer.
                showDialog();

                EventBus.getDefault().post(
                        new FacebookSignUpEvent.Request(loginResult.getAccessToken().getToken())
                );
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Crouton.makeText(OpeningActivity.this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
            }
        });
    }

    @Click(R.id.sign_in)
    public void signIn() {
        SignInActivity_.intent(this).start();
    }

    @Click(R.id.signup_create_account)
    public void signUp() {
        SignUpActivity_.intent(this).start();
    }

    @Click(R.id.facebook)
    public void facebook() {
        // Asks only for public_profile and email. The outcome returns through onActivityResult to
        // callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on the main thread for each Response posted. The dialog is dismissed in both
     * branches.
     */
    public void onEventMainThread(FacebookSignUpEvent.Response event) {
        dismissDialog();

        if (!event.isError()) {
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
            // task. This screen is not finished here.
            MainActivity_.intent(this.getContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }
        else {
            Crouton.makeText(this, this.getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }
}
