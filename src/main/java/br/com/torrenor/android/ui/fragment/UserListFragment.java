/*
 * Shows a list of users taken from the serializable "users" argument, drawn by UserAdapter with
 * the int type argument. Tapping a row opens the user details screen, passing that user as JSON.
 */
package br.com.torrenor.android.ui.fragment;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;
import br.com.torrenor.android.ui.widget.UserAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class UserListFragment extends ListFragment {
    @FragmentArg
    int type;

    @AfterViews
    void afterViews() {
        setListAdapter(new UserAdapter(getActivity(), (List) getArguments().getSerializable("users"), type));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked item is cast to UserJson and serialized with toJson for the details
        // activity.
        UserDetailsActivity_.intent(this).userJson(((UserJson) getListAdapter().getItem(position)).toJson()).start();
    }
}
