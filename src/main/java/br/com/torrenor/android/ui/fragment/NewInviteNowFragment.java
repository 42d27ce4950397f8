/*
 * Builds an invite for right now from three segmented choices and a picked place, asks the user to
 * confirm it, then looks up the place's time zone before asking for the invite to be created.
 * afterViews registers the fragment on the EventBus and presets the choices, and the place
 * picker's result fills in the place. createInvite validates and fills the invite and opens the
 * confirmation; its yes button shows the wait dialog and posts a TimezoneEvent request. The
 * timezone answer posts InviteNowCreationEvent.Request, and that answer closes the wait dialog and
 * hands the new invite id to MainActivity. One invite object is filled in and reused across these
 * steps.
 */
package br.com.torrenor.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.InviteNowCreationEvent;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.data.timezone.event.TimezoneEvent;
import br.com.torrenor.android.ui.activity.MainActivity;
import br.com.torrenor.android.ui.activity.PlacePickerActivity_;
import br.com.torrenor.android.util.DateUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_new_invite_now)
public class NewInviteNowFragment extends Fragment {

    /**
     * Minutes added to the current time by the half hour and quarter hour choices in
     * getDateFromWhenSegment.
     */
    private static final int HALF_HOUR = 30;
    private static final int QUARTER_HOUR = 15;
    /**
     * Spot quantity given to every invite made on this screen.
     */
    private static final int DEFAULT_SPOT = 1;
    @ViewById
    SegmentedGroup whenSegment;

    @ViewById
    TextView place;

    @ViewById
    SegmentedGroup interest;

    @ViewById
    SegmentedGroup lookingFor;

    @Pref
    AppPrefs_ prefs;

    /**
     * One instance lives as long as the fragment. Each attempt overwrites its fields, but the
     * place stays from the last pick, so a retry after an error keeps it.
     */
    private InviteJson invite = new InviteJson();
    /**
     * Built lazily by showDialog and then reused. Whether it is showing decides if a timezone
     * answer belongs to this tab.
     */
    private MaterialDialog dialog;

