/*
 * Feeds a two-page pager: favorites on page 0 and blocked users on page 1. Each page is a new
 * UserListFragment_ whose Bundle holds its list and a UserAdapter type tag. Titles put the item
 * count in front of the label.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.fragment.UserListFragment_;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final List<UserJson> favorites;
    private final List<UserJson> blocked;

    public UserListAdapter(Context context, FragmentManager fm, List<UserJson> favorites, List<UserJson> blocked) {
        super(fm);
        this.context = context;
        // Both lists must be non-null, because getPageTitle calls size on them.
        this.favorites = favorites;
        this.blocked = blocked;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle param = new Bundle();
        Fragment fragment = new UserListFragment_();

        if (position == 0) {
            // The cast requires ArrayList instances so the list can be stored as a Serializable.
            param.putSerializable("users", (ArrayList<UserJson>) favorites);
            param.putInt("type", UserAdapter.FAVORITES);
        } else {
            // Any position other than 0 gets the blocked list.
            param.putSerializable("users", (ArrayList<UserJson>) blocked);
            param.putInt("type", UserAdapter.BLOCKED);
        }

        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // With 4 favorites this returns "4 " followed by the localized label.
            return String.format("%d " + context.getString(R.string.ATITLE_FAVORITES), favorites.size());
        } else {
            return String.format("%d " + context.getString(R.string.ATITLE_BLOCKED), blocked.size());
        }
    }
}
