/*
 * Subclass of BusinessInviteDetailActivity that fills the parent's view fields from the layout,
 * attaches the click and options-menu handlers, and reads the invite JSON extra from the launching
 * intent. In onCreate it installs its own OnViewChangedNotifier while init_ and super.onCreate
 * run, then restores the old one and sets the layout. Setting the layout fires the notifier, which
 * calls onViewChanged to bind views and then afterViews. Extras are read before super.onCreate and
 * again whenever setIntent swaps the intent. The nested IntentBuilder_ builds the launch intent
 * with the invite extra and starts it from a Context, a framework fragment or a support fragment.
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
import android.widget.Button;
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

public final class BusinessInviteDetailActivity_
    extends BusinessInviteDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's inviteJson setter and injectExtras_, so a value written by one
     * is read back by the other.
     */
    public final static String INVITE_JSON_EXTRA = "invite";
    /**
     * Per-instance notifier; onCreate temporarily makes it the static current one so that the
     * registration in init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. It is restored after
        // super.onCreate, so registrations made during init_ and the parent's onCreate go to this
        // instance and the shared static state is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that prefs and inviteJson are already set when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the setContentView override below calls
        // notifyViewChanged, which reaches onViewChanged because this activity registered itself
        // in init_.
        setContentView(R.layout.activity_business_invite_detail);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the views exist, so every way of setting the
        // layout re-runs view binding and afterViews.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout; the field then stays null,
        // and the listener blocks below skip null views.
        favoriteInvite = ((ImageView) hasViews.findViewById(R.id.favoriteInvite));
        favoriteCount = ((TextView) hasViews.findViewById(R.id.favoriteCount));
        userImage = ((ImageView) hasViews.findViewById(R.id.userImage));
        userName = ((TextView) hasViews.findViewById(R.id.userName));
        userInvite = ((TextView) hasViews.findViewById(R.id.userInvite));
        inviteTitle = ((TextView) hasViews.findViewById(R.id.inviteTitle));
        inviteType = ((TextView) hasViews.findViewById(R.id.inviteType));
        inviteDate = ((TextView) hasViews.findViewById(R.id.inviteDate));
        availableInvites = ((TextView) hasViews.findViewById(R.id.availableInvites));
        inviteSize = ((TextView) hasViews.findViewById(R.id.inviteSize));
        inviteInterest = ((TextView) hasViews.findViewById(R.id.inviteInterest));
        inviteGenders = ((TextView) hasViews.findViewById(R.id.inviteGenders));
        offerType = ((TextView) hasViews.findViewById(R.id.offerType));
        offerDetails = ((TextView) hasViews.findViewById(R.id.offerDetails));
        highlightedPrice = ((TextView) hasViews.findViewById(R.id.highlightedPrice));
        placeholderPrice = ((TextView) hasViews.findViewById(R.id.placeholderPrice));
        placeName = ((TextView) hasViews.findViewById(R.id.placeName));
        placeAddress = ((TextView) hasViews.findViewById(R.id.placeAddress));
        placeCity = ((TextView) hasViews.findViewById(R.id.placeCity));
        map = ((ImageView) hasViews.findViewById(R.id.map));
        join = ((View) hasViews.findViewById(R.id.join));
        share = ((TextView) hasViews.findViewById(R.id.share));
        cancel = ((TextView) hasViews.findViewById(R.id.cancel));
        abandon = ((TextView) hasViews.findViewById(R.id.abandon));
        watchCreator = ((Button) hasViews.findViewById(R.id.watchCreator));
        participant1 = ((ImageView) hasViews.findViewById(R.id.participant1));
        participant2 = ((ImageView) hasViews.findViewById(R.id.participant2));
        participant3 = ((ImageView) hasViews.findViewById(R.id.participant3));
        participant4 = ((ImageView) hasViews.findViewById(R.id.participant4));
        participant2container = ((View) hasViews.findViewById(R.id.participant2container));
        participant3container = ((View) hasViews.findViewById(R.id.participant3container));
        participant4container = ((View) hasViews.findViewById(R.id.participant4container));
        {
            // Holds only the star views that were found, in order one to five, so its size is 0 to
            // 5. For example, with starFour and starFive absent the list has three entries,
            // starOne to starThree.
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
            stars = list_stars;
        }
        // Each click listener just forwards to the parent method of the same purpose and is
        // attached only when its view exists.
        if (favoriteInvite!= null) {
            favoriteInvite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.favoriteInvite();
                }

            });
        }
        if (map!= null) {
            map.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.openMap();
                }

            });
        }
        if (userImage!= null) {
            userImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.openProfile();
                }

            });
        }
        if (join!= null) {
            join.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.join();
                }

            });
        }
        if (share!= null) {
            share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.share();
                }

            });
        }
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.cancel();
                }

            });
        }
        if (abandon!= null) {
            abandon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.abandon();
                }

            });
        }
        if (watchCreator!= null) {
            watchCreator.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BusinessInviteDetailActivity_.this.watchCreator();
                }

            });
        }
        // Called last, after every field and listener is set, so the parent's afterViews can use
        // any bound view.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home maps to back, action_chat to openChat and action_mail to openMail, and these return
        // true; any other item is passed to super, whose return value is used.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
            case R.id.action_chat:
                openChat();
                break;
            case R.id.action_mail:
                openMail();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    private void injectExtras_() {
        // getExtras can be null when the intent carries no extras; in that case, or when the key
        // is missing, inviteJson keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(INVITE_JSON_EXTRA)) {
                inviteJson = extras_.getString(INVITE_JSON_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps inviteJson in step with the replaced intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent builder for launching this activity: create it with intent(...), set inviteJson, then
     * start it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BusinessInviteDetailActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on the constructor used; both stay null for
         * the Context constructor.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BusinessInviteDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity, taken at construction time.
            super(fragment.getActivity(), BusinessInviteDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BusinessInviteDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
            // The returned starter is bound to the builder's context whichever path launched the
            // activity.
            return new PostActivityStarter(context);
        }

        public BusinessInviteDetailActivity_.IntentBuilder_ inviteJson(String inviteJson) {
            // Stored under INVITE_JSON_EXTRA, the key injectExtras_ reads in the started activity.
            return super.extra(INVITE_JSON_EXTRA, inviteJson);
        }

    }

}
