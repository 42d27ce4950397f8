/*
 * Binds invite cards showing the title, place, date and spot count, price level, creator photo and
 * rating, a static map, and a join button whose state depends on the invite and the current user.
 * Tapping a card or its more link opens a detail screen chosen by the kind of invite. Tapping the
 * join button asks for confirmation, then posts a join request on the EventBus. For business
 * invites, tapping the favorite tag shows a blocking progress dialog, remembers that invite and
 * posts a favorite request. updateFavoritedInvite must then be called to close the dialog and
 * apply the toggle locally.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.FavoriteInviteEvent;
import br.com.torrenor.android.data.api.event.JoinInviteEvent;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.InviteStatus;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.BusinessInviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteNowDetailActivity_;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;
import br.com.torrenor.android.util.DateUtils;
import br.com.torrenor.android.util.DialogUtils;
import br.com.torrenor.android.util.MapUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class InviteCardAdapter extends BaseAdapter {
    /**
     * Read on every bind to get the current user's id, so it must be assigned before the first
     * getView.
     */
    @Pref
    AppPrefs_ prefs;

    private List<InviteJson> invites = new ArrayList<>();
    private final Context context;
    /**
     * Progress dialog built on the first favorite tap and reused for later ones.
     */
    private MaterialDialog dialog;
    /**
     * The single invite whose favorite request is pending; a second tap before
     * updateFavoritedInvite replaces it.
     */
    private InviteJson currentInvite;

    public InviteCardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return invites.size();
    }

    @Override
    public InviteJson getItem(int position) {
        return invites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_invite_list_item, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InviteJson invite = invites.get(position);

        // All five stars are reset to empty first, because a recycled row still shows the previous
        // invite's rating.
        holder.starFive.setImageResource(R.drawable.star);
        holder.starFour.setImageResource(R.drawable.star);
        holder.starThree.setImageResource(R.drawable.star);
        holder.starTwo.setImageResource(R.drawable.star);
        holder.starOne.setImageResource(R.drawable.star);

        // Cases fall through: each level fills its own star and every star below it, so THREE
        // fills stars three, two and one. Any other value leaves all five empty.
        switch (invite.getCreator().getStars()) {
            case FIVE:
                holder.starFive.setImageResource(R.drawable.rated_star);
            case FOUR:
                holder.starFour.setImageResource(R.drawable.rated_star);
            case THREE:
                holder.starThree.setImageResource(R.drawable.rated_star);
            case TWO:
                holder.starTwo.setImageResource(R.drawable.rated_star);
            case ONE:
                holder.starOne.setImageResource(R.drawable.rated_star);
                break;
            default:
                break;
        }

        // Reset to visible on each bind, since the rejected branch below hides it.
        holder.more.setVisibility(View.VISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDetail(invite);
            }
        });

        // The branches are checked in order, so a canceled invite shows as canceled even for a
        // confirmed user, and a confirmed user sees confirmed even when the invite is full. Every
        // branch sets the icon, text, background and listener because the row may be recycled from
        // another state.
        if (invite.getStatus().equals(InviteStatus.CANCELED)) {
            holder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.join.setText(R.string.AMESSAGE_CANCELLED);
            holder.join.setBackgroundResource(R.drawable.button_gray_solid_backgrond);
            holder.join.setOnClickListener(null);
        } else if (invite.isConfirmedParticipant(UserJson.fromJson(prefs.user().get()).getId())) {
            holder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.join.setText(R.string.AMESSAGE_CONFIRMED);
            holder.join.setBackgroundResource(R.drawable.light_orange_background);
            holder.join.setOnClickListener(null);
        } else if (invite.getStatus().equals(InviteStatus.FULL) || invite.getParticipants().size() == invite.getSpotQuantity()) {
            holder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.join.setText(R.string.AMESSAGE_FULL_INVITE);
            holder.join.setBackgroundResource(R.drawable.button_red_solid_backgrond);
            holder.join.setOnClickListener(null);
        } else if (invite.isRejectedNearby()) {
            holder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.join.setText("DESCARTADO");
            holder.join.setBackgroundResource(R.drawable.button_red_solid_backgrond);
            holder.join.setOnClickListener(null);
            holder.more.setVisibility(View.GONE);
        } else if (!invite.isParticipating()) {
            // The button the dialog callback restyles later, after the user confirms.
            final TextView join = holder.join;
            holder.join.setText(R.string.ABUTTON_PARTICIPATE);
            holder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.join.setBackgroundResource(R.drawable.button_solid_backgrond);
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.ATITLE_ATENTION)
                            .content(context.getString(R.string.AMESSAGE_SEND_INVITE_REQUEST, invite.getTitle().toUpperCase()))
                            .positiveText(R.string.ABUTTON_YES)
                            .negativeText(R.string.ABUTTON_NO)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                    // The button switches to the request-sent look at once,
                                    // without waiting for any reply.
                                    join.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waiting_response, 0, 0, 0);
                                    join.setText(R.string.AMESSAGE_ASK_TO_PARTICIPATE_SENT);
                                    join.setBackgroundResource(R.drawable.button_gray_solid_backgrond);
                                    join.setOnClickListener(null);

                                    DialogUtils.showJoinedPopup(context, invite.isBusinessInvite(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing the popup rebinds the list, and this card
                                            // then takes the request-sent branch because
                                            // participating is set below.
                                            notifyDataSetChanged();
                                        }
                                    });
                                    // Marks the invite locally so later binds take the final else
                                    // branch instead of offering to join again.
                                    invite.setParticipating(true);
                                    EventBus.getDefault().post(new JoinInviteEvent.Request(invite));
                                }
                            })
                            .show();
                }
            });
        } else {
            // Reached when isParticipating is true but the user is not yet a confirmed
            // participant: the request is shown as sent and the button does nothing.
            holder.join.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.join.setText(R.string.AMESSAGE_ASK_TO_PARTICIPATE_SENT);
            holder.join.setBackgroundResource(R.drawable.button_gray_solid_backgrond);
            holder.join.setOnClickListener(null);
        }

        // The now tag marks nearby invites.
        if (invite.isNearby()) {
            holder.nowTag.setVisibility(View.VISIBLE);
        } else {
            holder.nowTag.setVisibility(View.GONE);
        }

        holder.title.setText(invite.getTitle().toUpperCase());

        if (invite.isBusinessInvite()) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.business_type, 0, 0, 0);
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_type, 0, 0, 0);
        }

        holder.place.setText(invite.getPlace().getName());
        holder.placeAddress.setText(invite.getPlace().getAddress().getStreet() + ", "
                + invite.getPlace().getAddress().getCity());
        // Example: 3 spots gives the short date, a bar and the plural text formatted with 3, while
        // exactly 1 spot uses the singular text.
        holder.dateTime.setText(DateUtils.formatShortDate(context, invite.getWhen(), invite.getTimeZone())
                + " | " + (invite.getSpotQuantity() == 1 ? context.getString(R.string.AMESSAGE_ONE_PERSON) : context.getString(R.string.AMESSAGE_MULTIPLE_PEOPLE, invite.getSpotQuantity().intValue())));

        // For each listed level, the two texts together make four signs: the highlighted part
        // shows the price level and the placeholder part pads the rest. For example, MEDIUM gives
        // two highlighted signs and two placeholder signs, and no price shows all four as
        // placeholder.
        if (invite.getPlace().getPrice() == null) {
            holder.highlightedPrice.setText("");
            holder.placeholderPrice.setText("$ $ $ $");
        } else {
            switch (invite.getPlace().getPrice()) {
                case CHEAP:
                    holder.highlightedPrice.setText("$ ");
                    holder.placeholderPrice.setText("$ $ $");
                    break;
                case MEDIUM:
                    holder.highlightedPrice.setText("$ $ ");
                    holder.placeholderPrice.setText("$ $");
                    break;
                case EXPENSIVE:
                    holder.highlightedPrice.setText("$ $ $ ");
                    holder.placeholderPrice.setText("$");
                    break;
                case VERY_EXPENSIVE:
                    holder.highlightedPrice.setText("$ $ $ $");
                    holder.placeholderPrice.setText("");
                    break;
            }
        }

        // Loads the creator's photo, with a placeholder chosen from the creator shown while it
        // loads, cropped to the card's image size.
        Picasso.with(context).load(invite.getCreator().getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(invite.getCreator()))
                .resizeDimen(R.dimen.image_size_invite_card, R.dimen.image_size_invite_card)
                .centerCrop().into(holder.userImage);


        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailsActivity_.intent(context).userJson(invite.getCreator().toJson()).start();
            }
        });
        holder.userName.setText(invite.getCreator().getName());

        // Business invites show the favorite count and an offer line where other invites show the
        // creator's interest and languages; other invites hide the favorite tag.
        if (invite.isBusinessInvite()) {
            holder.favoriteTag.setVisibility(View.VISIBLE);
            holder.favoriteTag.setText(String.valueOf(invite.getFavoritedCount()));
            holder.favoriteTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built once as a non-cancelable, indeterminate progress dialog and shown
                    // again on later taps.
                    if (dialog == null) {
                        dialog = new MaterialDialog.Builder(context)
                                .content(R.string.ATEXT_PLEASE_WAIT)
                                .cancelable(false)
                                .progress(true, 0)
                                .build();
                    }
                    dialog.show();
                    currentInvite = invite;
                    // Sends the opposite of the current flag. The local count and flag stay
                    // unchanged until updateFavoritedInvite runs.
                    EventBus.getDefault().post(new FavoriteInviteEvent.Request(invite.getId(), !invite.isFavoritedByUser()));
                }
            });
            holder.userInterest.setText(R.string.ATEXT_APP_EXCLUSIVE);
            // Cleared first so that an invite without an offer type, or with a type not listed,
            // shows nothing instead of a recycled row's text.
            holder.userLanguages.setText("");
            if (invite.getOfferType() != null) {
                switch (invite.getOfferType()) {
                    case DISCOUNT:
                        holder.userLanguages.setText(context.getString(R.string.ATEXT_OFFER_TYPE_DISCOUNT_DESC, invite.getOfferValue()));
                        break;
                    case OFFER:
                        holder.userLanguages.setText(R.string.ATEXT_OFFER_TYPE_OFFER);
                        break;
                    case MENU:
                        holder.userLanguages.setText(R.string.ATEXT_OFFER_TYPE_MENU);
                        break;
                }
            }
        } else {
            holder.favoriteTag.setVisibility(View.GONE);
            holder.userInterest.setText(context.getString(R.string.AMESSAGE_INVITE_INTEIRESTS, invite.getInterest().getString(context)));
            holder.userLanguages.setText(invite.getLanguagesString(context));
        }

        final ImageView map = holder.map;

        // The static map URL needs the view's measured width and height, which exist only after
        // layout, so the load waits for the layout callback, once per bind.
        holder.map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                map.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Picasso.with(context)
                        .load(MapUtils.getStaticMapUrl(invite.getPlace().getAddress().getLatitude(),
                                invite.getPlace().getAddress().getLongitude(), map.getWidth(), map.getHeight()))
                        .into(map);
            }
        });
        // A tap anywhere on the card opens the same detail screen as the more link.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDetail(invite);
            }
        });

        return convertView;
    }

    /**
     * Completes a favorite toggle: closes the progress dialog, adjusts the pending invite and
     * redraws. The count moves by one toward the new state, e.g. a count of 3 while not favorited
     * becomes 4 and favorited. If no invite is pending, only the dialog is closed.
     */
    public void updateFavoritedInvite() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (currentInvite != null) {
            int oldCount = currentInvite.getFavoritedCount();
            // The count is changed before the flag flips, so isFavoritedByUser still returns the
            // old state here.
            currentInvite.setFavoritedCount(currentInvite.isFavoritedByUser() ? --oldCount : ++oldCount);
            currentInvite.setFavoritedByUser(!currentInvite.isFavoritedByUser());
            notifyDataSetChanged();
            currentInvite = null;
        }
    }

    /**
     * Nearby is checked first, so a nearby business invite opens the nearby screen, and a rejected
     * nearby invite opens nothing. The invite is passed to the chosen screen as JSON.
     */
    private void showInviteDetail(InviteJson invite) {
        if (invite.isNearby()) {
            if (!invite.isRejectedNearby()) {
                InviteNowDetailActivity_.intent(context).inviteJson(invite.toJson()).start();
            }
        } else if (invite.isBusinessInvite()) {
            BusinessInviteDetailActivity_.intent(context).inviteJson(invite.toJson()).start();
        } else {
            InviteDetailActivity_.intent(context).inviteJson(invite.toJson()).start();
        }
    }

    /**
     * Appends the given invites as they are; duplicates are not removed.
     */
    public void addAll(List<InviteJson> invites) {
        this.invites.addAll(invites);
        notifyDataSetChanged();
    }

    public void clear() {
        this.invites.clear();
        notifyDataSetInvalidated();
    }


    /**
     * Caches the card's child views. The star ids are named startOne to startFive in the layout.
     */
    class ViewHolder {
        TextView title;
        TextView place;
        TextView placeAddress;
        TextView dateTime;
        TextView highlightedPrice;
        TextView placeholderPrice;
        ImageView userImage;
        TextView userName;
        TextView userInterest;
        TextView userLanguages;
        ImageView map;
        ImageView starOne;
        ImageView starTwo;
        ImageView starThree;
        ImageView starFour;
        ImageView starFive;
        TextView more;
        TextView join;
        TextView nowTag;
        TextView favoriteTag;
        View root;

        public ViewHolder(View view) {

            title = (TextView) view.findViewById(R.id.title);
            place = (TextView) view.findViewById(R.id.place);
            placeAddress = (TextView) view.findViewById(R.id.placeAddress);
            dateTime = (TextView) view.findViewById(R.id.dateTime);
            highlightedPrice = (TextView) view.findViewById(R.id.highlightedPrice);
            placeholderPrice = (TextView) view.findViewById(R.id.placeholderPrice);
            userImage = (ImageView) view.findViewById(R.id.userImage);
            userName = (TextView) view.findViewById(R.id.userName);
            userInterest = (TextView) view.findViewById(R.id.userInterest);
            userLanguages = (TextView) view.findViewById(R.id.userLanguages);
            map = (ImageView) view.findViewById(R.id.map);
            starOne = (ImageView) view.findViewById(R.id.startOne);
            starTwo = (ImageView) view.findViewById(R.id.startTwo);
            starThree = (ImageView) view.findViewById(R.id.startThree);
            starFour = (ImageView) view.findViewById(R.id.startFour);
            starFive = (ImageView) view.findViewById(R.id.startFive);
            more = (TextView) view.findViewById(R.id.more);
            join = (TextView) view.findViewById(R.id.join);
            nowTag = (TextView) view.findViewById(R.id.nowTag);
            favoriteTag = (TextView) view.findViewById(R.id.favoriteTag);

            // The whole inflated card, used for the card-wide click.
            root = view;

        }
    }
}
