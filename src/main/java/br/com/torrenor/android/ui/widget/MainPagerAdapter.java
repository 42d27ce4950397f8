/*
 * Supplies the five main screens to a view pager, in this order: my invites, search, new invite,
 * profile and notifications. Each call to getItem builds a new fragment, and the state adapter
 * manages them.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.torrenor.android.ui.fragment.MyInvitesFragment_;
import br.com.torrenor.android.ui.fragment.MyProfileFragment_;
import br.com.torrenor.android.ui.fragment.NewInviteNowFragment_;
import br.com.torrenor.android.ui.fragment.NotificationsFragment_;
import br.com.torrenor.android.ui.fragment.SearchInvitesFragment_;

import org.androidannotations.annotations.EBean;

@EBean
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public MainPagerAdapter(Context context) {
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        super(((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;

        // Only positions 0 to 4 are mapped, matching getCount; any other index returns null.
        switch (i) {
            case 0:
                fragment = new MyInvitesFragment_();
                break;
            case 1:
                fragment = new SearchInvitesFragment_();
                break;
            case 2:
                fragment = new NewInviteNowFragment_();
                break;
            case 3:
                fragment = new MyProfileFragment_();
                break;
            case 4:
                fragment = new NotificationsFragment_();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }
}
