/*
 * Feeds a two-page pager of invite lists: page 0 holds the user's own invites and page 1 holds
 * invites they took part in. Each page is a fresh InviteListFragment_ that receives its list and a
 * MINE or PARTICIPATED tag in a Bundle. Page titles put the item count in front of the label.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.InviteListJson;
import br.com.torrenor.android.ui.fragment.InviteListFragment_;

import java.util.ArrayList;
import java.util.List;

public class InvitesPagerAdapter extends FragmentStatePagerAdapter {

    public static final int MINE = 1;
    public static final int PARTICIPATED = 2;

    private final Context context;
    private final List<InviteJson> mine;
    private final List<InviteJson> participated;

    public InvitesPagerAdapter(Context context, FragmentManager fm, InviteListJson mine, InviteListJson participated) {
        super(fm);
        this.context = context;
        // A null InviteListJson becomes an empty list, so getItem and getPageTitle work without
        // null checks.
        this.mine = (mine != null ? mine.getInvites() : new ArrayList<InviteJson>());
        this.participated = (participated != null ? participated.getInvites() : new ArrayList<InviteJson>());
    }

    @Override
    public Fragment getItem(int position) {
        Bundle param = new Bundle();
        Fragment fragment = new InviteListFragment_();

        if (position == 0) {
            // putSerializable needs a Serializable, so the list must really be an ArrayList for
            // this cast to succeed.
            param.putSerializable("invites", (ArrayList<InviteJson>) mine);
            param.putInt("type", MINE);
        } else {
            param.putSerializable("invites", (ArrayList<InviteJson>) participated);
            param.putInt("type", PARTICIPATED);
        }

        fragment.setArguments(param);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // With 3 invites this yields "3 " followed by the localized label.
            return String.format("%d " + context.getString(R.string.ATITLE_OWN_INVITES), mine.size());
        } else {
            return String.format("%d " + context.getString(R.string.ATITLE_PARTICIPATED_INVITES), participated.size());
        }
    }
}
