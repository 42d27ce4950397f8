/*
 * Shows one invite, received as a JSON string extra, and lets the signed-in user join, reject,
 * cancel or abandon it depending on whether they created it, already take part, and whether its
 * time has passed. afterViews parses the extra, registers on the default EventBus, picks which
 * action views to show by comparing the creator with the user stored in preferences, then fills
 * the screen. Each action shows a progress dialog and posts a Request event. The matching
 * onEventMainThread handler dismisses the dialog, then either returns RESULT_OK and finishes or
 * shows an alert Crouton. onCreateOptionsMenu and the click handlers read invite, which afterViews
 * sets.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.AbandonInviteEvent;
import br.com.torrenor.android.data.api.event.CancelInviteEvent;
import br.com.torrenor.android.data.api.event.JoinInviteEvent;
import br.com.torrenor.android.data.api.event.RejectInviteNowEvent;
import br.com.torrenor.android.data.api.type.AddressJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.LookingForJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.util.DateUtils;
import br.com.torrenor.android.util.DialogUtils;
import br.com.torrenor.android.util.MapUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;

@SuppressWarnings("unused")
@EActivity(R.layout.activity_invite_now_detail)
public class InviteNowDetailActivity extends BaseActivity {

    @ViewById ImageView userImage;
    @ViewById TextView userName;
    @ViewById TextView userInvite;
    @ViewById TextView inviteDate;
    @ViewById TextView inviteInterest;
    @ViewById TextView inviteGenders;
    @ViewById TextView inviteLanguages;
    @ViewById TextView placeName;
    @ViewById TextView placeAddress;
    @ViewById TextView placeCity;
    @ViewById TextView highlightedPrice;
    @ViewById TextView placeholderPrice;
    /**
     * Raw JSON of the invite; the parsed invite field stays null until afterViews runs.
     */
    @Extra("invite")
    String inviteJson;
    InviteJson invite;

    /**
     * prefs.user() holds the signed-in user as JSON, and it is parsed again at each ownership
     * check against the creator.
     */
    @Pref
    AppPrefs_ prefs;

    @ViewById TextView cancel;
    @ViewById TextView abandon;
    @ViewById View join;
    @ViewById View reject;
    /**
     * Stars in rating order, so index 0 is the first star and index 4 the fifth; fillInvite relies
     * on this order.
     */
    @ViewsById({R.id.starOne, R.id.starTwo, R.id.starThree, R.id.starFour, R.id.starFive})
    List<ImageView> stars;

    /**
     * Users other than the creator get the chat menu, which supplies action_chat. The creator gets
     * whatever the superclass builds. The method returns true unless the superclass returns
     * otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean value = true;
        if (!invite.getCreator().equals(UserJson.fromJson(prefs.user().get()))) {
            getMenuInflater().inflate(R.menu.chat, menu);
        }
        else {
            value =  super.onCreateOptionsMenu(menu);
        }
        return value;
    }

    @AfterViews
    void afterViews() {
        // Registering here is what lets the four onEventMainThread handlers receive the Response
        // events.
        EventBus.getDefault().register(this);
        invite = InviteJson.fromJson(inviteJson);

        // Join and reject are hidden when any one condition holds: the user already participates,
        // the user is the creator, the invite time has passed, or the invite is full (for example
        // 4 participants with a spot quantity of 4). A null participants list never counts as
        // full.
        if (invite.isParticipating() ||
                invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) ||
                new DateTime(invite.getWhen()).isBefore(DateTime.now()) ||
                (invite.getParticipants()!=null && invite.getParticipants().size() == invite.getSpotQuantity())
                ) {
            join.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
        }

        // The label is upper-cased in code. The view becomes visible only for the creator while
        // the invite time is still ahead; a time exactly equal to now is not after now, so it
        // stays hidden.
        cancel.setText(cancel.getText().toString().toUpperCase());
        if (invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) && new DateTime(invite.getWhen()).isAfter(DateTime.now())) {
            cancel.setVisibility(View.VISIBLE);
        }

        abandon.setText(abandon.getText().toString().toUpperCase());
        // Abandon is offered only to a participant who is not the creator, and only before the
        // invite time.
        if (invite.isParticipating() &&
                !invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) && new DateTime(invite.getWhen()).isAfter(DateTime.now())) {
            abandon.setVisibility(View.VISIBLE);
        }

        fillInvite();
    }

    private void fillInvite() {
        // The creator's placeholder image shows while the photo loads, or if it fails to load.
        Picasso.with(this).load(invite.getCreator().getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(invite.getCreator())).into(userImage);

        userName.setText(invite.getCreator().getName());

        userInvite.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_INVITE_FOR_SHORT, invite.getType().toString(this)));

        inviteDate.setText(DateUtils.formatShortDateWithFullWeekname(this, invite.getWhen(), invite.getTimeZone()));
        inviteInterest.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_INTEREST, invite.getInterest().toString(this)));
        inviteGenders.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_LOOKING_FOR, LookingForJson.toString(this, invite.getLookingFor())));
        inviteLanguages.setText(invite.getLanguagesString(this));
        // The cases have no breaks, so each case falls through and fills its own star and every
        // lower one. For example, THREE sets indices 2, 1 and 0. A null rating leaves all stars at
        // the layout's image.
        if (invite.getCreator().getStars() != null) {
            switch(invite.getCreator().getStars()) {
                case FIVE:
                    stars.get(4).setImageResource(R.drawable.rated_star);
                case FOUR:
                    stars.get(3).setImageResource(R.drawable.rated_star);
                case THREE:
                    stars.get(2).setImageResource(R.drawable.rated_star);
                case TWO:
                    stars.get(1).setImageResource(R.drawable.rated_star);
                case ONE:
                    stars.get(0).setImageResource(R.drawable.rated_star);

            }
        }

        placeName.setText(invite.getPlace().getName());
        placeAddress.setText(invite.getPlace().getAddress().getStreet());

        // City, state, country and postal code are collected in that order, skipping null values
        // and the literal text "null" in any case. They are joined with ", ", so an address with
        // only city and country shows "City, Country". An empty list gives empty text.
        List<String> info = new ArrayList<>();
        AddressJson address = invite.getPlace().getAddress();
        if (address.getCity() != null && !address.getCity().equalsIgnoreCase("null")) {
            info.add(address.getCity());
        }
        if (address.getState() != null && !address.getState().equalsIgnoreCase("null")) {
            info.add(address.getState());
        }
        if (address.getCountry() != null && !address.getCountry().equalsIgnoreCase("null")) {
            info.add(address.getCountry());
        }
        if (address.getPostalCode() != null && !address.getPostalCode().equalsIgnoreCase("null")) {
            info.add(address.getPostalCode());
        }
        placeCity.setText(TextUtils.join(", ", info));

        // Price is split across two views that together show four dollar signs: rated signs are
        // highlighted and the rest are placeholders. MEDIUM, for example, shows "$ $ " highlighted
        // and "$ $" as placeholder. A null price shows all four highlighted, the same as
        // VERY_EXPENSIVE.
        if (invite.getPlace().getPrice() == null) {
            highlightedPrice.setText("$ $ $ $");
            placeholderPrice.setText("");

        } else {
            switch (invite.getPlace().getPrice()) {
                case CHEAP:
                    highlightedPrice.setText("$ ");
                    placeholderPrice.setText("$ $ $");
                    break;
                case MEDIUM:
                    highlightedPrice.setText("$ $ ");
                    placeholderPrice.setText("$ $");
                    break;
                case EXPENSIVE:
                    highlightedPrice.setText("$ $ $ ");
                    placeholderPrice.setText("$");
                    break;
                case VERY_EXPENSIVE:
                    highlightedPrice.setText("$ $ $ $");
                    placeholderPrice.setText("");
                    break;
            }
        }

    }

    /**
     * Tapping the place area hands the whole place to MapUtils to show its location.
     */
    @Click(R.id.placeHolder)
    public void openMap() {
        MapUtils.openLocation(this, invite.getPlace());
    }

    /**
     * Tapping the profile of the creator, when the viewer is the creator, does nothing; anyone
     * else opens the creator's details.
     */
    @Click(R.id.profile)
    public void openProfile() {
        if (!invite.getCreator().equals(UserJson.fromJson(prefs.user().get()))) {
            UserDetailsActivity_.intent(this).userJson(invite.getCreator().toJson()).start();
        }
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    /**
     * Opens a chat with the creator; this item exists only in the menu inflated for non-creators.
     */
    @OptionsItem(R.id.action_chat)
    void openChat() {
        ChatActivity_.intent(this).userJson(invite.getCreator().toJson()).start();
    }

    /**
     * Reject posts its request at once with no confirmation, unlike join, cancel and abandon.
     */
    @Click(R.id.reject)
    public void reject() {
        showDialog();
        EventBus.getDefault().post(new RejectInviteNowEvent.Request(invite));
    }

    /**
     * Only the positive button sends the join request; the negative button just closes the dialog.
     */
    @Click(R.id.join)
    public void join() {
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString(R.string.AMESSAGE_SEND_INVITE_REQUEST, invite.getTitle()))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();
                        EventBus.getDefault().post(new JoinInviteEvent.Request(invite));
                    }
                })
                .show();

    }

    /**
     * A successful join does not finish straight away. The joined popup's click listener sets
     * RESULT_OK and finishes. On error a Crouton appears and the screen stays open so the user can
     * retry.
     */
    public void onEventMainThread(JoinInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            DialogUtils.showJoinedPopup(this, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
        else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    /**
     * On success the caller gets RESULT_OK and the screen closes; on error the Crouton is shown
     * and the screen stays.
     */
    public void onEventMainThread(RejectInviteNowEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    /**
     * Handles the creator's cancel the same way as a reject response: RESULT_OK and finish on
     * success, Crouton on error.
     */
    public void onEventMainThread(CancelInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    /**
     * Ends the abandon flow like the other responses, returning RESULT_OK only on success.
     */
    public void onEventMainThread(AbandonInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    /**
     * Asks for confirmation before deleting; the progress dialog and CancelInviteEvent request
     * start only on the positive button.
     */
    @Click(R.id.cancel)
    public void cancel() {
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString(R.string.AMESSAGE_DELETE_INVITE_NOW))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();
                        EventBus.getDefault().post(new CancelInviteEvent.Request(invite));
                    }
                })
                .show();

    }

    /**
     * The confirmation message names the invite by its title in upper case; only the positive
     * button posts AbandonInviteEvent.
     */
    @Click(R.id.abandon)
    public void abandon() {
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString(R.string.AMESSAGE_LEAVE_INVITE, invite.getTitle().toUpperCase()))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();
                        EventBus.getDefault().post(new AbandonInviteEvent.Request(invite));
                    }
                })
                .show();

    }
}
