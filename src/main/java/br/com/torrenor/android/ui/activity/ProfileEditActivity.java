/*
 * Edits the signed-in user's profile, which is stored as JSON in app preferences, and also handles
 * logout and password change. afterViews parses the stored user into the user field, and fillData
 * copies it into the views. Every dialog callback then changes that same object in place. save
 * reads the text fields and gender back into it, attaches the chosen picture as Base64 and posts
 * an update request; the main-thread reply stores the returned user and closes the screen. Picture
 * selection goes through startActivityForResult, and onActivityResult records either a gallery
 * path or a camera URI, never both at once.
 */
package br.com.torrenor.android.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.UserUpdateEvent;
import br.com.torrenor.android.data.api.type.ActivityJson;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.pusher.event.UnsubscribeEvent;
import br.com.torrenor.android.service.UserLocationService_;
import br.com.torrenor.android.util.DateUtils;
import br.com.torrenor.android.util.ImageUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

@EActivity(R.layout.activity_profile_edit)
@OptionsMenu(R.menu.profile_edit)
public class ProfileEditActivity extends BaseCompatActivity {

    /**
     * Request codes given to startActivityForResult so onActivityResult can tell a gallery pick
     * from a camera capture.
     */
    private final static int GALLERY_RETURN = 1;
    private final static int CAMERA_RETURN = 2;

    @Pref
    AppPrefs_ prefs;

    @ViewById
    TextView name;

    @ViewById
    TextView email;

    @ViewById
    ImageView userImage;

    @ViewById
    SegmentedGroup gender;

    @ViewById
    TextView languages;

    @ViewById
    TextView interests;

    @ViewById
    EditText hometown;

    @ViewById
    EditText occupation;

    @ViewById
    TextView birthday;

    /**
     * Working copy of the profile; edits pile up here and reach the server and preferences only
     * through save and its reply.
     */
    UserJson user;

    @AfterViews
    void afterViews() {

        // Registration must come before save posts its request, or the UserUpdateEvent reply would
        // not reach onEventMainThread.
        EventBus.getDefault().register(this);

        gender.setTintColor(
                getResources().getColor(R.color.dark_orange)
        );

        // The stored JSON is parsed once here, so later reads of prefs.user(), as in logout, see
        // the stored user rather than unsaved edits.
        user = UserJson.fromJson(
                prefs.user().get()
        );

        fillData();
    }

