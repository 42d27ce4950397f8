/*
 * Shows the details of one invite, received as a JSON string extra, and lets the current user
 * join, abandon, cancel, share, favorite it, or watch its creator. afterViews parses the invite
 * and decides which actions to show by comparing the creator with the stored user, checking
 * participation, the invite time and capacity. It then fills the views and posts a request for the
 * creator's business info. Every server action goes out as an EventBus request after showDialog,
 * and the matching onEventMainThread handler dismisses that dialog and updates the shared invite
 * and businessInfo fields or closes the screen.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.AbandonInviteEvent;
import br.com.torrenor.android.data.api.event.BusinessInfoEvent;
import br.com.torrenor.android.data.api.event.CancelInviteEvent;
import br.com.torrenor.android.data.api.event.FavoriteInviteEvent;
import br.com.torrenor.android.data.api.event.JoinInviteEvent;
import br.com.torrenor.android.data.api.event.WatchInviteCreatorEvent;
import br.com.torrenor.android.data.api.type.AddressJson;
import br.com.torrenor.android.data.api.type.BusinessInfoJson;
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

import timber.log.Timber;

/**
 * AndroidAnnotations generates a subclass (BusinessInviteDetailActivity_) that inflates this
 * layout, injects the annotated views, extra and preferences, and calls afterViews once they are
 * bound.
 */
@EActivity(R.layout.activity_business_invite_detail)
public class BusinessInviteDetailActivity extends BaseActivity {

    @ViewById
    TextView offerDetails, inviteTitle, inviteDate, inviteSize, placeName, placeAddress, placeCity;
    @ViewById
    TextView offerType, highlightedPrice, placeholderPrice, cancel, abandon, favoriteCount, share;
    @ViewById
    TextView inviteType, inviteInterest, inviteGenders, userInvite, userName, availableInvites;
    @ViewById
    ImageView map, userImage, participant1, participant2, participant3, participant4, favoriteInvite;
    @ViewById
    View join, participant2container, participant3container, participant4container;
    @ViewById
    Button watchCreator;
    /**
     * Ordered from first to fifth star; fillInvite fills them by index 0 to 4, so this order must
     * match the rating cases.
     */
    @ViewsById({R.id.starOne, R.id.starTwo, R.id.starThree, R.id.starFour, R.id.starFive})
    List<ImageView> stars;

    /**
     * Serialized invite supplied by the caller; afterViews parses it into invite before anything
     * else reads that field.
     */
    @Extra("invite")
    String inviteJson;
    @Pref
    AppPrefs_ prefs;

    /**
     * Local parsed copy of the invite; the favorite and watch responses change its flags in place,
     * and the screen is redrawn from it.
     */
    InviteJson invite;
    /**
     * Stays null until a successful BusinessInfoEvent response arrives, so openMail and the
     * participant taps check for null before using it.
     */
    BusinessInfoJson businessInfo;

    @AfterViews
    void afterViews() {
        // Registration has to come before the request posted at the end of this method, or its
        // response would have no subscriber here.
        EventBus.getDefault().register(this);
        invite = InviteJson.fromJson(inviteJson);

        // Join is hidden if the user already participates, is the creator, the invite time has
        // passed, or the participant list size equals spotQuantity. For example, 3 spots with 3
        // listed participants hides it.
        if (invite.isParticipating() || invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) ||
            new DateTime(invite.getWhen()).isBefore(DateTime.now()) ||
            (invite.getParticipants() != null && invite.getParticipants().size() == invite.getSpotQuantity())) {
            join.setVisibility(View.GONE);
        }