    @AfterViews
    void afterViews() {
        // The check keeps the fragment from being registered twice if its views are built again
        // while the instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        whenSegment.setTintColor(ContextCompat.getColor(getContext(), R.color.dark_orange));
        whenSegment.check(R.id.whenNow);
        interest.setTintColor(ContextCompat.getColor(getContext(), R.color.dark_orange));
        interest.check(R.id.make_friends);
        lookingFor.setTintColor(ContextCompat.getColor(getContext(), R.color.dark_orange));
        lookingFor.check(R.id.any);
        // Placeholder time until createInvite sets the real one from the chosen option.
        invite.setWhen(new Date());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Click(R.id.invite02)
    void createInvite() {

        // validate shows its own alert on failure, so a failed check only stops here.
        if (validate()) {
            invite.setTitle(getString(R.string.ATABBAR_INVITE_NOW));
            invite.setType(TypeJson.HAPPY_HOUR);
            invite.setSpotQuantity((long) DEFAULT_SPOT);
            invite.setInterest(InterestJson.getById(interest.getCheckedRadioButtonId()));
            invite.setLookingFor(LookingForJson.getById(lookingFor.getCheckedRadioButtonId()));
            // The creator is rebuilt from the user JSON stored in the app preferences.
            invite.setCreator(UserJson.fromJson(prefs.user().get()));
            invite.setCreationDate(new Date());
            // The time is taken when the button is tapped, not when the option was chosen. For
            // example, a tap at 20:10 with half hour chosen gives 20:40 in the device zone.
            invite.setWhen(getDateFromWhenSegment());
            invite.setNearby(true);
            invite.setRejectedNearby(false);

            showConfirmationDialog();
        }
    }

    private void showConfirmationDialog() {
        // Every content line dereferences the invite. The place cannot be null here because
        // validate checked it. The date is shown in the device's zone, since the place's zone is
        // not known yet.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.AMESSAGE_INVITE_CREATION_CONFIRMATION)
                .content(TextUtils.join("\n", Arrays.asList(
                        invite.getTitle().toUpperCase(),
                        DateUtils.formatShortDate(getActivity(), invite.getWhen(), TimeZone.getDefault().getID()),
                        invite.getPlace().getName(),
                        invite.getInterest().toString(getActivity()),
                        LookingForJson.toString(getActivity(), invite.getLookingFor())
                )))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();

                        // The coordinates are joined as "lat,lng", for example "-23.5,-46.6", to
                        // form the location string of the lookup request.
                        double lat = invite.getPlace().getAddress().getLatitude();
                        double lng = invite.getPlace().getAddress().getLongitude();

                        Calendar c = Calendar.getInstance();
                        c.setTime(invite.getWhen());
                        // Timezone lookup expects the timestamp in seconds
                        long timestamp = c.getTimeInMillis() / 1000;

                        // The answer arrives in onEventMainThread(TimezoneEvent.Response), which
                        // acts only while the wait dialog shown just above is visible.
                        EventBus.getDefault().post(new TimezoneEvent.Request(String.valueOf(lat) + "," + String.valueOf(lng),
                                String.valueOf(timestamp)));
                    }
                }).show();
    }

    /**
     * Only the answer to this tab's own lookup, asked while its wait dialog shows, is handled; the
     * new invite screen asks too. The time must be converted to the place's zone before the zone
     * id is stored and the invite is posted.
     */
    public void onEventMainThread(TimezoneEvent.Response evt) {
        if (dialog != null && dialog.isShowing()) {
            if (!evt.isError()) {
                // Until now the time was in the device zone. It is moved into the zone of the
                // place, and that zone id is stored next to it.
                invite.setWhen(DateUtils.transferDateToTimezone(invite.getWhen(), evt.getResult().getTimeZoneId()));
                invite.setTimeZone(evt.getResult().getTimeZoneId());
                EventBus.getDefault().post(new InviteNowCreationEvent.Request(invite));
            } else {
                // The wait dialog is closed so the user can confirm again. The invite keeps its
                // filled fields.
                Crouton.makeText(getActivity(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
                dismissDialog();
            }
        }
    }

    /**
     * Unlike the timezone handler, this one is not gated by the dialog. On success it casts the
     * host to MainActivity, so the fragment must live in that activity.
     */
    public void onEventMainThread(InviteNowCreationEvent.Response evt) {
        dismissDialog();
        if (!evt.isError()) {
            ((MainActivity) getActivity()).onInviteNowCreation(evt.getResponse().getInvite().getId());
        } else {
            Crouton.makeText(getActivity(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
            dismissDialog();
        }
    }

    /**
     * Checks the place first and then the time choice, and shows only the first failure. A checked
     * id below zero means no option is selected.
     */
    private boolean validate() {
        boolean result;
        if (invite.getPlace() == null) {
            Crouton.makeText(getActivity(), getString(R.string.AVALIDATION_EMPTY_PLACE), Style.ALERT).show();
            result = false;
        } else if (whenSegment.getCheckedRadioButtonId() < 0) {
            Crouton.makeText(getActivity(), getString(R.string.AVALITATION_INVALID_DATE), Style.ALERT).show();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Click(R.id.place)
    public void place() {
        // The request code must match @OnActivityResult below. The extra flag is read by the
        // place picker.
        Intent intent = PlacePickerActivity_.intent(this).get();
        intent.putExtra("SEARCH_NEAR_LOCATIONS", true);
        getActivity().startActivityForResult(intent, MainActivity.INVITE_NOW_PLACE);
    }

    @OnActivityResult(MainActivity.INVITE_NOW_PLACE)
    public void onPlacePicked(int resultCode, Intent data) {
        // A cancelled pick leaves the earlier place and its label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            invite.setPlace((PlaceJson) data.getSerializableExtra("place"));
            place.setText(invite.getPlace().getName());
        }
    }

    /**
     * Any id other than the two delay options, including none selected, gives the current time.
     */
    private Date getDateFromWhenSegment() {
        Calendar calendar = Calendar.getInstance();
        Date date;
        switch (whenSegment.getCheckedRadioButtonId()) {
            case R.id.whenQuarterHour:
                calendar.add(Calendar.MINUTE, QUARTER_HOUR);
                date = calendar.getTime();
                break;
            case R.id.whenHalfHour:
                calendar.add(Calendar.MINUTE, HALF_HOUR);
                date = calendar.getTime();
                break;
            default:
                date = calendar.getTime();
        }
        return date;
    }

    /**
     * Built once, not cancelable and with an indeterminate progress bar, so the user cannot close
     * it while waiting. Later calls only show it again.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.ATEXT_PLEASE_WAIT)
                    .cancelable(false)
                    .progress(true, 0)
                    .build();
        }
        dialog.show();
    }

    /**
     * Does nothing if the wait dialog was never built.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
