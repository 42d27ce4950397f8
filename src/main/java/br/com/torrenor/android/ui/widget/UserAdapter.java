/*
 * Shows a list of favorite or blocked users, each with a photo, a name and a remove button.
 * Pressing the button opens a yes/no dialog. On yes, the user is dropped from the shared list, the
 * rows are refreshed, and an EventBus request is posted that clears the block or favorite flag.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.BlockUserEvent;
import br.com.torrenor.android.data.api.event.FavoriteUserEvent;
import br.com.torrenor.android.data.api.type.UserJson;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserAdapter extends ArrayAdapter<UserJson> {

    /**
     * Mode tags for the type argument, also passed in UserListAdapter's fragment arguments.
     */
    public static final int FAVORITES = 1;
    public static final int BLOCKED = 2;

    private final Context context;
    private final List<UserJson> users;
    private final int type;

    public UserAdapter(Context context, List<UserJson> users, int type) {
        super(context, R.layout.item_user_list, users);
        this.context = context;
        // This is the same list that ArrayAdapter was given, so removing from it here changes what
        // getCount reports.
        this.users = users;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView != null) {
            // This a recycled view. Use its holder pattern.
            holder = (ViewHolder) convertView.getTag();

        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final UserJson user = users.get(position);
        holder.userName.setText(user.getName());

        // The listener is set again on every bind so a recycled button acts on the user currently
        // at this position.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than BLOCKED is treated as favorites, both for the message and
                // for the event posted.
                String message = context.getString(type == BLOCKED ? R.string.AMESSAGE_REMOVE_FROM_BLOCKED
                        : R.string.AMESSAGE_REMOVE_FROM_FAVORITES, user.getName());

                new MaterialDialog.Builder(context)
                        .title(R.string.ATITLE_ATENTION)
                        .content(message)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The list is changed and the view refreshed before the request is
                                // posted, so the row disappears at once whatever the request's
                                // result.
                                users.remove(user);
                                notifyDataSetChanged();
                                if (type == BLOCKED) {
                                    EventBus.getDefault().post(new BlockUserEvent.Request(user.getId(), false));
                                } else {
                                    EventBus.getDefault().post(new FavoriteUserEvent.Request(user.getId(), false));
                                }
                            }
                        })
                        .positiveText(R.string.ABUTTON_YES)
                        .negativeText(R.string.ABUTTON_NO)
                        .show();
            }
        });

        Picasso.with(context)
                .load(user.getPhotoUrl())
                .placeholder(UserJson.getPhotoUrlPlaceholder(user))
                .into(holder.userImage);

        return convertView;
    }

    static class ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView button;

        public ViewHolder(View view) {
            this.userImage = (ImageView) view.findViewById(R.id.userImage);
            this.userName = (TextView) view.findViewById(R.id.userName);
            this.button = (TextView) view.findViewById(R.id.button);
        }
    }
}
