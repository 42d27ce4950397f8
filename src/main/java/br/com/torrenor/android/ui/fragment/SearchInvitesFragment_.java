/*
 * Sets up SearchInvitesFragment with its card adapter and views. onCreate swaps in this fragment's
 * notifier and lets init_ create the adapter from the activity and register for view changes. It
 * then runs the superclass onCreate and restores the prior notifier. onCreateView provides
 * fragment_search_invites, and onViewCreated fires the notifier so onViewChanged binds progress,
 * inviteList, refresh and retry before afterViews runs. The view fields are cleared in
 * onDestroyView, while the adapter stays for the fragment's life.
 */
package br.com.torrenor.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.ui.widget.InviteCardAdapter_;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views and injects the card adapter of SearchInvitesFragment. Create it
 * through builder() or new SearchInvitesFragment_() so these hooks run.
 */
public final class SearchInvitesFragment_ extends SearchInvitesFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate (which connects the location client), so the adapter
        // exists first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The current notifier is static state shared process-wide. Putting the previous one back
        // means registrations made later by other generated classes do not land on this fragment's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_) == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated detached; the FragmentManager attaches the returned view.
            contentView_ = inflater.inflate(R.layout.fragment_search_invites, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        progress = null;
        inviteList = null;
        refresh = null;
        retry = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here, since onCreate runs only after the fragment is attached.
        adapter = InviteCardAdapter_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so the base class's onViewCreated sees the view before the fields are
        // bound and before afterViews runs.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchInvitesFragment_.FragmentBuilder_ builder() {
        return new SearchInvitesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list is looked up under the inviteList id, not list as in NotificationsFragment_.
        // Each missing id just leaves its field null.
        progress = ((CircularProgressBar) hasViews.findViewById(R.id.progress));
        inviteList = ((ListView) hasViews.findViewById(R.id.inviteList));
        refresh = ((SwipeRefreshLayout) hasViews.findViewById(R.id.refresh));
        retry = ((ImageView) hasViews.findViewById(R.id.retry));
        // Runs last, once every field is bound.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchInvitesFragment_.FragmentBuilder_, SearchInvitesFragment>
    {


        @Override
        public SearchInvitesFragment build() {
            SearchInvitesFragment_ fragment_ = new SearchInvitesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
