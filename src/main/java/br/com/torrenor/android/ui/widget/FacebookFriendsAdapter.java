package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.torrenor.android.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

/**
 * Facebook mutual friends of a user, one Graph friend (name, id, picture) a row, showing the name.
 */
@EBean
public class FacebookFriendsAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private List<JSONObject> friends;

    @AfterInject
    void initAdapter() {
        friends = new ArrayList<JSONObject>();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_facebook_friend, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.userName)).setText(getItem(position).optString("name"));
        return convertView;
    }

    /**
     * Replaces the rows with the given friends.
     */
    public void setFriends(List<JSONObject> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }
}
