/*
 * Binds notification records to list rows. For each row it picks the title, the person shown, the
 * action text and which status line or button pair is visible, based on the notification's action.
 * getView reuses or inflates a row and fills the title and relative date. It then resets the texts
 * that builders overwrite, sends the row to one build method per action, and wires the two buttons
 * and the row click. Accept, reject and nearby-reject update the row at once, post a request on
 * the default EventBus, and register a one-shot subscriber that restores the row if the response
 * reports an error. The logged-in user is parsed from prefs on each use and compared with the
 * notification's creator to decide whose name and photo to show.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.ModerateInviteEvent;
import br.com.torrenor.android.data.api.event.RejectInviteNowEvent;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.InviteStatus;
import br.com.torrenor.android.data.api.type.NotifiableJson;
import br.com.torrenor.android.data.api.type.NotificationDataJson;
import br.com.torrenor.android.data.api.type.NotificationStatusJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.BusinessInviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteNowDetailActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;
import br.com.torrenor.android.util.DialogUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class NotificationAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images, build dialogs, resolve strings and start activities. The
     * search-invite click casts it to MainActivity_, so that path needs the adapter to be created
     * with that activity.
     */
    private final Context context;

    /**
     * Backing list in display order. A row position indexes it directly, and only clear and addAll
     * change it.
     */
    private List<NotificationDataJson> items = new ArrayList<NotificationDataJson>();
    /**
     * Set to false at the start of every getView, possibly set to true by the action switch, and
     * read at the end of the same call. It therefore only carries a value within one bind.
     */
    private boolean showSearchInviteOnClick;


    /**
     * user() holds the logged-in user as JSON. Each use parses it again with UserJson.fromJson
     * instead of caching it.
     */
    @Pref
    AppPrefs_ prefs;


    public NotificationAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationDataJson getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once clear or addAll shift the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so the child lookups are
        // skipped. A new row is inflated without attaching it to the parent, as an adapter must.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final NotificationDataJson notification = items.get(position);
        // True only when the notifiable is not an InviteJson and the NotifiableJson it is cast to
        // carries no invite, so there is no invite title to show. Any notifiable that is not an
        // InviteJson is cast to NotifiableJson here.
        if (!(notification.getNotifiable() instanceof InviteJson) && ((NotifiableJson) notification.getNotifiable()).getInvite() == null) {
            // No invite attached: derive the title by stripping the template words from the notification text

            String title = notification.getText()
                    .replace(" foi cancelado", "")
                    .replace("O convite ", "")
                    .replace(UserJson.fromJson(prefs.user().get()).getName(),"")
                    .replace(" tamb\u00e9m ir\u00e1 no ", "")
            ;

            // Worked example: with a logged-in user named N, the text "N também irá no X" loses
            // "N" and then " também irá no ", leaving "X". The text "O convite X foi cancelado"
            // loses " foi cancelado" and "O convite ", also leaving "X".
            holder.title.setText(title);
        } else if (notification.getNotifiable() instanceof InviteJson) {
            // The notifiable is the invite itself, so its own title is used.
            holder.title.setText(((InviteJson) notification.getNotifiable()).getTitle());
        } else {
            // The notifiable wraps an invite, and the wrapped invite's title is shown.
            holder.title.setText(((NotifiableJson) notification.getNotifiable()).getInvite().getTitle());
        }
        // Formats the creation time relative to the current clock. A minimum resolution of 0 lets
        // spans shorter than a minute be reported in seconds.
        holder.date.setText(DateUtils.getRelativeTimeSpanString(notification.getCreationDate().getTime(), new Date().getTime(), 0));
        // Texts are reset on every bind because builders overwrite them, e.g. the accept button
        // becomes "more" for NEARBY_INVITE, and a recycled row would keep that label. So is the
        // rating listener of the status, which only INVITE_TO_RATE rows set.
        holder.acceptInvite.setText(R.string.ABUTTON_ACCEPT_INVITE);
        holder.statusAccepted.setText(R.string.ATEXT_INVITE_CONFIRMED);
        holder.statusAccepted.setOnClickListener(null);
        holder.statusRejected.setText(R.string.AMESSAGE_REJECTED_INVITE);
        holder.statusCancelled.setText(R.string.AMESSAGE_CANCELLED);
        // Only the three nearby actions set this. It switches the button handlers from
        // accept/reject to more/reject.
        boolean showMoreAndRejectInvite = false;
        showSearchInviteOnClick = false;
        // Builders set the visibility of the status lines and the button group themselves, because
        // the resets above touch only texts and the status listener.
        switch (notification.getAction()) {
            case ACCEPTANCE_CREATED:
                buildPendingNotification(holder, notification);
                break;
            case ACCEPTANCE_REJECTED:
                buildRejectedNotification(holder, notification);
                break;
            case ACCEPTANCE_CONFIRMED:
                buildConfirmedNotification(holder, notification);
                break;
            case INVITE_CANCELED:
                // The same builder serves both cancellation actions and differs only in the action
                // text and the text of the cancelled status that are passed in.
                buildCancelledNotification(holder, notification, R.string.ATEXT_CANCELLED_THE_INVITE, R.string.AMESSAGE_GOT_REJECTED_SUBTITLE);
                // A row for a cancelled invite sends the user to the invite search instead of to
                // the invite's detail.
                showSearchInviteOnClick = true;
                break;
            case INVITE_TO_RATE:
                buildRatingNotification(holder, notification);
                break;
            case NEW_PARTICIPANT:
                buildNewParticipantNotification(holder, notification);
                break;
            case INVITE_RATED:
                buildInviteRatedNotification(holder, notification);
                break;
            case BUSINESS_INVITE_CANCELED_MIN:
                buildCancelledNotification(holder, notification, R.string.ATEXT_BUSINESS_INVITE_CANCELED_MIN, R.string.ATEXT_CANCELLED_INVITE);
                showSearchInviteOnClick = true;
                break;
            case BUSINESS_INVITE_CREATED:
                buildBusinessInviteCreatedNotification(holder, notification);
                break;
            case PARTICIPANT_CANCELED:
                buildParticipantLeftNotification(holder, notification);
                final UserJson you = UserJson.fromJson(prefs.user().get());
                // For a participant leaving, the search is opened only when the logged-in user
                // created the notification. Otherwise the row opens the invite detail.
                showSearchInviteOnClick = notification.getNotificationCreator().equals(you);
                break;
            case NEARBY_INVITE:
            case NEARBY_PENDING:
            case NEARBY_REJECTED:
                // The three nearby actions share one builder, which switches on the action again
                // to choose the status line.
                buildInviteNowNotification(holder, notification);
                showMoreAndRejectInvite = true;
                break;
            default:
                // An action value with no case here throws from getView, so every action the list
                // can receive needs a case.
                throw new RuntimeException("Notification type not mapped: " + notification.getAction());
        }

        // Both branches replace the listeners on the two buttons on every bind, so a recycled row
        // never keeps handlers that were wired for another kind of notification.
        if (showMoreAndRejectInvite){
            configMoreAndReject(holder, notification);
        }else{
            configAcceptReject(holder, notification);
        }

        if (showSearchInviteOnClick) {
            // Simulates selecting the find-invite view in MainActivity_. This requires the
            // adapter's context to be that activity, and that view to exist in its layout.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainActivity_) context).onSelection(((MainActivity_) context).findViewById(R.id.find_invite));
                }
            });

        } else {
            // The listener captures this bind's notification as a final local, so a later rebind
            // of the row replaces the listener rather than changing what this one opens.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInviteDetail(notification);
                }
            });
        }
        return convertView;
    }

    /**
     * Resolves the invite either from the notifiable itself or from the invite it wraps, and does
     * nothing when neither exists. Nearby invites open the nearby detail screen, business invites
     * the business screen, and all others the regular one. Each receives the invite serialised
     * with toJson.
     */
    private void openInviteDetail(NotificationDataJson notification) {
        InviteJson invite = null;
        if (notification.getNotifiable() instanceof InviteJson) {
            invite = (InviteJson) notification.getNotifiable();
        } else if (((NotifiableJson) notification.getNotifiable()).getInvite() != null) {
            invite = ((NotifiableJson) notification.getNotifiable()).getInvite();
        }
        if (invite != null) {
            if (invite.isNearby()) {
                // A nearby invite the user already rejected opens nothing, so a click on such a
                // row has no effect.
                if (!invite.isRejectedNearby()) {
                    InviteNowDetailActivity_.intent(context).inviteJson(invite.toJson()).start();
                }
            } else {
                if (invite.isBusinessInvite()) {
                    BusinessInviteDetailActivity_.intent(context).inviteJson(invite.toJson()).start();
                } else {
                    InviteDetailActivity_.intent(context).inviteJson(invite.toJson()).start();
                }
            }
        }
    }

    /**
     * Both buttons ask for confirmation in a yes/no dialog that names the notification creator and
     * the wrapped invite's title. On yes the row changes at once and the local request status is
     * updated before the server answers. A ModerateInviteEvent.Request is then posted with the
     * request id and true to accept or false to reject. If the response reports an error, the row
     * returns to the pending buttons and the local status goes back to PENDING.
     */
    private void configAcceptReject(final ViewHolder holder, final NotificationDataJson notification) {
        holder.acceptInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(context)
                        .title(R.string.ATITLE_ATENTION)
                        .positiveText(R.string.ABUTTON_YES)
                        .negativeText(R.string.ABUTTON_NO)
                        .content(context.getString(R.string.ATEXT_ACCEPT_INVITE_PARTICIPATION, notification.getNotificationCreator().getName(), ((NotifiableJson) notification.getNotifiable()).getInvite().getTitle()))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The dialog callback object itself becomes the EventBus
                                // subscriber. It is registered before the request is posted, so a
                                // response delivered right away still reaches it.
                                EventBus.getDefault().register(this);

                                // Optimistic update: the buttons are hidden and the accepted line
                                // is shown before any response arrives, and the error branch below
                                // undoes exactly these changes.
                                holder.pendingButtons.setVisibility(View.GONE);
                                holder.statusAccepted.setVisibility(View.VISIBLE);
                                holder.statusAccepted.setText(R.string.AMESSAGE_YOU_ACCEPTED);
                                ((NotifiableJson) notification.getNotifiable()).setStatus(NotificationStatusJson.CONFIRMED);

                                // The second argument is true here, meaning accept. The reject
                                // handler below posts false for the same request id.
                                EventBus.getDefault().post(new ModerateInviteEvent.Request(((NotifiableJson) notification.getNotifiable()).getId(), true));
                            }

                            // EventBus finds this handler by its onEventMainThread name and
                            // parameter type, and calls it on the main thread, so it may touch the
                            // row's views directly.
                            public void onEventMainThread(ModerateInviteEvent.Response response) {
                                if (response.isError()) {
                                    Toast.makeText(context, context.getString(R.string.ATEXT_CONNECTION_PROBLEM), Toast.LENGTH_SHORT).show();
                                    // Restores the state this handler's onPositive changed: the
                                    // buttons come back, the accepted line hides, and the status
                                    // returns to PENDING so a later rebind shows the buttons
                                    // again.
                                    holder.pendingButtons.setVisibility(View.VISIBLE);
                                    holder.statusAccepted.setVisibility(View.GONE);
                                    ((NotifiableJson) notification.getNotifiable()).setStatus(NotificationStatusJson.PENDING);
                                }
                                // Unregisters on the first ModerateInviteEvent.Response it
                                // receives, whether or not that response is an error, so each
                                // confirmation listens for one response only.
                                EventBus.getDefault().unregister(this);
                            }

                        })
                        .show();
            }
        });

        holder.rejectInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .title(R.string.ATITLE_ATENTION)
                        .positiveText(R.string.ABUTTON_YES)
                        .negativeText(R.string.ABUTTON_NO)
                        .content(context.getString(R.string.ATEXT_REJECT_INVITE_PARTICIPATION, notification.getNotificationCreator().getName(), ((NotifiableJson) notification.getNotifiable()).getInvite().getTitle()))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Registered before posting for the same reason as in the accept
                                // handler.
                                EventBus.getDefault().register(this);


                                // Optimistic update mirroring the accept path, but showing the
                                // rejected line and storing REJECTED.
                                holder.pendingButtons.setVisibility(View.GONE);
                                holder.statusRejected.setVisibility(View.VISIBLE);
                                holder.statusRejected.setText(R.string.AMESSAGE_YOU_REJECTED_INVITE);
                                ((NotifiableJson) notification.getNotifiable()).setStatus(NotificationStatusJson.REJECTED);

                                // false asks the server to reject the request identified by this
                                // id.
                                EventBus.getDefault().post(new ModerateInviteEvent.Request(((NotifiableJson) notification.getNotifiable()).getId(), false));
                            }

                            public void onEventMainThread(ModerateInviteEvent.Response response) {
                                if (response.isError()) {
                                    Toast.makeText(context, context.getString(R.string.ATEXT_CONNECTION_PROBLEM), Toast.LENGTH_SHORT).show();
                                    // On error the buttons return, the rejected line hides, and
                                    // the stored status goes back to PENDING.
                                    holder.pendingButtons.setVisibility(View.VISIBLE);
                                    holder.statusRejected.setVisibility(View.GONE);
                                    ((NotifiableJson) notification.getNotifiable()).setStatus(NotificationStatusJson.PENDING);
                                }

                                // One-shot subscriber: it stops listening after the first response
                                // of this type, successful or not.
                                EventBus.getDefault().unregister(this);
                            }
                        }).
                        show();
            }
        });
    }

    /**
     * Used for nearby invites. The first button opens the invite detail, as the row click does.
     * The second rejects at once, with no confirmation dialog. The reject path posts a
     * RejectInviteNowEvent.Request carrying the notifiable cast to InviteJson, so nearby
     * notifications must carry the invite itself.
     */
    private void configMoreAndReject(final ViewHolder holder, final NotificationDataJson notification) {
        holder.acceptInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteDetail(notification);
            }
        });

        holder.rejectInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener object is the EventBus subscriber. It is registered before
                // the request is posted so the response is not missed.
                EventBus.getDefault().register(this);

                holder.statusAccepted.setVisibility(View.GONE);
                holder.statusRejected.setVisibility(View.VISIBLE);
                // This label is a literal string rather than a string resource, unlike the other
                // status texts.
                holder.statusRejected.setText("CONVITE RECUSADO");
                holder.pendingButtons.setVisibility(View.GONE);
                EventBus.getDefault().post(new RejectInviteNowEvent.Request((InviteJson) notification.getNotifiable()));
            }

            // On error the rejected line is hidden and the buttons come back. Either way the
            // listener unregisters after this first response.
            public void onEventMainThread(RejectInviteNowEvent.Response response) {
                if (response.isError()) {
                    Toast.makeText(context, context.getString(R.string.ATEXT_CONNECTION_PROBLEM), Toast.LENGTH_SHORT).show();
                    holder.statusRejected.setVisibility(View.GONE);
                    holder.pendingButtons.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().unregister(this);
            }
        });
    }

    /**
     * Shows the other party of the notification: the receiver when the logged-in user created it,
     * otherwise the creator. That person's name, photo and profile link fill the row, and only the
     * accepted line stays visible.
     */
    private void buildNewParticipantNotification(final ViewHolder holder, NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());

        if (notification.getNotificationCreator().equals(you)) {
            UserJson user = notification.getNotificationReceiver();
            holder.user.setText(user.getName());
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            setUserProfileAnchor(user, holder);
        } else {
            holder.user.setText(notification.getNotificationCreator().getName());
            Picasso.with(context)
                    .load(notification.getNotificationCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(notification.getNotificationCreator()))
                    .into(holder.image);
            setUserProfileAnchor(notification.getNotificationCreator(), holder);
        }
        holder.action.setText(R.string.ATEXT_NEW_PARTICIPANT);
        holder.statusRejected.setVisibility(View.GONE);
        holder.statusAccepted.setVisibility(View.VISIBLE);
        holder.statusAccepted.setText(R.string.ATEXT_SEE_NEW_PARTICIPANT);
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);
    }

    /**
     * When the logged-in user created the notification, the name reads as "you" while the photo
     * and profile link belong to the receiver, and the rejected line is shown. Otherwise the
     * creator's name and photo appear with a view-invite line.
     */
    private void buildParticipantLeftNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());

        if (notification.getNotificationCreator().equals(you)) {
            UserJson user = notification.getNotificationReceiver();
            holder.user.setText(R.string.ATEXT_YOU);
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            setUserProfileAnchor(user, holder);
            holder.statusRejected.setVisibility(View.VISIBLE);
            holder.statusRejected.setText(R.string.AMESSAGE_GOT_REJECTED_SUBTITLE);
            holder.statusAccepted.setVisibility(View.GONE);
        } else {
            holder.user.setText(notification.getNotificationCreator().getName());
            Picasso.with(context)
                    .load(notification.getNotificationCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(notification.getNotificationCreator()))
                    .into(holder.image);
            setUserProfileAnchor(notification.getNotificationCreator(), holder);
            holder.statusRejected.setVisibility(View.GONE);
            holder.statusAccepted.setVisibility(View.VISIBLE);
            holder.statusAccepted.setText(R.string.ABUTTON_VIEW_INVITE);
        }
        holder.action.setText(R.string.ATEXT_PARTICIPANT_LEFT);
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);
    }

    /**
     * Builds the list of people to rate and shows the invite's creator or first participant as the
     * photo. If the logged-in user created the invite, the photo is its first participant's, so
     * the participant list must not be empty, and the creator's name is not added. Otherwise the
     * creator's name comes first. Every participant other than the logged-in user is then
     * appended.
     */
    private void buildRatingNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());


        List<String> names = new ArrayList();
        if (((InviteJson) notification.getNotifiable()).getCreator().equals(you)) {

            UserJson user = ((InviteJson) notification.getNotifiable()).getParticipants().get(0);
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            setUserProfileAnchor(user, holder);
        } else {
            names.add(((InviteJson) notification.getNotifiable()).getCreator().getName());
            Picasso.with(context)
                    .load(((InviteJson) notification.getNotifiable()).getCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(((InviteJson) notification.getNotifiable()).getCreator()))
                    .into(holder.image);
            setUserProfileAnchor(((InviteJson) notification.getNotifiable()).getCreator(), holder);
        }

        for (UserJson user : ((InviteJson) notification.getNotifiable()).getParticipants()) {
            if (!user.equals(you))
                names.add(user.getName());
        }
        // A single name is shown in full. Otherwise the first space-separated word of each name is
        // joined with a comma and no space, so "A B" and "C D" become "A,C". An empty list joins
        // to an empty string.
        if (names.size() == 1) {
            holder.user.setText(names.get(0));
        } else {
            List<String> firstNames = new ArrayList<String>();
            for (String s : names) {
                firstNames.add(s.split(" ")[0]);
            }
            holder.user.setText(TextUtils.join(",", firstNames));
        }
        holder.action.setText(R.string.AMESSAGE_RATING_MESSAGE_NOTIFICATION);
        holder.title.setText(R.string.AMESSAGE_RATE_NOW);
        holder.statusRejected.setVisibility(View.GONE);
        holder.statusAccepted.setVisibility(View.VISIBLE);
        holder.statusAccepted.setText(R.string.ABUTTON_RATE);
        // This is the only builder that sets a click listener on statusAccepted; every bind clears
        // it first.
        holder.statusAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user is read again when the click happens, and the popup receives
                // the invite carried by this notification.
                DialogUtils.showRatingPopup(context, UserJson.fromJson(prefs.user().get()), (InviteJson) notification.getNotifiable());
            }
        });
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);
    }

    /**
     * actionTextId is the action text and textCanceledId the text of the cancelled status.
     */
    private void buildCancelledNotification(final ViewHolder holder, final NotificationDataJson notification, int actionTextId, int textCanceledId) {
        // The person shown is the receiver when the logged-in user created the notification,
        // otherwise the creator.
        UserJson you = UserJson.fromJson(prefs.user().get());
        UserJson user = null;

        if (notification.getNotificationCreator().equals(you)) {
            user = notification.getNotificationReceiver();
        } else {
            user = notification.getNotificationCreator();
        }
        holder.user.setText(user.getName());
        Picasso.with(context)
                .load(user.getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                .into(holder.image);
        setUserProfileAnchor(user, holder);
        holder.action.setText(actionTextId);
        holder.statusRejected.setVisibility(View.GONE);
        holder.statusAccepted.setVisibility(View.GONE);
        holder.statusCancelled.setVisibility(View.VISIBLE);
        // The status text comes from the caller. For example, INVITE_CANCELED passes
        // AMESSAGE_GOT_REJECTED_SUBTITLE, while BUSINESS_INVITE_CANCELED_MIN passes
        // ATEXT_CANCELLED_INVITE.
        holder.statusCancelled.setText(textCanceledId);
        holder.pendingButtons.setVisibility(View.GONE);
    }

    /**
     * Picks the other party the same way as the cancelled builder, and shows a view-invite line
     * with no buttons.
     */
    private void buildBusinessInviteCreatedNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());
        UserJson user = null;

        if (notification.getNotificationCreator().equals(you)) {
            user = notification.getNotificationReceiver();
        } else {
            user = notification.getNotificationCreator();
        }
        holder.user.setText(user.getName());
        Picasso.with(context)
                .load(user.getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                .into(holder.image);
        setUserProfileAnchor(user, holder);
        holder.action.setText(R.string.ATEXT_BUSINESS_INVITE_CREATED);
        holder.statusRejected.setVisibility(View.GONE);
        holder.statusAccepted.setVisibility(View.VISIBLE);
        holder.statusAccepted.setText(R.string.ABUTTON_VIEW_INVITE);
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);

    }

    /**
     * Two perspectives, decided by whether the logged-in user created the wrapped invite. As
     * creator, the user sees the person who asked to join, and the row state follows the request
     * status. Otherwise the name reads as "you", the photo is the invite creator's, and every
     * status line and the buttons are hidden.
     */
    private void buildPendingNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());

        if (((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().equals(you)) {

            UserJson user;
            if (notification.getNotificationCreator().equals(you)) {
                user = notification.getNotificationReceiver();
            } else {
                user = notification.getNotificationCreator();
            }

            holder.action.setText(R.string.ATEXT_ASKED_TO_JOIN);
            holder.user.setText(user.getName());
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            holder.statusRejected.setVisibility(View.GONE);
            // A cancelled invite overrides the request status and hides everything except the
            // cancelled line.
            if (((NotifiableJson) notification.getNotifiable()).getInvite().getStatus().equals(InviteStatus.CANCELED)) {
                holder.statusCancelled.setVisibility(View.VISIBLE);
                holder.pendingButtons.setVisibility(View.GONE);
                holder.statusRejected.setVisibility(View.GONE);
                holder.statusAccepted.setVisibility(View.GONE);
            } else {
                holder.statusCancelled.setVisibility(View.GONE);
                // Only PENDING shows the buttons that configAcceptReject wires. The other listed
                // statuses show a fixed accepted or rejected line, with CANCELED reported as the
                // participant leaving.
                switch (((NotifiableJson) notification.getNotifiable()).getStatus()) {
                    case PENDING:
                        holder.statusAccepted.setVisibility(View.GONE);
                        holder.statusRejected.setVisibility(View.GONE);
                        holder.pendingButtons.setVisibility(View.VISIBLE);
                        break;
                    case REJECTED:
                        holder.statusAccepted.setVisibility(View.GONE);
                        holder.statusRejected.setVisibility(View.VISIBLE);
                        holder.statusRejected.setText(R.string.AMESSAGE_YOU_REJECTED_INVITE);
                        holder.pendingButtons.setVisibility(View.GONE);
                        break;
                    case CONFIRMED:
                        holder.statusAccepted.setVisibility(View.VISIBLE);
                        holder.statusAccepted.setText(R.string.AMESSAGE_YOU_ACCEPTED);
                        holder.statusRejected.setVisibility(View.GONE);
                        holder.pendingButtons.setVisibility(View.GONE);
                        break;
                    case CANCELED:
                        holder.statusAccepted.setVisibility(View.GONE);
                        holder.statusRejected.setVisibility(View.VISIBLE);
                        holder.statusRejected.setText(R.string.ATEXT_PARTICIPANT_LEFT);
                        holder.pendingButtons.setVisibility(View.GONE);
                        break;
                }
            }
            setUserProfileAnchor(user, holder);
        } else {
            holder.action.setText(R.string.ATEXT_ASKED_TO_JOIN);
            holder.user.setText(R.string.ATEXT_YOU);
            Picasso.with(context)
                    .load(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator()))
                    .into(holder.image);
            holder.statusRejected.setVisibility(View.INVISIBLE);
            holder.statusRejected.setVisibility(View.GONE);
            holder.statusAccepted.setVisibility(View.GONE);
            holder.statusCancelled.setVisibility(View.GONE);
            holder.pendingButtons.setVisibility(View.GONE);
            setUserProfileAnchor(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator(), holder);
        }
    }

    /**
     * As invite creator, the row reads as the logged-in user having rejected the other person's
     * request. Otherwise it shows the invite creator with the rejection of the user's request.
     */
    private void buildRejectedNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());


        if (((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().equals(you)) {
            UserJson user = null;
            if (notification.getNotificationCreator().equals(you)) {
                user = notification.getNotificationReceiver();
            } else {
                user = notification.getNotificationCreator();
            }
            holder.action.setText(R.string.ATEXT_ASKED_TO_JOIN);
            holder.user.setText(user.getName());
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            holder.statusRejected.setText(R.string.AMESSAGE_YOU_REJECTED_INVITE);
            setUserProfileAnchor(user, holder);
        } else {
            holder.action.setText(R.string.AMESSAGE_INVITE_GOT_REJECTED);
            holder.user.setText(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().getName());
            Picasso.with(context)
                    .load(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator()))
                    .into(holder.image);
            holder.statusRejected.setText(R.string.AMESSAGE_INVITE_GOT_REJECTED);
            setUserProfileAnchor(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator(), holder);
        }
        // Visibility is set once after both branches, since it is the same for both perspectives.
        // Only the texts and the person shown differ.
        holder.statusRejected.setVisibility(View.VISIBLE);
        holder.statusAccepted.setVisibility(View.GONE);
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);
    }

    /**
     * Mirrors the rejected builder with the accepted line. In the non-creator branch the confirmed
     * text is shown in upper case.
     */
    private void buildConfirmedNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());


        if (((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().equals(you)) {
            UserJson user = null;
            if (notification.getNotificationCreator().equals(you)) {
                user = notification.getNotificationReceiver();
            } else {
                user = notification.getNotificationCreator();
            }
            holder.action.setText(R.string.ATEXT_ASKED_TO_JOIN);
            holder.user.setText(user.getName());
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            holder.statusAccepted.setText(R.string.AMESSAGE_YOU_ACCEPTED);
            setUserProfileAnchor(user, holder);
        } else {
            holder.action.setText(R.string.AMESSAGE_ACCEPTED_YOUR_INVITE);
            holder.user.setText(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().getName());
            Picasso.with(context)
                    .load(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator()))
                    .into(holder.image);
            // toUpperCase with no locale uses the device's default locale. The reset in getView
            // sets the same resource without case change, so each bind decides the casing again.
            holder.statusAccepted.setText(context.getString(R.string.ATEXT_INVITE_CONFIRMED).toUpperCase());
            setUserProfileAnchor(((NotifiableJson) notification.getNotifiable()).getInvite().getCreator(), holder);
        }
        holder.statusRejected.setVisibility(View.GONE);
        holder.statusAccepted.setVisibility(View.VISIBLE);
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);
    }

    /**
     * Same name list and photo choice as the rating builder, including the need for a first
     * participant when the logged-in user is the creator. The status line shows the already-rated
     * label and has no click listener.
     */
    private void buildInviteRatedNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson you = UserJson.fromJson(prefs.user().get());


        List<String> names = new ArrayList();
        if (((InviteJson) notification.getNotifiable()).getCreator().equals(you)) {
            UserJson user = ((InviteJson) notification.getNotifiable()).getParticipants().get(0);
            Picasso.with(context)
                    .load(user.getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                    .into(holder.image);
            setUserProfileAnchor(user, holder);
        } else {
            names.add(((InviteJson) notification.getNotifiable()).getCreator().getName());

            Picasso.with(context)
                    .load(((InviteJson) notification.getNotifiable()).getCreator().getPhotoUrl())
                    .placeholder(UserJson.getPhotoUrlPlaceholder(((InviteJson) notification.getNotifiable()).getCreator()))
                    .into(holder.image);
            setUserProfileAnchor(((InviteJson) notification.getNotifiable()).getCreator(), holder);
        }

        for (UserJson user : ((InviteJson) notification.getNotifiable()).getParticipants()) {
            if (!user.equals(you))
                names.add(user.getName());
        }
        if (names.size() == 1) {
            holder.user.setText(names.get(0));
        } else {
            List<String> firstNames = new ArrayList<String>();
            for (String s : names) {
                firstNames.add(s.split(" ")[0]);
            }
            holder.user.setText(TextUtils.join(",", firstNames));
        }
        holder.action.setText(R.string.AMESSAGE_RATING_MESSAGE_NOTIFICATION);
        holder.title.setText(R.string.AMESSAGE_RATE_NOW);
        holder.statusRejected.setVisibility(View.GONE);
        holder.statusAccepted.setVisibility(View.VISIBLE);
        holder.statusAccepted.setText(R.string.ABUTTON_RATED);
        holder.statusAccepted.setOnClickListener(null);
        holder.statusCancelled.setVisibility(View.GONE);
        holder.pendingButtons.setVisibility(View.GONE);

    }

    /**
     * Nearby notifications always show the notification creator. The action picks the state: an
     * open offer shows the buttons with the first one relabelled "more", a pending one shows the
     * sent-request line, and a rejected one shows the refused line. The notifiable is read as an
     * InviteJson for its status.
     */
    private void buildInviteNowNotification(final ViewHolder holder, final NotificationDataJson notification) {
        UserJson user = notification.getNotificationCreator();

        holder.action.setText(R.string.AMESSAGE_INVITE_NOW_NOTIFICATION);
        holder.user.setText(user.getName());
        holder.title.setText(R.string.AMESSAGE_INVITE_NOW_NOTIFICATION_ASK);

        Picasso.with(context)
                .load(user.getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                .into(holder.image);

        holder.statusRejected.setVisibility(View.GONE);
        switch (notification.getAction()) {
            case NEARBY_INVITE:
                holder.statusAccepted.setVisibility(View.GONE);
                holder.statusRejected.setVisibility(View.GONE);
                holder.pendingButtons.setVisibility(View.VISIBLE);
                // This label stays on the recycled view until getView resets it on the next bind.
                holder.acceptInvite.setText(R.string.ABUTTON_MORE);
                break;
            case NEARBY_PENDING:
                holder.statusAccepted.setVisibility(View.VISIBLE);
                holder.statusAccepted.setText(R.string.AMESSAGE_ASK_TO_PARTICIPATE_SENT_FULL);
                holder.statusRejected.setVisibility(View.GONE);
                holder.pendingButtons.setVisibility(View.GONE);
                break;
            case NEARBY_REJECTED:
                holder.statusAccepted.setVisibility(View.GONE);
                holder.statusRejected.setVisibility(View.VISIBLE);
                holder.statusRejected.setText(R.string.AMESSAGE_INVITE_NOW_REFUSED);
                holder.pendingButtons.setVisibility(View.GONE);
                break;
        }

        // Checked after the action switch so that a cancelled invite wins over any action state,
        // hiding the buttons and showing only the cancelled line.
        if (((InviteJson) notification.getNotifiable()).getStatus().equals(InviteStatus.CANCELED)) {
            holder.statusCancelled.setVisibility(View.VISIBLE);
            holder.pendingButtons.setVisibility(View.GONE);
            holder.statusRejected.setVisibility(View.GONE);
            holder.statusAccepted.setVisibility(View.GONE);
        }

        setUserProfileAnchor(user, holder);
    }

    public void clear() {
        items.clear();
        // Tells observers the current data is no longer valid, rather than merely changed.
        notifyDataSetInvalidated();
    }

    /**
     * Appends in order without removing duplicates, so the same notification added twice shows as
     * two rows.
     */
    public void addAll(List<NotificationDataJson> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Every builder calls this. The image's click listener is therefore replaced on each bind, and
     * the avatar always opens the profile of the user shown for the current notification.
     */
    private void setUserProfileAnchor(final UserJson user, ViewHolder holder) {

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailsActivity_.intent(context).userJson(user.toJson()).start();
            }
        });
    }


    /**
     * Caches the child views of one inflated item_notification row. It is stored in the row's tag,
     * so lookups happen once per inflated view.
     */
    class ViewHolder {

        ImageView image;
        TextView user;
        TextView title;
        TextView date;
        TextView action;
        TextView statusRejected;
        TextView statusAccepted;
        TextView statusCancelled;
        View pendingButtons;
        TextView acceptInvite;
        TextView rejectInvite;

        /**
         * Looks up each child by id in the row passed in. Fields stay null if the layout lacks one
         * of these ids.
         */
        public ViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.userImage);
            user = (TextView) v.findViewById(R.id.notificationUser);
            title = (TextView) v.findViewById(R.id.notificationTitle);
            date = (TextView) v.findViewById(R.id.notificationDate);
            action = (TextView) v.findViewById(R.id.notificationAction);
            statusRejected = (TextView) v.findViewById(R.id.statusRejected);
            statusAccepted = (TextView) v.findViewById(R.id.statusAccepted);
            statusCancelled = (TextView) v.findViewById(R.id.statusCancelled);
            pendingButtons = v.findViewById(R.id.pendingButtons);
            acceptInvite = (TextView) v.findViewById(R.id.acceptInvite);
            rejectInvite = (TextView) v.findViewById(R.id.rejectInvite);
        }
    }
}
