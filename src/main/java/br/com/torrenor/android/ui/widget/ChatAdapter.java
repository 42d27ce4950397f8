/*
 * Shows a two-person chat as a list of message bubbles, kept sorted by creation time. The current
 * user is read from stored preferences after injection. The other person is taken from the last
 * message passed to add, or from the first message of a non-empty list passed to addAll. getView
 * compares each message's sender with the current user to pick the side, bubble tint, padding and
 * which avatar to show. Rows are recycled, so every one of those attributes is set again on each
 * bind.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.MessageJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.util.DateUtils;
import br.com.torrenor.android.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class ChatAdapter extends BaseAdapter {
    /**
     * Must be assigned before afterInject runs, since afterInject reads the stored user from it.
     */
    @Pref
    AppPrefs_ prefs;

    private List<MessageJson> messages = new ArrayList<>();
    private final Context context;
    /**
     * The signed-in user, compared with equals against each message's sender to choose the side of
     * the bubble.
     */
    private UserJson me;
    /**
     * The conversation partner whose photo is drawn beside incoming bubbles; it stays null until
     * add or a non-empty addAll sets it.
     */
    private UserJson other;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    @AfterInject
    void afterInject() {
        // Parses the user stored in preferences once per injection, so a later change to the
        // stored user is only seen when this runs again.
        me = UserJson.fromJson(prefs.user().get());
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so messages give no click or selection feedback.
        return false;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageJson getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever sorting places an earlier message ahead of
        // existing ones.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageJson message = messages.get(position);

        holder.message.setText(message.getMessage());

        // Oval crop applied to whichever avatar is loaded below.
        Transformation transformation = new RoundedTransformationBuilder().scaleType(ImageView.ScaleType.FIT_XY).oval(true).build();
        holder.timestamp.setText(DateUtils.getFullDateTimeInstanceWithoutSeconds().format(message.getCreationDate()));
        // Caps the bubble at 60% of the display width, e.g. 648 px on a screen 1080 px wide.
        holder.message.setMaxWidth((int) (ViewUtils.getDisplayWidth(context) * 0.6F));

        // Incoming messages go on the left with a light gray tint and the partner's photo. Both
        // branches set every attribute because a recycled row may still carry the other side's
        // styling.
        if (!message.getFrom().equals(me)) {
            // MULTIPLY tints the bubble drawable by multiplying its colors with the chosen color.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.light_gray), PorterDuff.Mode.MULTIPLY);
            holder.message.setTextColor(Color.WHITE);
            holder.message.setBackgroundResource(R.drawable.msg_bubble_left);
            holder.message.getBackground().setColorFilter(filter);
            holder.container.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            holder.timestamp.setGravity(Gravity.LEFT);
            // The inner padding is wider on the left, 20 dp against 15 dp, with 5 raw pixels top
            // and bottom.
            holder.message.setPadding(ViewUtils.getPixelsByDp(context, 20), 5, ViewUtils.getPixelsByDp(context, 15), 5);
            holder.me.setVisibility(View.GONE);
            holder.other.setVisibility(View.VISIBLE);
            // Without a photo URL, the placeholder drawable is loaded through Picasso so it gets
            // the same oval crop and size.
            if (other.getPhotoUrl() != null) {
                Picasso.with(context).load(other.getPhotoUrl())
                        .transform(transformation).resizeDimen(R.dimen.chat_image, R.dimen.chat_image).centerCrop().into(holder.other);
            } else {
                Picasso.with(context).load(R.drawable.settings_pic_placeholder)
                        .transform(transformation).resizeDimen(R.dimen.chat_image, R.dimen.chat_image).centerCrop().into(holder.other);

            }
        } else {
            // Own messages mirror the branch above: right side, dark orange tint and the user's
            // own photo.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.dark_orange), PorterDuff.Mode.MULTIPLY);
            holder.message.setTextColor(Color.WHITE);
            holder.message.setBackgroundResource(R.drawable.msg_bubble_right);
            holder.message.getBackground().setColorFilter(filter);
            holder.container.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            holder.timestamp.setGravity(Gravity.RIGHT);
            holder.message.setPadding(ViewUtils.getPixelsByDp(context, 15), 5, ViewUtils.getPixelsByDp(context, 20), 5);
            holder.me.setVisibility(View.VISIBLE);
            holder.other.setVisibility(View.GONE);
            if (me.getPhotoUrl() != null) {
                Picasso.with(context).load(me.getPhotoUrl())
                        .transform(transformation).resizeDimen(R.dimen.chat_image, R.dimen.chat_image).centerCrop().into(holder.me);
            } else {
                Picasso.with(context).load(R.drawable.settings_pic_placeholder)
                        .transform(transformation).resizeDimen(R.dimen.chat_image, R.dimen.chat_image).centerCrop().into(holder.me);

            }
        }

        return convertView;
    }

    public void add(final MessageJson message) {
        // If the current user sent the message, the partner is its recipient; otherwise the
        // partner is its sender.
        other = message.getFrom().equals(me) ? message.getTo() : message.getFrom();
        messages.add(message);
        // Sorting after every append keeps the list chronological even when messages arrive out of
        // order.
        order();
        notifyDataSetChanged();
    }

    public void addAll(final List<MessageJson> messages) {
        // The partner is taken from the first message only. An empty list leaves it unchanged but
        // still re-sorts and notifies.
        if (!messages.isEmpty()) {
            other = messages.get(0).getFrom().equals(me) ? messages.get(0).getTo() : messages.get(0).getFrom();
        }
        this.messages.addAll(messages);
        order();
        notifyDataSetChanged();
    }

    private void order() {
        // Sorts ascending by creation date. Collections.sort is stable, so messages with equal
        // dates keep their insertion order.
        Collections.sort(messages, new Comparator<MessageJson>() {
            @Override
            public int compare(MessageJson lhs, MessageJson rhs) {
                return lhs.getCreationDate().compareTo(rhs.getCreationDate());
            }
        });
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView message;
        ImageView other, me;
        LinearLayout container;
        TextView timestamp;

        public ViewHolder(View view) {
            message = (TextView) view.findViewById(R.id.message);
            other = (ImageView) view.findViewById(R.id.other);
            me = (ImageView) view.findViewById(R.id.me);
            container = (LinearLayout) view.findViewById(R.id.container);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
        }
    }
}
