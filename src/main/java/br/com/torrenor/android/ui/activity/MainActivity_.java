/*
 * Completes MainActivity at run time. onCreate first builds prefs, the pager adapter and the
 * intent extras. Setting the layout then triggers onViewChanged, which binds the pager, the
 * counter and the tab icons, wires each tab to onSelection, and runs afterViews. The static intent
 * methods return an IntentBuilder_ that targets this subclass. It writes the notification action
 * and table id under the same keys that injectExtras_ reads back. The per-instance notifier links
 * the listener registration in init_ to the setContentView overrides.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.ui.widget.MainPagerAdapter_;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the views, extras, pager adapter and tab click handlers declared in
 * MainActivity. Start it through intent(...) so that this class is the one launched.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and the IntentBuilder_ setters share these keys.
     */
    public final static String NOTIFICATION_ACTION_EXTRA = "notificationAction";
    /**
     * Read back with getSerializable and cast to Long, so whatever is stored under this key must
     * be a Long or null.
     */
    public final static String TABLE_ID_EXTRA = "tableId";
    /**
     * Holds the listener registered in init_. Each setContentView overload notifies it, so
     * onViewChanged runs once for every layout set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and the base onCreate run, then the
        // previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so prefs, adapter, notificationAction and tableId
        // are already assigned when superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made elsewhere from landing on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.activity_main);
    }

    /**
     * The registration must happen while this instance's notifier is installed, which onCreate
     * guarantees by calling init_ inside the replace/restore pair.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs_(this);
        // The pager adapter takes this activity's support fragment manager.
        adapter = MainPagerAdapter_.getInstance_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload calls the platform method first so the views exist when onViewChanged looks
     * them up. Setting the content again rebinds every field and runs afterViews again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Fragment builders take the fragment's activity as context and keep the fragment so
     * startForResult can route the result back to it.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids absent from the layout, so pager and
        // notificationCounter can be null here.
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        notificationCounter = ((TextView) hasViews.findViewById(R.id.notificationCounter));
        {
            // Kept in the annotation's order, missing views left out: index 0 is my_invites and
            // index 4 is notificationImage when all five are present.
            ArrayList<ImageView> list_menu = new ArrayList<ImageView>();
            ImageView view_my_invites = ((ImageView) hasViews.findViewById(R.id.my_invites));
            ImageView view_find_invite = ((ImageView) hasViews.findViewById(R.id.find_invite));
            ImageView view_invite_now = ((ImageView) hasViews.findViewById(R.id.invite_now));
            ImageView view_profile = ((ImageView) hasViews.findViewById(R.id.profile));
            ImageView view_notificationImage = ((ImageView) hasViews.findViewById(R.id.notificationImage));
            if (view_my_invites!= null) {
                list_menu.add(view_my_invites);
            }
            if (view_find_invite!= null) {
                list_menu.add(view_find_invite);
            }
            if (view_invite_now!= null) {
                list_menu.add(view_invite_now);
            }
            if (view_profile!= null) {
                list_menu.add(view_profile);
            }
            if (view_notificationImage!= null) {
                list_menu.add(view_notificationImage);
            }
            // menu always receives a list, possibly shorter than five or empty. For example, with
            // my_invites missing, index 0 holds find_invite and index 3 holds notificationImage.
            menu = list_menu;
        }
        {
            // The five tab views share one handler, which receives the clicked view.
            View.OnClickListener selectionListener = new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.onSelection(view);
                }

            };
            // The fifth clickable id is notifications, while menu's fifth element is
            // notificationImage, so the view passed to onSelection for that tab is not the one
            // held in menu.
            int[] selectionIds = new int[] {R.id.my_invites, R.id.find_invite, R.id.invite_now, R.id.profile, R.id.notifications };
            for (int selectionId: selectionIds) {
                View view = hasViews.findViewById(selectionId);
                if (view!= null) {
                    view.setOnClickListener(selectionListener);
                }
            }
        }
        // Called last, once the views and listeners are in place.
        afterViews();
    }

    /**
     * Called from init_ and from setIntent, each time reading whatever getIntent returns at that
     * moment.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves the field as it was (null on a plain launch).
        if (extras_!= null) {
            if (extras_.containsKey(NOTIFICATION_ACTION_EXTRA)) {
                // A value of another type under this key throws ClassCastException at this cast.
                notificationAction = ((NotificationActionJson) extras_.getSerializable(NOTIFICATION_ACTION_EXTRA));
            }
            if (extras_.containsKey(TABLE_ID_EXTRA)) {
                tableId = ((Long) extras_.getSerializable(TABLE_ID_EXTRA));
            }
        }
    }

    /**
     * Any later setIntent call reloads notificationAction and tableId. A key absent from the new
     * intent keeps the value from the earlier one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor. startForResult checks the
         * support fragment first, then the platform fragment, then the context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Example: built from a plain non-Activity Context on JELLY_BEAN or later,
         * startForResult(7) ends in context.startActivity(intent, lastOptions), and the request
         * code is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself; a context that is not an Activity falls
            // back to plain startActivity.
            if (fragmentSupport_!= null) {
                // The support fragment call takes no options bundle, so lastOptions is not passed
                // on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options overload exists only from JELLY_BEAN, so on older versions
                    // lastOptions is not passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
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
            return new PostActivityStarter(context);
        }

        /**
         * Returns the builder itself so setters chain, e.g. intent(ctx).tableId(5L).start().
         */
        public MainActivity_.IntentBuilder_ notificationAction(NotificationActionJson notificationAction) {
            return super.extra(NOTIFICATION_ACTION_EXTRA, notificationAction);
        }

        public MainActivity_.IntentBuilder_ tableId(Long tableId) {
            return super.extra(TABLE_ID_EXTRA, tableId);
        }

    }

}
