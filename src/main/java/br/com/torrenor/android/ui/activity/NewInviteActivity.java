/*
 * Collects the fields of a new invite, validates them, asks for confirmation and then creates the
 * invite in two EventBus round trips. The options menu action fills the shared invite from the
 * form and shows a summary. On yes, a time zone request is posted for the place's coordinates and
 * date. Its response moves the date into that zone and posts the creation request. A successful
 * creation returns the new invite id to the caller through setResult, while a failure puts the
 * picked date back so the form can be submitted again. The place comes from PlacePickerActivity
 * through onActivityResult, and the date and languages come from dialogs.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.InviteCreationEvent;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.data.timezone.event.TimezoneEvent;
import br.com.torrenor.android.util.DateUtils;
import br.com.torrenor.android.util.DialogUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_new_invite)
@OptionsMenu(R.menu.new_invite)
public class NewInviteActivity extends BaseCompatActivity {

    @ViewById
    TextView title;
    @ViewById
    TextView languages;
    @ViewById
    TextView place;
    @ViewById
    TextView date;
    @ViewById
    SegmentedGroup type;
    @ViewById
    SegmentedGroup interest;
    @ViewById
    SegmentedGroup quantity;
    @ViewById
    SegmentedGroup lookingFor;
    @Pref
    AppPrefs_ prefs;
    /**
     * One invite object, filled in step by step by the pickers and createInvite and sent as it is
     * in the creation request.
     */
    private InviteJson invite = new InviteJson();
    /**
     * The picked date, put back when creation fails so that a retry moves it into the zone once.
     */
    private Date pickedWhen;
    /**
     * Request code for the place picker, matched in onActivityResult.
     */
    private static final int PLACE_RESULT = 1;

    @AfterViews
    void afterViews() {
        // Registered first because both the time zone and the creation responses arrive through
        // onEventMainThread handlers on this activity.
        EventBus.getDefault().register(this);

        type.setTintColor(getResources().getColor(R.color.dark_orange));
        // default check
        type.check(R.id.brunch);

        quantity.setTintColor(getResources().getColor(R.color.dark_orange));
        // default check
        quantity.check(R.id.one);

        interest.setTintColor(getResources().getColor(R.color.dark_orange));
        // default check
        interest.check(R.id.make_friends);

        lookingFor.setTintColor(getResources().getColor(R.color.dark_orange));
        // default check
        lookingFor.check(R.id.any);

        // The initial date is the moment the screen opens; validate rejects any date earlier than
        // the time of submission, so a later date has to be picked before creating.
        invite.setWhen(new Date());
        date.setText(DateUtils.formatShortDateWithFullWeekname(this, invite.getWhen(), invite.getTimeZone()));
    }

    /**
     * Nothing is posted here; the invite is only filled in and the confirmation dialog decides
     * whether the network steps start.
     */
    @OptionsItem(R.id.create_invite)
    void createInvite() {
        if (validate()) {
            invite.setTitle(title.getText().toString().trim());
            invite.setType(TypeJson.getById(type.getCheckedRadioButtonId()));
            // Spot count comes from getQuantity, which gives 0 when no known button is checked.
            invite.setSpotQuantity(getQuantity());
            invite.setInterest(InterestJson.getById(interest.getCheckedRadioButtonId()));
            invite.setLookingFor(LookingForJson.getById(lookingFor.getCheckedRadioButtonId()));
            // The creator is the user stored in preferences as JSON, parsed back into a UserJson.
            invite.setCreator(UserJson.fromJson(prefs.user().get()));
            invite.setCreationDate(new Date());
            showConfirmationDialog();
        }
    }

    /**
     * The summary joins these lines with newlines: upper-cased title, type plus date in the
     * device's default zone, place name, interest, spot count and the looking-for text. A place is
     * present because validate checked it.
     */
    private void showConfirmationDialog() {
        new MaterialDialog.Builder(this).
                title(R.string.AMESSAGE_INVITE_CREATION_CONFIRMATION).
                content(TextUtils.join("\n", Arrays.asList(invite.getTitle().toUpperCase(),
                        invite.getType().toString(this) + " " +
                                DateUtils.formatShortDate(this, invite.getWhen(), TimeZone.getDefault().getID()),
                        invite.getPlace().getName(),
                        invite.getInterest().toString(this),
                        getString(R.string.AMESSAGE_MULTIPLE_SPOT, invite.getSpotQuantity()),
                        LookingForJson.toString(this, invite.getLookingFor())))).
                positiveText(R.string.ABUTTON_YES).
                negativeText(R.string.ABUTTON_NO).
                callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();
                        // The place's coordinates are sent to the time zone lookup as
                        // "latitude,longitude".
                        double latitude = invite.getPlace().getAddress().getLatitude();
                        double longitude = invite.getPlace().getAddress().getLongitude();
                        // look up the place's time zone for the invite date (in seconds)
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(invite.getWhen());
                        // The timestamp is in whole seconds: for example 1500000000123 ms becomes
                        // "1500000000".
                        EventBus.getDefault().post(new TimezoneEvent.Request(String.valueOf(latitude) + "," +
                                String.valueOf(longitude), String.valueOf(calendar.getTimeInMillis() / 1000)));
                    }

                }).show();
    }

    /**
     * On success the original date is saved before conversion and the creation request is posted,
     * with the progress dialog kept open until the creation response. On error the dialog is
     * dismissed and the invite date is left unconverted.
     */
    public void onEventMainThread(TimezoneEvent.Response response) {
        if (!response.isError()) {
            pickedWhen = invite.getWhen();
            // The same zone id from the response is used to convert the date and is stored on the
            // invite.
            invite.setWhen(DateUtils.transferDateToTimezone(invite.getWhen(), response.getResult().getTimeZoneId()));
            invite.setTimeZone(response.getResult().getTimeZoneId());
            EventBus.getDefault().post(new InviteCreationEvent.Request(invite));
        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
            dismissDialog();
        }
    }

    /**
     * On success the new invite's id is returned under the "inviteId" extra with RESULT_OK, and
     * the screen closes.
     */
    public void onEventMainThread(InviteCreationEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            Intent data = new Intent();
            data.putExtra("inviteId", response.getResponse().getInvite().getId());
            setResult(RESULT_OK, data);
            finish();
        } else {
            invite.setWhen(pickedWhen);
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
            dismissDialog();
        }
    }

    /**
     * Checks title, place and date in that order; the first failing check shows its alert and
     * stops the others. Returns true only when all three pass, and a title made only of whitespace
     * counts as empty.
     */
    private boolean validate() {
        boolean isValid = false;
        if (title.getText().toString().trim().isEmpty()) {
            Crouton.makeText(this, getString(R.string.AVALIDATION_EMPTY_TITLE), Style.ALERT).show();
        } else if (invite.getPlace() == null) {
            Crouton.makeText(this, getString(R.string.AVALIDATION_EMPTY_PLACE), Style.ALERT).show();
        } else if (invite.getWhen() == null || invite.getWhen().before(new Date())) {
            Crouton.makeText(this, getString(R.string.AVALITATION_INVALID_DATE), Style.ALERT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Click(R.id.pick_date)
    public void pickDate() {
        // Date and time picker in a custom view. On OK the date is read from that view, stored on
        // the invite and shown in the device's default zone; cancel keeps the previous date.
        new MaterialDialog.Builder(this).
                customView(R.layout.dialog_time_date_picker, true).
                positiveText(R.string.ABUTTON_OK).
                negativeText(R.string.ABUTTON_CANCEL).
                callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Date selected = DialogUtils.extractDate(dialog.getCustomView());
                        invite.setWhen(selected);
                        date.setText(DateUtils.formatShortDate(NewInviteActivity.this, selected, TimeZone.getDefault().getID()));

                    }

                }).show();
    }

    @Click(R.id.languages)
    public void languages() {
        // Multi-choice dialog that preselects the indices of the languages already on the invite.
        new MaterialDialog.Builder(this).
                title(R.string.APLACEHOLDER_CREATE_INVITE_LANGUAGE).
                items(LanguageJson.listStringValues(this)).
                positiveText(R.string.ABUTTON_OK).
                negativeText(R.string.ABUTTON_CANCEL).
                itemsCallbackMultiChoice(LanguageJson.getLanguagesInteger(invite.getLanguages()), new MaterialDialog.ListCallbackMultiChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
                        // A fresh list each time, so the new selection replaces the previous
                        // languages instead of being added to them.
                        List<LanguageJson> selectedLanguages = new ArrayList<LanguageJson>();
                        LanguageJson.addByIndex(integers, selectedLanguages);
                        invite.setLanguages(selectedLanguages);
                        languages.setText(LanguageJson.toString(getContext(), selectedLanguages));
                        return true;
                    }

                }).show();
    }

    @Click(R.id.place)
    public void place() {
        // The chosen place comes back in onActivityResult under PLACE_RESULT.
        PlacePickerActivity_.intent(this).startForResult(PLACE_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, so any place picked earlier stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PLACE_RESULT:
                    // Reads the "place" extra that PlacePickerActivity puts in its result.
                    invite.setPlace((PlaceJson) data.getSerializableExtra("place"));
                    place.setText(invite.getPlace().getName());
                    break;
            }
        }
    }

    /**
     * Maps the checked button to a count: one gives 1, two gives 2, three gives 3; any other id,
     * including -1 when nothing is checked, gives 0.
     */
    public long getQuantity() {
        long quant = 0l;
        switch (quantity.getCheckedRadioButtonId()) {
            case R.id.one:
                quant = 1l;
                break;
            case R.id.two:
                quant = 2l;
                break;
            case R.id.three:
                quant = 3l;
                break;
        }
        return quant;
    }

}