        // The label is upper-cased at runtime rather than in the string resource.
        cancel.setText(cancel.getText().toString().toUpperCase());
        // Only the creator of an invite that has not started yet may share or cancel it.
        if (invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) &&
                new DateTime(invite.getWhen()).isAfter(DateTime.now())) {
            share.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

        abandon.setText(abandon.getText().toString().toUpperCase());
        // Abandon is offered only to participants who are not the creator, and only before the
        // invite time.
        if (invite.isParticipating() && !invite.getCreator().equals(UserJson.fromJson(prefs.user().get())) &&
                new DateTime(invite.getWhen()).isAfter(DateTime.now())) {
            abandon.setVisibility(View.VISIBLE);
        }

        fillInvite();

        // This progress dialog is dismissed by the BusinessInfoEvent response handler, whether the
        // request succeeded or failed.
        showDialog();
        EventBus.getDefault().post(new BusinessInfoEvent.Request(invite.getCreator().getId()));
    }

    private void fillInvite() {
        fillFavoriteViews();

        Picasso.with(this).load(invite.getCreator().getPhotoUrl()).placeholder(R.drawable.business_user_placeholder)
                .into(userImage);

        userName.setText(invite.getCreator().getName());
        userInvite.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_INVITE_FOR, invite.getType().toString(this)));

        inviteTitle.setText(invite.getTitle());
        inviteType.setText(invite.getType().toString(this));
        inviteDate.setText(DateUtils.formatShortDateWithFullWeekname(this, invite.getWhen(), invite.getTimeZone()));
        // The text shows one more than spotQuantity, so an invite with 3 spots displays 4.
        inviteSize.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_AVAILABLE_SPOTS,invite.getSpotQuantity() + 1));
        inviteInterest.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_INTEREST, invite.getInterest().toString(this)));
        inviteGenders.setText(getString(R.string.AMESSAGE_INVITE_DETAIL_LOOKING_FOR, LookingForJson.toString(this, invite.getLookingFor())));

        // When the offer type is null, the offerType view keeps whatever text the layout gives it.
        // DISCOUNT formats the offer value into its description.
        if (invite.getOfferType() != null) {
            switch (invite.getOfferType()) {
                case DISCOUNT:
                    offerType.setText(getString(R.string.ATEXT_OFFER_TYPE_DISCOUNT_DESC, invite.getOfferValue()));
                    break;
                case OFFER:
                    offerType.setText(R.string.ATEXT_OFFER_TYPE_OFFER);
                    break;
                case MENU:
                    offerType.setText(R.string.ATEXT_OFFER_TYPE_MENU);
                    break;
            }
        }
        if (invite.getOfferDescription() != null) {
            offerDetails.setText(invite.getOfferDescription());
        }
        if (invite.getCreator().getStars() != null) {
            // cases fall through so every star up to the rating gets filled
            switch (invite.getCreator().getStars()) {
                case FIVE: stars.get(4).setImageResource(R.drawable.rated_star);
                case FOUR: stars.get(3).setImageResource(R.drawable.rated_star);
                case THREE: stars.get(2).setImageResource(R.drawable.rated_star);
                // TWO fills indexes 1 and 0 and then breaks. A THREE rating therefore falls
                // through to fill indexes 2, 1 and 0, and ONE fills only index 0.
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
        // Builds the second address line from the city, state, country and postal code that are
        // present, joined with ", ".
        List<String> info = new ArrayList<>();
        AddressJson address = invite.getPlace().getAddress();
        // A field is skipped when it is null or holds the literal text "null" in any case. For
        // example, a city "X" with state "null" and country "Y" gives "X, Y".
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

        // The list is copied so that removing the creator does not change the invite's own
        // participant list. Removal relies on UserJson.equals matching the creator entry.
        List<UserJson> users = invite.getParticipants() != null ? new ArrayList<>(invite.getParticipants()) : new ArrayList<UserJson>();
        users.remove(invite.getCreator());
        // Free spots are spotQuantity minus the non-creator participants. For example, 4 spots
        // with the creator plus 2 others gives 2, which picks the multiple-spots message.
        Long spots = invite.getSpotQuantity() - users.size();
        // spots is a boxed Long. Comparing it with the int literals 0 and 1 unboxes it, so these
        // are numeric comparisons, not reference checks.
        availableInvites.setText(spots == 0 ? getString(R.string.AMESSAGE_INVITE_DETAIL_FULL_TABLE) :
                spots == 1 ? getString(R.string.AMESSAGE_INVITE_DETAIL_ONE_SPOT_AVAILABLE) :
                        getString(R.string.AMESSAGE_INVITE_DETAIL_MULTIPLE_SPOT_AVAILABLE, spots));

        // The price shows as four dollar signs split across two views: the highlighted part is the
        // price level and the placeholder holds the rest. A null price renders the same as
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

        // The static map URL needs the view's real pixel size, which is only known after layout,
        // so the load waits for a global layout pass.
        map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Picasso.with(getContext()).load(MapUtils.getStaticMapUrl(invite.getPlace().getAddress().getLatitude(),
                        invite.getPlace().getAddress().getLongitude(), map.getWidth(), map.getHeight())).into(map);
            }
        });

        // Slot 1 is shown by the layout. The extra slots appear as spotQuantity grows, so 3 spots
        // shows slots 2 and 3 but not 4.
        if (invite.getSpotQuantity() > 1) {
            participant2container.setVisibility(View.VISIBLE);
        }
        if (invite.getSpotQuantity() > 2) {
            participant3container.setVisibility(View.VISIBLE);
        }
        if (invite.getSpotQuantity() > 3) {
            participant4container.setVisibility(View.VISIBLE);
        }
        // Each participant index gets its own image view: index 0 uses participant1, and indexes
        // 1, 2 and 3 use the following views.
        for (int i = 0; invite.getParticipants() != null && i < invite.getParticipants().size(); i++) {
            ImageView view = participant1;
            if (i == 1) view = participant2;
            if (i == 2) view = participant3;
            if (i == 3) view = participant4;

            Picasso.with(this).load(invite.getParticipants().get(i).getPhotoUrl()).placeholder(R.drawable.settings_pic_placeholder).into(
                    view);
            // The loop counter is copied into a final local so the anonymous listener can read the
            // participant at that position when it is tapped.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current user's own picture does nothing. Another participant
                    // opens their profile, with the creator's business info added when it has
                    // already loaded.
                    if (!invite.getParticipants().get(index).equals(UserJson.fromJson(prefs.user().get()))) {
                        if (businessInfo != null) {
                            UserDetailsActivity_.intent(getContext()).userJson(invite.getParticipants().get(index).toJson())
                                    .businessInfoJson(businessInfo.toJson())
                                    .start();
                        } else {
                            UserDetailsActivity_.intent(getContext()).userJson(invite.getParticipants().get(index).toJson())
                                    .start();
                        }
                    }
                }
            });
        }

        // The button's label and colour both come from the invite's watching flag, which the watch
        // response toggles.
        updateWatchCreatorButton();
    }

    private void fillFavoriteViews() {
        // The count is hidden at zero. The icon reflects whether this user favorited the invite,
        // and the whole favorite control appears only on business invites.
        favoriteCount.setText(String.valueOf(invite.getFavoritedCount()));
        favoriteCount.setVisibility(invite.getFavoritedCount() > 0 ? View.VISIBLE : View.GONE);
        favoriteInvite.setImageResource(invite.isFavoritedByUser() ? R.drawable.favorited_user : R.drawable.favorite_invite);
        favoriteInvite.setVisibility(invite.isBusinessInvite() ? View.VISIBLE : View.GONE);
    }

    private void updateWatchCreatorButton() {
        watchCreator.setText(invite.isWatchingCreator() ?
                R.string.ABUTTON_STOP_WATCH_CREATOR : R.string.ABUTTON_WATCH_CREATOR);
        watchCreator.setTextColor(getResources().getColor(
                invite.isWatchingCreator() ? R.color.red : R.color.dark_orange));
    }

    @Click(R.id.favoriteInvite)
    public void favoriteInvite() {
        showDialog();
        // The request asks for the opposite of the current state. Local state changes only when
        // the FavoriteInviteEvent response reports success.
        EventBus.getDefault().post(new FavoriteInviteEvent.Request(invite.getId(), !invite.isFavoritedByUser()));
    }

    @Click(R.id.map)
    public void openMap() {
        MapUtils.openLocation(this, invite.getPlace());
    }

    @Click(R.id.userImage)
    public void openProfile() {
        // The creator's own avatar does not open a profile for themselves.
        if (!invite.getCreator().equals(UserJson.fromJson(prefs.user().get()))) {
            UserDetailsActivity_.intent(this).userJson(invite.getCreator().toJson()).start();
        }
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    @OptionsItem(R.id.action_chat)
    void openChat() {
        ChatActivity_.intent(this).userJson(invite.getCreator().toJson()).start();
    }

    @OptionsItem(R.id.action_mail)
    void openMail() {
        // The message/rfc822 type limits the chooser to apps that send email. A recipient is
        // filled in only if business info with an app email has loaded.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (businessInfo != null && businessInfo.getAppEmail() != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{businessInfo.getAppEmail()});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Business invites get the mail menu. Other invites get chat unless the current user is
        // the creator, who gets no extra menu.
        if (invite.isBusinessInvite()) {
            this.getMenuInflater().inflate(R.menu.mail, menu);
            return true;
        } else if (!invite.getCreator().equals(UserJson.fromJson(prefs.user().get()))) {
            this.getMenuInflater().inflate(R.menu.chat, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Click(R.id.join)
    public void join() {
        // Joining needs a confirmation. The request is posted only from the positive button, and
        // the JoinInviteEvent handler takes the reply.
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
                }).show();
    }

    /**
     * A failure is only logged. Mail and participant taps then carry on without business info.
     */
    public void onEventMainThread(BusinessInfoEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            businessInfo = response.getResponse();
        } else {
            Timber.w("Connection failed getting BusinessInfo!");
        }
    }

    public void onEventMainThread(JoinInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            // On success the screen stays open until the popup is clicked. That click returns
            // RESULT_OK so the caller can refresh.
            DialogUtils.showJoinedPopup(this, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    public void onEventMainThread(CancelInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            // RESULT_OK tells the calling screen that the invite changed before this one closes.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    public void onEventMainThread(AbandonInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    public void onEventMainThread(FavoriteInviteEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            // The new count is worked out from the flag before it is flipped, so the order of
            // these lines matters. For example, a count of 5 already favorited becomes 4 and
            // unfavorited.
            int oldCount = invite.getFavoritedCount();
            invite.setFavoritedCount(invite.isFavoritedByUser() ? oldCount - 1 : oldCount + 1);
            invite.setFavoritedByUser(!invite.isFavoritedByUser());
            fillFavoriteViews();

        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    public void onEventMainThread(WatchInviteCreatorEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            // The server confirmed the request for the opposite state, so the local flag flips and
            // the button is redrawn to match.
            invite.setWatchingCreator(!invite.isWatchingCreator());
            updateWatchCreatorButton();

        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    @Click(R.id.share)
    public void share() {
        // The last argument is passed as false to the share popup along with the invite id.
        DialogUtils.facebookSharePopup(this, invite.getId(), false);
    }

    @Click(R.id.cancel)
    public void cancel() {
        // Cancelling deletes the invite, so it needs a confirmation naming the upper-cased title.
        // The CancelInviteEvent handler closes the screen on success.
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString(R.string.AMESSAGE_DELETE_INVITE, invite.getTitle().toUpperCase()))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();
                        EventBus.getDefault().post(new CancelInviteEvent.Request(invite));
                    }
                }).show();
    }

    @Click(R.id.abandon)
    public void abandon() {
        // The confirmation names the upper-cased title. A successful AbandonInviteEvent response
        // closes the screen with RESULT_OK.
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString(R.string.AMESSAGE_ABANDON_INVITE, invite.getTitle().toUpperCase()))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showDialog();
                        EventBus.getDefault().post(new AbandonInviteEvent.Request(invite));
                    }
                }).show();
    }

    @Click(R.id.watchCreator)
    public void watchCreator() {
        showDialog();
        // Asks for the opposite of the current watching state. The flag only changes in the
        // WatchInviteCreatorEvent handler.
        EventBus.getDefault().post(new WatchInviteCreatorEvent.Request(invite.getId(), !invite.isWatchingCreator()));
    }
}
