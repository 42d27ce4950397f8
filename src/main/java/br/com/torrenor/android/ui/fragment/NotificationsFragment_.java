/*
 * Binds NotificationsFragment to its layout and adapter. init_ runs in onCreate ahead of
 * super.onCreate: it creates the adapter from the activity and registers this fragment on its own
 * notifier, which is swapped in only for that call. onCreateView yields fragment_notifications,
 * and onViewCreated fires the notifier so onViewChanged fills progress, list, refresh and retry
 * before afterViews. The adapter is made once per onCreate, but the four view fields follow the
 * view's life and are nulled in onDestroyView.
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
import br.com.torrenor.android.ui.widget.NotificationAdapter_;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views and injects the adapter of NotificationsFragment. Create it
 * through builder() or new NotificationsFragment_() so these hooks run.
 */
public final class NotificationsFragment_ extends NotificationsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The adapter is assigned before this call, so the superclass's onCreate can already use
        // it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_) == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fragment's default onCreateView returns null, so unless the superclass supplies a view,
        // the layout is inflated. attachToRoot is false, which leaves attaching to the
        // FragmentManager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_notifications, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        progress = null;
        list = null;
        refresh = null;
        retry = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The adapter gets the activity as its context: its rows cast it to MainActivity_.
        adapter = NotificationAdapter_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NotificationsFragment_.FragmentBuilder_ builder() {
        return new NotificationsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null. retry is bound here but, unlike in
        // MyInvitesFragment_, it gets no click listener.
        progress = ((CircularProgressBar) hasViews.findViewById(R.id.progress));
        list = ((ListView) hasViews.findViewById(R.id.list));
        refresh = ((SwipeRefreshLayout) hasViews.findViewById(R.id.refresh));
        retry = ((ImageView) hasViews.findViewById(R.id.retry));
        // Runs last, once every field is bound.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NotificationsFragment_.FragmentBuilder_, NotificationsFragment>
    {


        @Override
        public NotificationsFragment build() {
            // This builder adds no setters of its own, so args holds only what the base
            // FragmentBuilder methods put there.
            NotificationsFragment_ fragment_ = new NotificationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
