/*
 * Starts and wires up the place picker screen. onCreate registers this activity on its own
 * view-change notifier, runs the base onCreate and then sets the layout. The notification that
 * follows fills the search field, the places list, the progress bar, both location buttons and the
 * location-type frame. It then attaches the search, another-location and current-location click
 * handlers and calls afterViews. The static intent methods and IntentBuilder_ launch this
 * subclass, and startForResult routes the result to a support fragment, a platform fragment or an
 * activity.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import br.com.torrenor.android.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views and click handlers declared in PlacePickerActivity. Start it
 * through intent(...) so that this class is the one launched.
 */
public final class PlacePickerActivity_
    extends PlacePickerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. init_ adds this activity to it, and each setContentView override
     * fires it with this activity as hasViews.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ lands on this instance's notifier; the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls the
        // @AfterViews method.
        setContentView(R.layout.activity_place_picker);
    }

    /**
     * Runs while onViewChangedNotifier_ is the current notifier, so the listener added here is the
     * one fired by setContentView.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    /**
     * Attaches the layout first so the lookups in onViewChanged see it. Calling this again binds
     * every field again, adds new listeners and reruns afterViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order as the layout-id overload, for a view built in code with params.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order, for a view without params.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder names PlacePickerActivity_, so the started screen gets the binding that this
     * subclass adds.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Fields are bound before any listener, so the location buttons can take their listeners from
     * the fields just filled.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their fields null and skip their listeners. The two
        // location buttons are bound by their snake_case ids, the ones their clicks name.
        placeSearch = ((EditText) hasViews.findViewById(R.id.placeSearch));
        // Each cast assumes the view type shown. A view of another type under that id throws
        // ClassCastException here.
        places = ((ListView) hasViews.findViewById(R.id.places));
        progress = ((CircularProgressBar) hasViews.findViewById(R.id.progress));
        anotherLocation = ((Button) hasViews.findViewById(R.id.another_location));
        currentLocation = ((Button) hasViews.findViewById(R.id.current_location));
        frameLocationType = ((FrameLayout) hasViews.findViewById(R.id.frameLocationType));
        {
            // The search view is used only for its click listener and is not stored.
            View view = hasViews.findViewById(R.id.search);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this reaches the activity, and the clicked view is
                        // dropped.
                        PlacePickerActivity_.this.searchClick();
                    }

                }
                );
            }
        }
        // The null check covers a layout without the another_location id, where the field stays
        // null.
        if (anotherLocation!= null) {
            anotherLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlacePickerActivity_.this.anotherLocation();
                }

            });
        }
        // Same guard for current_location. Its click calls the base class's currentLocation on
        // this activity.
        if (currentLocation!= null) {
            currentLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlacePickerActivity_.this.currentLocation();
                }

            });
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    /**
     * Builder for an intent to PlacePickerActivity_. The constructor used decides which fragment
     * field, if any, is set.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlacePickerActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlacePickerActivity_.class);
        }

        /**
         * The platform fragment's activity supplies the context, and the fragment is kept so that
         * it receives the result.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlacePickerActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Support-library counterpart, stored separately and checked first in startForResult.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PlacePickerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result in its own onActivityResult; a context that is not
            // an Activity falls back to plain startActivity.
            if (fragmentSupport_!= null) {
                // This support call takes no options, so any lastOptions is not used here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // API 16 (JELLY_BEAN) added the options overload. Below that, the fragment
                    // starts the intent without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat decides per version whether the options can be passed.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Same API 16 split for a context that cannot deliver a result.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
