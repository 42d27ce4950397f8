/*
 * Extends the invite detail screen so that, when it is created, prefs and the "invite" extra are
 * set before the base onCreate runs. The layout is then set, and every view field, the stars list
 * and the click handlers are bound before afterViews is called. A per-instance
 * OnViewChangedNotifier links these steps: onCreate installs it while init_ registers the activity
 * as listener, and each setContentView override fires it. The home and chat menu items go to back
 * and openChat. IntentBuilder_ builds and launches intents that carry the invite JSON under the
 * key injectExtras_ reads back.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the fields, extras and click handlers declared in InviteDetailActivity.
 * Start it through intent(...) so that this class is the one launched.
 */
public final class InviteDetailActivity_
    extends InviteDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.inviteJson.
     */
    public final static String INVITE_JSON_EXTRA = "invite";
    /**
     * Holds the listener that init_ registers. Every setContentView override notifies it, so any
     * later setContentView call looks up all views again, reattaches the listeners and runs
     * afterViews again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and the base onCreate run, then the
        // previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before the base onCreate so that prefs and inviteJson are already set
        // when it runs. It must also run while this instance's notifier is installed, so that the
        // registration lands on that notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps the registration scoped to this instance's
        // onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.activity_invite_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // Creates prefs against this activity, so the base onCreate can already use it.
        prefs = new AppPrefs_(this);
        // Registers with whichever notifier is installed at the moment, which is
        // onViewChangedNotifier_ only because onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the base call means the new content's views can already be found when
        // onViewChanged looks them up.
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
     * Every factory returns a builder aimed at this subclass; the fragment overloads also remember
     * the fragment so that startForResult can deliver the result to it.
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
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their field null and skip their listener.
        map = ((ImageView) hasViews.findViewById(R.id.map));
        highlightedPrice = ((TextView) hasViews.findViewById(R.id.highlightedPrice));
        placeholderPrice = ((TextView) hasViews.findViewById(R.id.placeholderPrice));
        abandon = ((TextView) hasViews.findViewById(R.id.abandon));
        cancel = ((TextView) hasViews.findViewById(R.id.cancel));
        join = ((View) hasViews.findViewById(R.id.join));
        share = ((TextView) hasViews.findViewById(R.id.share));
        inviteTitle = ((TextView) hasViews.findViewById(R.id.inviteTitle));
        inviteType = ((TextView) hasViews.findViewById(R.id.inviteType));
        inviteDate = ((TextView) hasViews.findViewById(R.id.inviteDate));
        inviteSize = ((TextView) hasViews.findViewById(R.id.inviteSize));
        inviteInterest = ((TextView) hasViews.findViewById(R.id.inviteInterest));
        inviteGenders = ((TextView) hasViews.findViewById(R.id.inviteGenders));
        inviteLanguages = ((TextView) hasViews.findViewById(R.id.inviteLanguages));
        placeName = ((TextView) hasViews.findViewById(R.id.placeName));
        placeAddress = ((TextView) hasViews.findViewById(R.id.placeAddress));
        placeCity = ((TextView) hasViews.findViewById(R.id.placeCity));
        availableInvites = ((TextView) hasViews.findViewById(R.id.availableInvites));
        userImage = ((ImageView) hasViews.findViewById(R.id.userImage));
        userName = ((TextView) hasViews.findViewById(R.id.userName));
        userInvite = ((TextView) hasViews.findViewById(R.id.userInvite));
        participant1 = ((ImageView) hasViews.findViewById(R.id.participant1));
        participant2 = ((ImageView) hasViews.findViewById(R.id.participant2));
        participant3 = ((ImageView) hasViews.findViewById(R.id.participant3));
        participant2container = ((View) hasViews.findViewById(R.id.participant2container));
        participant3container = ((View) hasViews.findViewById(R.id.participant3container));
        // These two views are looked up only to attach click handlers, so they stay local instead
        // of being stored in fields.
        View view_receiver_image = hasViews.findViewById(R.id.receiver_image);
        View view_ok = hasViews.findViewById(R.id.ok);
        {
            // Stars in order one to five; missing star views are left out.
            ArrayList<ImageView> list_stars = new ArrayList<ImageView>();
            {
                ImageView view_starOne = ((ImageView) hasViews.findViewById(R.id.starOne));
                ImageView view_starTwo = ((ImageView) hasViews.findViewById(R.id.starTwo));
                ImageView view_starThree = ((ImageView) hasViews.findViewById(R.id.starThree));
                ImageView view_starFour = ((ImageView) hasViews.findViewById(R.id.starFour));
                ImageView view_starFive = ((ImageView) hasViews.findViewById(R.id.starFive));
                if (view_starOne!= null) {
                    list_stars.add(view_starOne);
                }
                if (view_starTwo!= null) {
                    list_stars.add(view_starTwo);
                }
                if (view_starThree!= null) {
                    list_stars.add(view_starThree);
                }
                if (view_starFour!= null) {
                    list_stars.add(view_starFour);
                }
                if (view_starFive!= null) {
                    list_stars.add(view_starFive);
                }
            }
            // Replaces the stars list on each call. For example, a layout holding only starOne to
            // starThree gives three entries, with starOne at index 0 and starThree at index 2.
            stars = list_stars;
        }
        // Taps on map open the map, receiver_image opens the profile, and ok triggers join; the
        // join field is bound above but gets no listener here.
        if (map!= null) {
            map.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteDetailActivity_.this.openMap();
                }

            });
        }
        if (view_receiver_image!= null) {
            view_receiver_image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteDetailActivity_.this.openProfile();
                }

            });
        }
        if (view_ok!= null) {
            view_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteDetailActivity_.this.join();
                }

            });
        }
        if (share!= null) {
            share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteDetailActivity_.this.share();
                }

            });
        }
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteDetailActivity_.this.cancel();
                }

            });
        }
        if (abandon!= null) {
            abandon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InviteDetailActivity_.this.abandon();
                }

            });
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; any other id is left to the superclass.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // android.R.id.home is the action bar's home or up item.
                back();
                break;
            case R.id.action_chat:
                openChat();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    private void injectExtras_() {
        // getIntent() returns the current intent, so after setIntent this reads the new one.
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves inviteJson as it was.
        if (extras_!= null) {
            if (extras_.containsKey(INVITE_JSON_EXTRA)) {
                // A key present with a null value sets inviteJson to null.
                inviteJson = extras_.getString(INVITE_JSON_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so inviteJson follows the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<InviteDetailActivity_.IntentBuilder_>
    {

        /**
         * At most one of fragment_ and fragmentSupport_ is set, depending on the constructor used;
         * both stay null when the builder is made from a Context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InviteDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity() supplies the context, so the fragment needs to be
            // attached to its host when the builder is made.
            super(fragment.getActivity(), InviteDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), InviteDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment the result goes to that fragment; a context that is not an Activity
            // falls back to plain startActivity.
            if (fragmentSupport_!= null) {
                // The support fragment call takes no options, so lastOptions is ignored on this
                // path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload with an options bundle exists only from JELLY_BEAN on, so older
                    // versions drop lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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

        public InviteDetailActivity_.IntentBuilder_ inviteJson(String inviteJson) {
            // Stores the JSON under INVITE_JSON_EXTRA and returns this builder so that more calls
            // can be chained. A null argument still creates the key, so injectExtras_ would then
            // set inviteJson to null.
            return super.extra(INVITE_JSON_EXTRA, inviteJson);
        }

    }

}
