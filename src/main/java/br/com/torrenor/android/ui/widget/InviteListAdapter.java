/*
 * Shows invites as list rows, each with the creator's photo, title, short date, location line and
 * a highlight for future invites. getView reuses recycled row views through a ViewHolder kept in
 * the view's tag, so each layout is inflated once. setInvites swaps the backing list and tells the
 * attached view that its old data is no longer valid.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.util.DateUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Adapter for invite rows; the list starts empty, so getCount is 0 until setInvites is called.
 */
@EBean
public class InviteListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, because setInvites replaces the whole list rather than copying the items into it.
     */
    private List<InviteJson> invites;

    public InviteListAdapter(Context context) {
        super();
        this.context = context;
        this.invites = new ArrayList<InviteJson>();
    }

    public void setInvites(List<InviteJson> invites) {
        // Keeps the caller's list, so later changes the caller makes to it show up on the next
        // redraw.
        this.invites = invites;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return invites.size();
    }

    @Override
    public Object getItem(int position) {
        return invites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across a call to setInvites.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InviteJson invite = this.invites.get(position);
        ViewHolder holder;

        if (convertView != null) {
            // This a recycled view. Use its holder pattern.
            holder = (ViewHolder) convertView.getTag();

        } else {
            // attachToRoot is false so the parent's layout params are applied but the ListView
            // still adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // A placeholder is chosen per creator, and the image is resized to a square of the
        // image_list dimension and then center-cropped.
        Picasso.with(context)
                .load(invite.getCreator().getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(invite.getCreator()))
                .resizeDimen(R.dimen.image_list, R.dimen.image_list)
                .centerCrop()
                .into(holder.userImage);
        holder.inviteTitle.setText(invite.getTitle());
        holder.inviteDate.setText(DateUtils.formatShortDate(context, invite.getWhen(), invite.getTimeZone()));
        // Joins place name, city and country with commas, for example "Park, Recife, Brazil".
        holder.inviteLocation.setText(invite.getPlace().getName() + ", " + invite.getPlace().getAddress().getCity() + ", " + invite.getPlace().getAddress().getCountry());

        // Upcoming invites are highlighted in bold on a tinted background
        if (invite.getWhen().after(new Date())) {
            // The current typeface is kept and only the bold style is added.
            holder.inviteTitle.setTypeface(holder.inviteTitle.getTypeface(), Typeface.BOLD);
            holder.inviteDate.setTypeface(holder.inviteDate.getTypeface(), Typeface.BOLD);
            holder.inviteLocation.setTypeface(holder.inviteLocation.getTypeface(), Typeface.BOLD);
            holder.itemBackground.setBackgroundColor(context.getResources().getColor(R.color.very_light_gray));
        } else {
            // Every field is reset here because a recycled row may still be bold and tinted from a
            // future invite it showed earlier.
            holder.inviteTitle.setTypeface(null, Typeface.NORMAL);
            holder.inviteDate.setTypeface(null, Typeface.NORMAL);
            holder.inviteLocation.setTypeface(null, Typeface.NORMAL);
            holder.itemBackground.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        LinearLayout itemBackground;
        ImageView userImage;
        TextView inviteTitle;
        TextView inviteDate;
        TextView inviteLocation;

        public ViewHolder(View view) {
            this.itemBackground = (LinearLayout) view.findViewById(R.id.itemBackground);
            this.userImage = (ImageView) view.findViewById(R.id.userImage);
            this.inviteTitle = (TextView) view.findViewById(R.id.inviteTitle);
            this.inviteDate = (TextView) view.findViewById(R.id.inviteDate);
            this.inviteLocation = (TextView) view.findViewById(R.id.inviteLocation);
        }
    }
}
