/*
 * Lets NewInviteNowFragment run with its views, preferences and handlers in place. onCreate builds
 * prefs and registers this fragment on its own notifier, and onCreateView supplies
 * fragment_new_invite_now. onViewCreated fires the notifier, and onViewChanged binds the three
 * segment groups and the place text, wires the invite02 click to createInvite and the place click
 * to place(), then calls afterViews. onActivityResult routes one request code to onPlacePicked.
 * The view fields are cleared in onDestroyView, while prefs stays for the fragment's life.
 */
package br.com.torrenor.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views, prefs, clicks and the place-pick result of
 * NewInviteNowFragment. Create it through builder() or new NewInviteNowFragment_() so these
 * hooks run.
 */
public final class NewInviteNowFragment_ extends NewInviteNowFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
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
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_new_invite_now, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound fields means code running between two views sees null rather than
        // views of a destroyed hierarchy.
        contentView_ = null;
        whenSegment = null;
        place = null;
        interest = null;
        lookingFor = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewInviteNowFragment_.FragmentBuilder_ builder() {
        return new NewInviteNowFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        whenSegment = ((SegmentedGroup) hasViews.findViewById(R.id.whenSegment));
        place = ((TextView) hasViews.findViewById(R.id.place));
        interest = ((SegmentedGroup) hasViews.findViewById(R.id.interest));
        lookingFor = ((SegmentedGroup) hasViews.findViewById(R.id.lookingFor));
        {
            // invite02 has no field of its own, so it is looked up in a local only to attach the
            // click; a layout without that id gets no handler.
            View view = hasViews.findViewById(R.id.invite02);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewInviteNowFragment_.this.createInvite();
                    }

                }
                );
            }
        }
        // The place field doubles as a click target, and the handler goes on only when that view
        // exists.
        if (place!= null) {
            place.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewInviteNowFragment_.this.place();
                }

            }
            );
        }
        // Runs last, once every field and listener is bound.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first for every request code; any code other than 3 ends after super.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the place pick; MainActivity forwards it here.
        switch (requestCode) {
            case  3 :
                // resultCode and data pass through unchecked, so a cancelled pick also reaches
                // onPlacePicked, which must decide what to do with it.
                NewInviteNowFragment_.this.onPlacePicked(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewInviteNowFragment_.FragmentBuilder_, NewInviteNowFragment>
    {


        @Override
        public NewInviteNowFragment build() {
            // Arguments from the builder are set on the new fragment before it is added anywhere.
            NewInviteNowFragment_ fragment_ = new NewInviteNowFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
