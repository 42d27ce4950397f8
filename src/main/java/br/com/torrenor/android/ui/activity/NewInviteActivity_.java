/*
 * Completes NewInviteActivity at run time. onCreate builds prefs and registers this instance for
 * view changes. Setting the layout then triggers onViewChanged, which binds the text fields and
 * the four segmented groups, wires pick_date, languages and place to their handlers, and runs
 * afterViews. The options menu is inflated from new_invite, and choosing create_invite calls
 * createInvite. IntentBuilder_ launches this subclass and adds no extras of its own.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the fields, menu and click handlers declared in NewInviteActivity. Start it
 * through intent(...) so that this class is the one launched.
 */
public final class NewInviteActivity_
    extends NewInviteActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in init_. Every setContentView overload notifies it, so
     * onViewChanged follows each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ lands on this instance's notifier; the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so prefs is set and this instance is registered
        // before superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.activity_new_invite);
    }

    /**
     * Only prefs and the view-change registration: this screen reads no extras and builds no
     * beans.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    /**
     * The platform call comes first so onViewChanged finds the views just inflated. Setting
     * content again rebinds every field and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * The builder targets NewInviteActivity_, which is the class that does the binding in this
     * file.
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
     * Items are inflated before the superclass runs, and the superclass return value decides
     * whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_invite, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their fields null and skip their listeners.
        title = ((TextView) hasViews.findViewById(R.id.title));
        languages = ((TextView) hasViews.findViewById(R.id.languages));
        place = ((TextView) hasViews.findViewById(R.id.place));
        date = ((TextView) hasViews.findViewById(R.id.date));
        type = ((SegmentedGroup) hasViews.findViewById(R.id.type));
        interest = ((SegmentedGroup) hasViews.findViewById(R.id.interest));
        quantity = ((SegmentedGroup) hasViews.findViewById(R.id.quantity));
        lookingFor = ((SegmentedGroup) hasViews.findViewById(R.id.lookingFor));
        {
            // pick_date is looked up only to attach its listener. No field keeps a reference to
            // it.
            View view = hasViews.findViewById(R.id.pick_date);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NewInviteActivity_.this.pickDate();
                    }

                }
                );
            }
        }
        // The languages and place text views double as buttons. Each is bound to a field first,
        // then given a listener only if found.
        if (languages!= null) {
            languages.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewInviteActivity_.this.languages();
                }

            });
        }
        if (place!= null) {
            place.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewInviteActivity_.this.place();
                }

            });
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true. Any other id is left to the superclass result.
        boolean result_ = true;
        // Example: create_invite calls createInvite and returns true. Any other id, such as the
        // home button, returns the superclass result.
        switch (item.getItemId()) {
            case R.id.create_invite:
                createInvite();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewInviteActivity_.IntentBuilder_>
    {

        /**
         * Only the constructor that was used sets one of these. startForResult checks the support
         * fragment first.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewInviteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewInviteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewInviteActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Example: from a platform fragment on JELLY_BEAN or later, startForResult(2) calls
         * fragment_.startActivityForResult with lastOptions, so that fragment gets the result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result in its own onActivityResult; a context that is not
            // an Activity falls back to plain startActivity.
            if (fragmentSupport_!= null) {
                // The support fragment overload has no options parameter, so lastOptions is not
                // passed here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // An Activity context goes through ActivityCompat, which passes lastOptions on
                    // versions that accept them.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned whichever branch ran, built on the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
