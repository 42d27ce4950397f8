/*
 * Extends the invite filter screen so that, on creation, the "filterJson" extra is copied into
 * filterJson before the base onCreate runs. The layout is then set, the six segmented groups and
 * two text views are bound, and click handlers on five more views are routed to the filter, date,
 * language, clear and location actions before afterViews is called. A per-instance
 * OnViewChangedNotifier links these steps: onCreate installs it while init_ registers the
 * activity, and each setContentView override fires it. onCreateOptionsMenu adds the done menu, and
 * IntentBuilder_ launches the screen with the filter JSON under the key injectExtras_ reads.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torrenor.android.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the fields, the filterJson extra, the menu and the click handlers declared
 * in InviteFilterActivity. Start it through intent(...) so that this class is the one launched.
 */
public final class InviteFilterActivity_
    extends InviteFilterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and IntentBuilder_.filterJson share this key.
     */
    public final static String FILTER_JSON_EXTRA = "filterJson";
    /**
     * Holds the listener that init_ registers. Every setContentView override fires it, so any
     * later setContentView call looks up all views again, reattaches the handlers and runs
     * afterViews again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ lands on this instance's notifier; the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that filterJson is already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps the registration scoped to this instance's
        // onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the override below, so the views are bound and afterViews
        // runs within onCreate.
        setContentView(R.layout.activity_invite_filter);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is installed at the moment, which is
        // onViewChangedNotifier_ only because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means the new content's views can already be found when
        // onViewChanged looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Pass the current filter with filterJson(...) so injectExtras_ finds it under
     * FILTER_JSON_EXTRA.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done menu's items are inflated before the base call, so the base class sees them and
        // its return value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their fields null and skip their listeners.
        type = ((SegmentedGroup) hasViews.findViewById(R.id.type));
        location = ((SegmentedGroup) hasViews.findViewById(R.id.location));
        interest = ((SegmentedGroup) hasViews.findViewById(R.id.interest));
        quantity = ((SegmentedGroup) hasViews.findViewById(R.id.quantity));
        creatorSegment = ((SegmentedGroup) hasViews.findViewById(R.id.creatorSegment));
        offerTypeSegment = ((SegmentedGroup) hasViews.findViewById(R.id.offerTypeSegment));
        languages = ((TextView) hasViews.findViewById(R.id.languages));
        date = ((TextView) hasViews.findViewById(R.id.date));
        {
            // Each of these five views is looked up only to attach a handler; each lookup sits in
            // its own block so that the local name view can be reused.
            View view = hasViews.findViewById(R.id.allfilter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        InviteFilterActivity_.this.applyFilterClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.chooseDate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        InviteFilterActivity_.this.pickDate();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.chooseLanguage);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        InviteFilterActivity_.this.pickLanguages();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        InviteFilterActivity_.this.clearFilter();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.nearby);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Taps on the nearby view open the location picker.
                        InviteFilterActivity_.this.pickLocation();
                    }

                }
                );
            }
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    private void injectExtras_() {
        // getIntent() returns the current intent, so after setIntent this reads the new one.
        Bundle extras_ = getIntent().getExtras();
        // If the extras or the key are missing, filterJson keeps the value it already had.
        if (extras_!= null) {
            if (extras_.containsKey(FILTER_JSON_EXTRA)) {
                // A key present with a null value sets filterJson to null.
                filterJson = extras_.getString(FILTER_JSON_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras makes filterJson follow the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<InviteFilterActivity_.IntentBuilder_>
    {

        /**
         * At most one of fragment_ and fragmentSupport_ is set, depending on the constructor used;
         * both stay null when the builder is made from a Context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InviteFilterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity() supplies the context, so the fragment needs to be
            // attached to its host when the builder is made.
            super(fragment.getActivity(), InviteFilterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InviteFilterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result in its own onActivityResult; a context that is not
            // an Activity falls back to plain startActivity.
            if (fragmentSupport_!= null) {
                // The support fragment call takes no options, so lastOptions is ignored on this
                // path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The overload with an options bundle exists only from JELLY_BEAN on, so
                        // older versions drop lastOptions.
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes lastOptions on where the platform supports it.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Without an Activity there is nothing to receive a result, so
                            // requestCode is not used here.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Wraps the builder's context for any call chained after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the filter under the same key that injectExtras_ reads on arrival.
         */
        public InviteFilterActivity_.IntentBuilder_ filterJson(String filterJson) {
            // A null argument still creates the key, so injectExtras_ would then set filterJson to
            // null.
            return super.extra(FILTER_JSON_EXTRA, filterJson);
        }

    }

}
