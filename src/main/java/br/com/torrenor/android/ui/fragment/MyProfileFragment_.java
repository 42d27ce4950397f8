/*
 * Subclass that binds MyProfileFragment's annotated members. It creates the preferences object,
 * inflates fragment_my_profile, looks up each annotated view and the five stars, wires the four
 * text lines to the popup, and then calls afterViews. Binding happens in onViewChanged, which the
 * view-change notifier calls from onViewCreated, so afterViews runs only after the views are
 * bound. onDestroyView drops the content view and the single view fields, and the next
 * onCreateView and onViewCreated bind them again. Instances are made through builder(), which
 * attaches the given arguments.
 */
package br.com.torrenor.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyProfileFragment_ extends MyProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The inflated root view. It is null before onCreateView and after onDestroyView, and
     * findViewById returns null while it is.
     */
    private View contentView_;
    /**
     * This instance's own notifier. It is swapped in during onCreate so that the registration in
     * init_ lands on it rather than on a shared one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced for the duration of init_ and super.onCreate and then
        // restored, so a listener registered there goes to this fragment's notifier.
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
        // A view returned by the parent class wins. Only a null result leads to inflating
        // fragment_my_profile, detached from the container because the fragment manager attaches
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The fields are cleared after super.onDestroyView so they don't point at views of a
        // destroyed hierarchy.
        userImage = null;
        dataLine1 = null;
        dataLine2 = null;
        dataLine3 = null;
        dataLine4 = null;
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        // prefs exists from onCreate on, before any view, so setUpData can read it as soon as the
        // views are ready.
        prefs = new AppPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the fields and then calls
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyProfileFragment_ .FragmentBuilder_ builder() {
        return new MyProfileFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        userImage = ((ImageView) hasViews.findViewById(R.id.userImage));
        dataLine1 = ((TextView) hasViews.findViewById(R.id.dataLine1));
        dataLine2 = ((TextView) hasViews.findViewById(R.id.dataLine2));
        dataLine3 = ((TextView) hasViews.findViewById(R.id.dataLine3));
        dataLine4 = ((TextView) hasViews.findViewById(R.id.dataLine4));
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        {
            // Only stars found in the layout are added, in order from one to five. A missing view
            // shortens the list, and the list is rebuilt on each binding.
            ArrayList<ImageView> list_stars = new ArrayList<ImageView>();
            ImageView view_starOne = ((ImageView) hasViews.findViewById(R.id.starOne));
            ImageView view_starTwo = ((ImageView) hasViews.findViewById(R.id.starTwo));
            ImageView view_starThree = ((ImageView) hasViews.findViewById(R.id.starThree));
            ImageView view_starFour = ((ImageView) hasViews.findViewById(R.id.starFour));
            ImageView view_starFive = ((ImageView) hasViews.findViewById(R.id.starFive));
            if (view_starOne != null) {
                list_stars.add(view_starOne);
            }
            if (view_starTwo != null) {
                list_stars.add(view_starTwo);
            }
            if (view_starThree != null) {
                list_stars.add(view_starThree);
            }
            if (view_starFour != null) {
                list_stars.add(view_starFour);
            }
            if (view_starFive != null) {
                list_stars.add(view_starFive);
            }
            stars = list_stars;
        }
        {
            View view = hasViews.findViewById(R.id.dataLine1);
            if (view!= null) {
                // Each of the four text lines gets its own listener that opens the same popup; a
                // line absent from the layout is skipped.
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showUserInfoPopup();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.dataLine2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showUserInfoPopup();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.dataLine3);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showUserInfoPopup();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.dataLine4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showUserInfoPopup();
                    }

                }
                );
            }
        }
        // Called last so that setUpData and the bus registration see bound views.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyProfileFragment_ .FragmentBuilder_, MyProfileFragment>
    {


        @Override
        public MyProfileFragment build() {
            MyProfileFragment_ fragment_ = new MyProfileFragment_();
            // args is the bundle collected by the builder, and it becomes the fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
