/*
 * Shows one invite, passed in as a JSON extra, and lets the current user join it, share it, cancel
 * it or leave it. afterViews parses the invite and compares its creator, participation flag and
 * start time with the user stored in prefs to decide which action views to show. It then calls
 * fillInvite to populate everything else. Each action asks for confirmation, shows a progress
 * dialog and posts a request event on the EventBus. The matching onEventMainThread handler
 * receives the reply, dismisses the dialog, and either finishes with RESULT_OK or shows an alert
 * crouton. The invite field is only set in afterViews, so click handlers and the options menu rely
 * on that having run first.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.AbandonInviteEvent;
import br.com.torrenor.android.data.api.event.CancelInviteEvent;
import br.com.torrenor.android.data.api.event.JoinInviteEvent;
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

@EActivity(R.layout.activity_invite_detail)
public class InviteDetailActivity extends BaseActivity {

    /**
     * Raw JSON under the "invite" extra; afterViews parses it into invite, which stays null until
     * then.
     */
    @Extra("invite")
    String inviteJson;
    InviteJson invite;

    @Pref
    AppPrefs_ prefs;

    @ViewById
    ImageView map;
    @ViewById
    TextView highlightedPrice;
    @ViewById
    TextView placeholderPrice;
    @ViewById
    TextView abandon;
    @ViewById
    TextView cancel;
    @ViewById
    View join;
    @ViewById
    TextView share;
    @ViewById
    TextView inviteTitle;
    @ViewById
    TextView inviteType;
    @ViewById
    TextView inviteDate;
    @ViewById
    TextView inviteSize;
    @ViewById
    TextView inviteInterest;
    @ViewById
    TextView inviteGenders;
    @ViewById
    TextView inviteLanguages;
    @ViewById
    TextView placeName;
    @ViewById
    TextView placeAddress;
    @ViewById
    TextView placeCity;
    @ViewById
    TextView availableInvites;
    @ViewById
    ImageView userImage;
    @ViewById
    TextView userName;
    @ViewById
    TextView userInvite;
    @ViewById
    ImageView participant1;
    @ViewById
    ImageView participant2;
    @ViewById
    ImageView participant3;
    @ViewById
    View participant2container;
    @ViewById
    View participant3container;
    /**
     * Order matters: index 0 is the first star and index 4 the fifth, which the fall-through
     * switch in fillInvite relies on.
     */
    @ViewsById({ R.id.starOne, R.id.starTwo, R.id.starThree, R.id.starFour, R.id.starFive })
    List<ImageView> stars;

    @AfterViews
    void afterViews() {
        // Registering here is what lets the three onEventMainThread handlers below receive the
        // responses to the posted requests.
        EventBus.getDefault().register(this);

        invite = InviteJson.fromJson(inviteJson);

        // hide the join when this invite is mine, this user already participates, it is in the past or it is full
        if (invite.isParticipating() ||
            invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) ||
            new DateTime(this.invite.getWhen()).isBefore(DateTime.now()) ||
            (invite.getParticipants() != null && invite.getParticipants().size() == invite.getSpotQuantity())) {
            join.setVisibility(View.GONE);
        }

        // The labels are upper-cased before their visibility is decided, so they read the same
        // whenever they appear.
        cancel.setText(cancel.getText().toString().toUpperCase());
        // Share and cancel are only turned visible for the creator while the invite time is still
        // in the future; otherwise they keep the visibility set by the layout.
        if (invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) &&
            new DateTime(this.invite.getWhen()).isAfter(DateTime.now())) {
            share.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }
        abandon.setText(abandon.getText().toString().toUpperCase());
        // Leaving is offered to a participant who is not the creator, and only before the invite
        // time.
        if (invite.isParticipating() && !invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) &&
            new DateTime(this.invite.getWhen()).isAfter(DateTime.now())) {
            abandon.setVisibility(View.VISIBLE);
        }

        fillInvite();
    }

    /**
     * Copies invite, creator and place data into the views, starts the image loads and wires the
     * participant taps; it runs once, from afterViews.
     */
    private void fillInvite() {
        Picasso.with(this)
                .load(invite.getCreator().getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(invite.getCreator()))
                .into(userImage);

        userName.setText(invite.getCreator().getName());

        userInvite.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_INVITE_FOR, invite.getType().toString(this)));

        inviteTitle.setText(invite.getTitle());

        inviteType.setText(invite.getType().toString(this));

        inviteDate.setText(DateUtils.formatShortDateWithFullWeekname(this, invite.getWhen(), invite.getTimeZone()));

        // The shown size counts the creator as well, so an invite with 3 spots shows 4.
        inviteSize.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_AVAILABLE_SPOTS, invite.getSpotQuantity() + 1));

        inviteInterest.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_INTEREST, invite.getInterest().toString(this)));

        inviteGenders.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_LOOKING_FOR, LookingForJson.toString(this, invite.getLookingFor())));

        inviteLanguages.setText(invite.getLanguagesString(this));

        // The cases fall through on purpose, so a rating lights every star up to it: FIVE sets
        // indices 4 to 0, THREE sets 2, 1 and 0, and ONE only sets 0. Stars above the rating keep
        // the layout's image.
        if(invite.getCreator().getStars() != null){
            switch (invite.getCreator().getStars()) {
                case FIVE:
                    stars.get(4).setImageResource(R.drawable.rated_star);
                case FOUR:
                    stars.get(3).setImageResource(R.drawable.rated_star);
                case THREE:
                    stars.get(2).setImageResource(R.drawable.rated_star);
                case TWO:
                    stars.get(1).setImageResource(R.drawable.rated_star);
                    stars.get(0).setImageResource(R.drawable.rated_star);
                    break;
                case ONE:
                    stars.get(0).setImageResource(R.drawable.rated_star);
                    break;
            }
        }

        placeName.setText(invite.getPlace().getName());

        placeAddress.setText(invite.getPlace().getAddress().getStreet());

        // Joins city, state, country and postal code with ", ", skipping parts that are null or
        // the literal text "null". With a city and a country but no state or code, this gives
        // "city, country"; with none of them the text is empty.
        List<String> info = new ArrayList<String>();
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
        if(address.getPostalCode() != null && !address.getPostalCode().equalsIgnoreCase("null")) {
            info.add(address.getPostalCode());
        }

        placeCity.setText(TextUtils.join(", ", info));

        // the creator does not take one of the available spots
        List<UserJson> users = invite.getParticipants() != null ? new ArrayList<UserJson>(invite.getParticipants()) : new ArrayList<UserJson>();
        // The list is a copy, so removing the creator does not change the invite itself; remove
        // drops the first entry equal to the creator.
        users.remove(invite.getCreator());
        // Free spots are the spot quantity minus the non-creator participants. For example, 3
        // spots with participants [creator, A] gives 3 - 1 = 2, which selects the multiple-spots
        // message with 2.
        Long spots = invite.getSpotQuantity() - users.size();
        availableInvites.setText(
            spots == 0 ? getString(R.string.AMESSAGE_INVITE_DETAIL_FULL_TABLE) :
                    spots == 1 ? getString(R.string.AMESSAGE_INVITE_DETAIL_ONE_SPOT_AVAILABLE) :
                            getString(R.string.AMESSAGE_INVITE_DETAIL_MULTIPLE_SPOT_AVAILABLE, spots));

        // Highlighted and placeholder text always add up to four "$" marks, and the highlighted
        // part shows the price level. A missing price is shown like VERY_EXPENSIVE, with all four
        // highlighted.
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

        // The static map URL needs the view's pixel size, which is only known after layout, so the
        // load waits for a global layout pass instead of running right away.
        map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Picasso.with(getContext()).load(MapUtils.getStaticMapUrl(invite.getPlace().getAddress().getLatitude(), invite.getPlace().getAddress().getLongitude(),
                                                                          map.getWidth(), map.getHeight())).into(map);
            }
        });

        // The first participant slot is always shown; slots 2 and 3 only appear when the invite
        // has more than 1 or 2 spots.
        if (invite.getSpotQuantity() > 1) {
            participant2container.setVisibility(View.VISIBLE);
        }
        if (invite.getSpotQuantity() > 2) {
            participant3container.setVisibility(View.VISIBLE);
        }

        // Participant index 0 goes to participant1, index 1 to participant2 and index 2 to
        // participant3.
        for (int i = 0; invite.getParticipants() != null && i < invite.getParticipants().size(); i++) {
            ImageView view = participant1;
            if (i == 1)
                view = participant2;
            if (i == 2)
                view = participant3;
            Picasso.with(this).load(invite.getParticipants().get(i).getPhotoUrl()).placeholder(R.drawable.settings_pic_placeholder).into(view);

            // The loop index is copied into a final variable so the click listener can read that
            // participant. Tapping opens their profile, unless they are the current user.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!invite.getParticipants().get(index).equals(UserJson.fromJson(prefs.user().get()))) {
                        UserDetailsActivity_.intent(getContext()).userJson(invite.getParticipants().get(index).toJson()).start();
                    }
                }
            });
        }
    }

    @Click(R.id.map)
    public void openMap() {
        MapUtils.openLocation(this, invite.getPlace());
    }

    @Click(R.id.receiver_image)
    public void openProfile() {
        // Tapping the creator's picture does nothing when the creator is the current user.
        if(!invite.getCreator().equals(UserJson.fromJson(prefs.user().get())))
            UserDetailsActivity_.intent(this).userJson(invite.getCreator().toJson()).start();
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    @OptionsItem(R.id.action_chat)
    void openChat() {
        ChatActivity_.intent(this).userJson(invite.getCreator().toJson()).start();
    }

    @Click(R.id.ok)
    public void join() {
        // Nothing is sent until the user confirms. On "yes" the progress dialog goes up before the
        // request is posted, and the JoinInviteEvent.Response handler takes it down.
        new MaterialDialog.Builder(this).title(R.string.ATITLE_ATENTION).content(getString(R.string.AMESSAGE_SEND_INVITE_REQUEST, invite.getTitle()))
                .positiveText(R.string.ABUTTON_YES).negativeText(R.string.ABUTTON_NO).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                showDialog();
                EventBus.getDefault().post(new JoinInviteEvent.Request(invite));
            }
        }).show();
    }

    /**
     * On success, RESULT_OK is set and the activity closes only when the joined popup's button is
     * clicked, not as soon as the reply arrives. On error the screen stays open with an alert.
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
     * A successful cancel closes the screen at once with RESULT_OK; on error it stays open with an
     * alert.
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
     * Works like the cancel handler, but for the leave request.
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

    @Click(R.id.share)
    public void share() {
        // Only the invite id is passed to the share popup.
        DialogUtils.facebookSharePopup(this, invite.getId(), false);
    }

    @Click(R.id.cancel)
    public void cancel() {
        // The invite title is upper-cased inside the confirmation text; on "yes" the reply arrives
        // in the CancelInviteEvent.Response handler.
        new MaterialDialog.Builder(this).title(R.string.ATITLE_ATENTION).content(getString(R.string.AMESSAGE_DELETE_INVITE, invite.getTitle().toUpperCase()))
                .positiveText(R.string.ABUTTON_YES).negativeText(R.string.ABUTTON_NO).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                showDialog();
                EventBus.getDefault().post(new CancelInviteEvent.Request(invite));
            }
        }).show();
    }

    @Click(R.id.abandon)
    public void abandon() {
        // Same confirmation flow as cancel; the reply arrives in the AbandonInviteEvent.Response
        // handler.
        new MaterialDialog.Builder(this).title(R.string.ATITLE_ATENTION).content(getString(R.string.AMESSAGE_LEAVE_INVITE, invite.getTitle().toUpperCase()))
                .positiveText(R.string.ABUTTON_YES).negativeText(R.string.ABUTTON_NO).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                showDialog();
                EventBus.getDefault().post(new AbandonInviteEvent.Request(invite));
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret;
        // The chat item is added only when the viewer is not the creator, so openChat always opens
        // a chat with someone else. The creator falls back to the base class menu.
        if (!invite.getCreator().equals(UserJson.fromJson(prefs.user().get()))) {
            getMenuInflater().inflate(R.menu.chat, menu);
            ret = true;
        } else {
            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

}
