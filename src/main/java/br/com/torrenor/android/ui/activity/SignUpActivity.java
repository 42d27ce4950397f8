/*
 * Creates an account from a name, email, password and gender. createAccount runs local validation
 * first. Only when that passes does it show the blocking dialog and post a SignUpEvent request on
 * the default EventBus. The main-thread response handler then opens the main screen or shows an
 * alert, and the bus registration in afterViews must come before any request.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.RadioButton;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.SignUpEvent;
import br.com.torrenor.android.data.api.type.GenderJson;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sign_up)
public class SignUpActivity extends BaseActivity {

    @ViewById
    EditText name;

    @ViewById
    EditText email;

    @ViewById
    EditText password;

    @ViewById
    SegmentedGroup gender;

    @ViewById
    RadioButton male;

    @ViewById
    RadioButton lgbt;

    @ViewById
    RadioButton female;

    @AfterViews
    void afterViews() {

        EventBus.getDefault().register(this);

        gender.setTintColor(
                getResources().getColor(R.color.dark_orange)
        );

        // Male is preselected, so a fresh form always has a segment checked for getGender to read.
        gender.check(R.id.male);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    /**
     * Unlike the profile editor, this maps no selection to null rather than NONE.
     */
    private GenderJson getGender() {
        GenderJson genderType;

        int id = gender.getCheckedRadioButtonId();

        switch (id) {
            case R.id.male:
                genderType = GenderJson.MALE;
                break;

            case R.id.female:
                genderType = GenderJson.FEMALE;
                break;

            case R.id.lgbt:
                genderType = GenderJson.LGBT;
                break;

            default:
                genderType = null;
                break;
        }

        return genderType;
    }

    @Click(R.id.signup_create_account)
    public void createAccount() {
        // When validation fails, valid has already shown the alert, so nothing is posted and no
        // dialog appears.
        if (valid()) {
            showDialog();

            EventBus.getDefault().post(
                    new SignUpEvent.Request(
                            name.getText().toString().trim(),
                            email.getText().toString().trim(),
                            password.getText().toString().trim(),
                            getGender()
                    )
            );
        }
    }

    /**
     * As in sign-in, every failed response shows the generic connection alert. On success,
     * activities above an existing MainActivity are cleared, but this screen does not finish
     * itself.
     */
    public void onEventMainThread(SignUpEvent.Response event) {
        this.dismissDialog();

        if (!event.isError()) {
            MainActivity_.intent(this.getContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }
        else {
            Crouton.makeText(this, this.getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    @Click(R.id.signup_already_have_account)
    public void signIn() {
        SignInActivity_.intent(this).start();
    }

    /**
     * Checks stop at the first failure, so at most one alert shows. For example, a valid name and
     * email with password " abc12 " trims to 5 characters and fails the minimum of 6.
     */
    private boolean valid() {
        boolean isValid = false;

        // Name
        if (name.getText().toString().trim().isEmpty()) {
            Crouton.makeText(this, this.getString(R.string.AVALIDATION_INVALID_NAME), Style.ALERT).show();
        }

        // Email
        else if (email.getText().toString().trim().isEmpty() ||
                !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {

            Crouton.makeText(this, this.getString(R.string.AVALIDATION_INVALID_EMAIL), Style.ALERT).show();
        }

        // Password
        else if (password.getText().toString().trim().length() < 6) {
            Crouton.makeText(this, this.getString(R.string.AVALITATION_INVALID_PASSWORD), Style.ALERT).show();
        }

        else {
            isValid = true;
        }

        return isValid;
    }

    @Click(R.id.signup_privacy_policy)
    public void openPrivacyPolicy() {
        // The terms page opens in whichever app handles ACTION_VIEW for that web address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://dinnerapp.example/condicoes_uso.htm"));
        startActivity(intent);
    }
}
