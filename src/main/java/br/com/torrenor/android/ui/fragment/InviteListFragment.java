/*
 * Shows the invites passed in the "invites" argument as a list and opens a detail screen for the
 * tapped one. The same list feeds the adapter and the click handler, so a row position indexes it
 * directly.
 */
package br.com.torrenor.android.ui.fragment;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.ui.activity.BusinessInviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.InviteNowDetailActivity_;
import br.com.torrenor.android.ui.widget.InviteListAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class InviteListFragment extends ListFragment {

	@Bean
	InviteListAdapter adapter;

	ArrayList<InviteJson> invites;

	@AfterViews
	void afterViews() {
        // The argument must be a serializable ArrayList of InviteJson; the cast is unchecked.
        invites = (ArrayList<InviteJson>) getArguments().getSerializable("invites");
		setListAdapter(adapter);
		adapter.setInvites(invites);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		InviteJson invite = invites.get(position);
        // The nearby test runs first, so an invite that is also a business invite opens the nearby
        // screen; each screen receives the invite as JSON.
        if (invite.isNearby()) InviteNowDetailActivity_.intent(this).inviteJson(invite.toJson()).start();
        else {
            if (invite.isBusinessInvite()) BusinessInviteDetailActivity_.intent(this).inviteJson(invite.toJson()).start();
            else InviteDetailActivity_.intent(this).inviteJson(invite.toJson()).start();
        }
	}
}
