/*
 * Lists conversation messages, showing the other participant's name and round photo, the message
 * text and a relative timestamp. Rows reuse recycled views through a ViewHolder stored in the tag.
 * The current user is read from preferences on every bind to decide which side of the message is
 * the other party. The prefs field is not set here; MessageAdapter_.init_ assigns it, so this
 * class must be used through that subclass or getView fails on prefs.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.MessageJson;
import br.com.torrenor.android.data.api.type.UserJson;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class MessageAdapter extends BaseAdapter {
    /**
     * Assigned by the subclass's init_ from its context.
     */
    @Pref
    AppPrefs_ prefs;

    private final Context context;
    private List<MessageJson> messages;

    public MessageAdapter(Context context) {
        super();
        this.context = context;
        this.messages = new ArrayList<MessageJson>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageJson message = messages.get(position);
        // The stored user is parsed again on each row, so a change to the preference shows up on
        // the next redraw.
        UserJson you = UserJson.fromJson(prefs.user().get());

        // Builds an oval crop for the avatar; a new one is created for every row.
        Transformation transformation = new RoundedTransformationBuilder()
                .scaleType(ImageView.ScaleType.FIT_CENTER)
                .oval(true)
                .build();

        // Show the other party of the conversation
        if (message.getFrom().equals(you)) {
            // When the current user sent the message, the recipient is shown instead.
            holder.userName.setText(message.getTo().getName());
            // With no photo URL, the bundled placeholder drawable is loaded through the same oval
            // transform, so both cases look alike.
            if (message.getTo().getPhotoUrl() != null) {
                Picasso.with(getContext())
                        .load(message.getTo().getPhotoUrl())
                        .transform(transformation)
                        .resizeDimen(R.dimen.image_list, R.dimen.image_list)
                        .centerCrop()
                        .into(holder.userImage);
            } else {
                Picasso.with(getContext())
                        .load(R.drawable.settings_pic_placeholder)
                        .transform(transformation)
                        .resizeDimen(R.dimen.image_list, R.dimen.image_list)
                        .centerCrop()
                        .into(holder.userImage);
            }
        } else {
            holder.userName.setText(message.getFrom().getName());
            if (message.getFrom().getPhotoUrl() != null) {
                Picasso.with(getContext())
                        .load(message.getFrom().getPhotoUrl())
                        .transform(transformation)
                        .resizeDimen(R.dimen.image_list, R.dimen.image_list)
                        .centerCrop()
                        .into(holder.userImage);
            } else {
                Picasso.with(getContext())
                        .load(R.drawable.settings_pic_placeholder)
                        .transform(transformation)
                        .resizeDimen(R.dimen.image_list, R.dimen.image_list)
                        .centerCrop()
                        .into(holder.userImage);
            }
        }

        holder.message.setText(message.getMessage());
        // Each call loads a font asset whose path comes from a string resource: bold for unread
        // messages and regular for read ones.
        holder.message.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                message.isRead() ? getContext().getString(R.string.roboto_regular) : getContext().getString(R.string.roboto_bold)));

        // minResolution 0 lets the text go down to seconds, for example "30 seconds ago".
        holder.date.setText(DateUtils.getRelativeTimeSpanString(message.getCreationDate().getTime(), new Date().getTime(), 0));

        return convertView;
    }

    public void setMessages(List<MessageJson> messages) {
        // Stores the caller's list reference; notifyDataSetChanged triggers a redraw with the new
        // rows.
        this.messages = messages;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView date;
        TextView message;

        public ViewHolder(View view) {
            this.userImage = (ImageView) view.findViewById(R.id.userImage);
            this.userName = (TextView) view.findViewById(R.id.userName);
            this.date = (TextView) view.findViewById(R.id.date);
            this.message = (TextView) view.findViewById(R.id.message);
        }
    }

    /**
     * Used in getView in place of the field, for inflation, Picasso and asset access.
     */
    public Context getContext() {
        return context;
    }
}
