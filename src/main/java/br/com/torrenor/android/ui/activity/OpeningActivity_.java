/*
 * Starts and wires up the opening screen. onCreate fills prefs and the pager adapter, registers
 * this activity on its own view-change notifier, runs the base onCreate and then sets the layout.
 * Setting a content view fires that notifier, which calls onViewChanged. onViewChanged looks up
 * the pager, attaches the sign-in, sign-up and facebook click handlers, and then runs afterViews.
 * The static intent methods return a builder aimed at this subclass, and its startForResult picks
 * a launch path for a support fragment, a platform fragment, an activity or any other context.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.ui.widget.OpeningPagerAdapter_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills prefs and the pager adapter and binds the views and click handlers declared
 * in OpeningActivity. Start it through intent(...) so that this class is the one launched.
 */
public final class OpeningActivity_
    extends OpeningActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. It holds this activity as a listener once init_ has registered it,
     * and each setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and the base onCreate run, then the
        // previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.activity_opening);
    }

    /**
     * Runs before super.onCreate, so prefs and adapter are already set if the base onCreate reads
     * them. The registration below reaches onViewChangedNotifier_ because onCreate installed it
     * just before this call.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs_(this);
        // The adapter comes from the adapter's own getInstance_ factory with this activity as its
        // context, rather than from a plain constructor.
        adapter = OpeningPagerAdapter_.getInstance_(this);
        // Registers with whichever notifier is current at this moment. Called outside onCreate's
        // swap, this activity would not be told about its own setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Notifies only after super has attached the layout, so the lookups in onViewChanged find the
     * new views. Each call binds the fields again, attaches fresh listeners and runs afterViews
     * again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same notify-after-attach order as the layout-id overload, here for a view built in code.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order again, for a view added without explicit layout params.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use this rather than a plain Intent for the base class: the builder names OpeningActivity_,
     * the class whose onCreate does all of this wiring.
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
     * The notifier passes this activity as hasViews, so every lookup searches the current content
     * view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave their field null and get no listener.
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        {
            // The sign-in view is needed only for its listener, so it is not kept in a field.
            View view = hasViews.findViewById(R.id.sign_in);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this reaches the activity rather than the listener, and
                        // the clicked view is not passed on.
                        OpeningActivity_.this.signIn();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.signup_create_account);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OpeningActivity_.this.signUp();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.facebook);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OpeningActivity_.this.facebook();
                    }

                }
                );
            }
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    /**
     * Builds an intent to OpeningActivity_. The constructor used sets at most one fragment field,
     * and startForResult picks its launch path from them.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OpeningActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OpeningActivity_.class);
        }

        /**
         * The fragment's activity becomes the intent's context, and the fragment is kept so that
         * its own startActivityForResult is the one used.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OpeningActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OpeningActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. A context that is not an Activity just
            // starts the screen, and requestCode is dropped.
            if (fragmentSupport_!= null) {
                // The support fragment is checked first. This call takes no options, so
                // lastOptions is dropped on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Start options need API 16 (JELLY_BEAN). On older versions the intent is sent
                    // without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat makes the version choice for options itself, so no SDK
                        // check is needed on this branch.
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
            // The starter wraps the same context used above, for example the fragment's activity
            // when the builder was made from a fragment.
            return new PostActivityStarter(context);
        }

    }

}
