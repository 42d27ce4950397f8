/*
 * Adds creation-time injection and view setup to NearMeFragment. onCreate builds the preferences
 * wrapper and registers on this fragment's own notifier. onCreateView inflates fragment_near_me
 * unless the superclass gave a view, and onViewCreated fires the notifier so afterViews runs on
 * the finished hierarchy. No view fields are bound here, so onDestroyView only drops contentView_.
 */
package br.com.torrenor.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_near_me, sets prefs and runs afterViews for NearMeFragment.
 */
public final class NearMeFragment_ extends NearMeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ lands on this fragment's notifier; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // afterViews can look up views through this method, which searches only the inflated
        // layout and not the activity.
        return ((contentView_) == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's <fragment> (the map) becomes a child fragment of this one as it inflates.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching; the FragmentManager adds the returned view to container
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_near_me, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // prefs is not cleared here: it was built in onCreate, not taken from the view, so it
        // lasts for the whole fragment rather than for one view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // prefs is set before super.onCreate, so it is already usable in the superclass's onCreate
        // and everything after it. getActivity() is non-null here because onCreate follows
        // onAttach.
        prefs = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NearMeFragment_ .FragmentBuilder_ builder() {
        return new NearMeFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NearMeFragment_ .FragmentBuilder_, NearMeFragment>
    {


        @Override
        public NearMeFragment build() {
            NearMeFragment_ fragment_ = new NearMeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