    private void fillData() {
        email.setText(user.getEmail());
        name.setText(user.getName());

        Picasso.with(this)
                .load(user.getPhotoUrl())
                .placeholder(R.drawable.settings_pic_placeholder)
                .into(userImage);

        // NONE or any unmatched value leaves no segment checked, which getGender later reads back
        // as NONE.
        switch (user.getGender()) {
            case MALE:
                gender.check(R.id.male);
                break;

            case LGBT:
                gender.check(R.id.lgbt);
                break;

            case FEMALE:
                gender.check(R.id.female);
                break;

            case NONE:
            default:
                break;
        }

        // Interests, languages and occupation live in a nested object that may be null, so all
        // three are skipped together when it is absent.
        if (user.getAdditionalInformation() != null) {
            interests.setText(ActivityJson.toString(this, user.getAdditionalInformation().getActivities()));
            languages.setText(LanguageJson.toString(this, user.getAdditionalInformation().getLanguages()));
            occupation.setText(user.getAdditionalInformation().getOccupation());
        }

        // Formatted in the device's default time zone; with no stored date the label keeps its
        // layout text.
        if (user.getDateOfBirth() != null) {
            birthday.setText(
                    DateUtils.formatDate(this, user.getDateOfBirth(), TimeZone.getDefault().getID())
            );
        }

        hometown.setText(user.getAddress());
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    /**
     * Nothing is cleared unless the user confirms in the dialog.
     */
    @Click(R.id.logout)
    public void logout() {
        new MaterialDialog.Builder(this)
                .title(user.getName())
                .content(R.string.AMESSAGE_LOGOUT_ARE_YOU_SURE)
                .positiveText(R.string.ABUTTON_LOGOUT)
                .negativeText(R.string.ABUTTON_CANCEL)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Unsubscribe of pusher service
                        EventBus.getDefault().post(
                            new UnsubscribeEvent(
                                    UserJson.fromJson(
                                            prefs.user().get()
                                    )
                                    .getId()
                            )
                        );

                        // The unsubscribe above reads the user id from preferences, so it must be
                        // posted before the stored user is removed here.
                        prefs.user().remove();
                        prefs.cookie().remove();
                        prefs.facebook().remove();

                        // Also logs out of the Facebook SDK, alongside removing the stored
                        // facebook preference.
                        LoginManager.getInstance().logOut();

                        // Stops UserLocationService so no location work continues for the
                        // logged-out user.
                        UserLocationService_.intent(ProfileEditActivity.this).stop();

                        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
                        // OpeningActivity in the task, and this screen finishes itself right
                        // after.
                        OpeningActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();

                        finish();
                    }
                })
                .show();
    }

    /**
     * The picker opens on the stored birthday, or on today if there is none. Joda months run 1–12
     * while DatePickerDialog months run 0–11, hence the -1 below and the +1 in the callback.
     */
    @Click(R.id.container_birthday)
    void birthday() {
        DateTime date;

        if (user.getDateOfBirth() != null) {
            date = new DateTime(user.getDateOfBirth());
        }
        else {
            date = DateTime.now();
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked date is rebuilt as text and parsed back. For example, year 1990,
                // monthOfYear 2 and day 5 give "03/05/1990", which pattern MM/dd/yyyy reads as 5
                // March 1990 at midnight in the default zone.
                user.setDateOfBirth(
                        DateTime.parse(
                                String.format("%02d/%02d/%d", monthOfYear+1, dayOfMonth, year),
                                DateTimeFormat.forPattern("MM/dd/yyyy")
                        ).toDate()
                );

                birthday.setText(
                        DateUtils.formatDate(
                                ProfileEditActivity.this,
                                user.getDateOfBirth(),
                                TimeZone.getDefault().getID()
                        )
                );
            }
        }, date.getYear(), date.getMonthOfYear()-1, date.getDayOfMonth()
        );

        dialog.show();
    }

    /**
     * The multi-choice dialog pre-checks the user's current languages by index.
     */
    @Click(R.id.container_languages)
    public void languages() {
        new MaterialDialog.Builder(this)
                .title(R.string.APLACEHOLDER_CREATE_INVITE_LANGUAGE)
                .items(LanguageJson.listStringValues(this))
                .positiveText(R.string.ABUTTON_OK)
                .negativeText(R.string.ABUTTON_CANCEL)
                .itemsCallbackMultiChoice(
                        LanguageJson.getLanguagesInteger(user.getAdditionalInformation().getLanguages()),
                        new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, Integer[] integers,
                                                       CharSequence[] charSequences) {

                                // The list built from the selected indexes replaces the stored one
                                // rather than merging with it.
                                List<LanguageJson> languages = new ArrayList<>();
                                LanguageJson.addByIndex(integers, languages);

                                user.getAdditionalInformation().setLanguages(languages);

                                ProfileEditActivity.this.languages.setText(
                                        LanguageJson.toString(getContext(), languages)
                                );

                                return true;
                            }
                        })
                .show();
    }

    /**
     * Works like languages, but for activities, which are shown here as interests.
     */
    @Click(R.id.container_interests)
    public void interests() {
        new MaterialDialog.Builder(this)
                .title(R.string.account_interests)
                .items(ActivityJson.listStringValues(this))
                .positiveText(R.string.ABUTTON_OK)
                .negativeText(R.string.ABUTTON_CANCEL)
                .itemsCallbackMultiChoice(
                        ActivityJson.getActivitiesInteger(user.getAdditionalInformation().getActivities()),
                        new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, Integer[] integers,
                                                       CharSequence[] charSequences) {

                                List<ActivityJson> interests = new ArrayList<>();
                                ActivityJson.addByIndex(integers, interests);

                                user.getAdditionalInformation().setActivities(interests);

                                ProfileEditActivity.this.interests.setText(
                                        ActivityJson.toString(getContext(), interests)
                                );

                                return true;
                            }
                        })
                .show();
    }

    /**
     * Maps the checked segment back to the enum. With nothing checked, getCheckedRadioButtonId
     * returns -1 and the result is NONE, matching how fillData treats NONE.
     */
    public GenderJson getGender() {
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
                genderType = GenderJson.NONE;
                break;
        }

        return genderType;
    }

    /**
     * Offers the gallery as item 0 and the camera as item 1; the result comes back through
     * onActivityResult with the matching request code.
     */
    @Click(R.id.container_change_picture)
    public void changePicture() {

        new MaterialDialog.Builder(this)
                .items(
                        getString(R.string.AMESSAGE_SELECT_FROM_GALLERY),
                        getString(R.string.AMESSAGE_TAKE_NEW_PICTURE)
                )
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        switch (which) {
                            // Open select picture dialog
                            case 0:
                                Intent galleryIntent = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                );
                                startActivityForResult(galleryIntent, GALLERY_RETURN);
                                break;

                            // Open take a new picture
                            case 1:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes to a new JPEG in the public DCIM folder, named
                                // by the current millisecond timestamp. onActivityResult reads
                                // this field rather than the returned intent.
                                cameraOutput = Uri.fromFile(new File(
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                        System.currentTimeMillis()+".jpg"));
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
                                cameraIntent.putExtra("return-data", true);
                                startActivityForResult(cameraIntent, CAMERA_RETURN);
                                break;
                        }

                    }
                })
                .show();
    }

    /**
     * Text fields are trimmed before being written back.
     */
    @OptionsItem(R.id.action_save)
    void save() {
        user.setEmail(email.getText().toString().trim());
        user.setName(name.getText().toString().trim());
        user.setGender(getGender());
        user.setAddress(hometown.getText().toString().trim());
        user.getAdditionalInformation().setOccupation(occupation.getText().toString().trim());
        // The photo comes from the gallery path first, then the camera file path; with neither
        // set, null is passed to encodeBase64.
        user.setPhotoHash(
                ImageUtils.encodeBase64(
                    (picturePath != null) ? picturePath :
                        ((pictureFromCamera != null) ? pictureFromCamera.getPath() : null)
                )
        );

        // The dialog blocks further edits until the UserUpdateEvent reply dismisses it.
        showDialog();

        EventBus.getDefault().post(
                new UserUpdateEvent.Request(user)
        );
    }

    /**
     * It stores the user from the response rather than the local working copy. On error the edits
     * stay in user and on screen, so save can be tried again.
     */
    public void onEventMainThread(UserUpdateEvent.Response event) {
        dismissDialog();

        if (!event.isError()) {

            // Saves the new information in preferences
            prefs.user().put(event.getUser().toJson());

            finish();
        }
        else {
            Crouton.makeText(this, this.getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    /**
     * Camera file the current picture comes from; set only after a capture succeeds, and cleared
     * when a gallery picture is chosen.
     */
    private Uri pictureFromCamera;
    /**
     * Where the camera writes; it becomes pictureFromCamera only once a picture is taken.
     */
    private Uri cameraOutput;
    /**
     * Filesystem path of a gallery pick; cleared when a camera picture replaces it.
     */
    private String picturePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave both picture fields and the shown image untouched.
        if (resultCode == RESULT_OK) {

            // Load picture
            if (requestCode == GALLERY_RETURN) {
                // Resolves the content URI to a file path through the MediaStore DATA column. A
                // null path means the image has no local file, so the user is alerted and nothing
                // is stored.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                if (selectedImage != null) {
                    Cursor cursor = getContentResolver().query(
                            selectedImage,
                            filePathColumn,
                            null,
                            null,
                            null
                    );

                    if (cursor != null) {
                        // Only the first row is read, and the cursor is closed on both branches
                        // below.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String path = cursor.getString(columnIndex);

                        if (path == null) {
                            Crouton.makeText(
                                    this,
                                    getString(R.string.AMESSAGE_IMAGE_NOT_IN_PHONE),
                                    Style.ALERT
                            ).show();
                        }
                        else {
                            picturePath = path;
                            Picasso.with(this)
                                    .load(new File(picturePath))
                                    .into(userImage);

                            pictureFromCamera = null;
                        }

                        cursor.close();
                    }
                }

            }
            // Take picture
            else if (requestCode == CAMERA_RETURN) {
                // The URI chosen in changePicture is where the camera wrote, so it becomes the
                // picture and any gallery path is dropped.
                pictureFromCamera = cameraOutput;
                Picasso.with(this)
                        .load(pictureFromCamera)
                        .into(userImage);

                picturePath = null;
            }

        }
    }

    @Click(R.id.container_change_password)
    public void changePassword() {
        ChangePasswordActivity_.intent(this).start();
    }
}
