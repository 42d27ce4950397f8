/*
 * Fills UserDetailsActivity's preferences, friends adapter and the userJson and businessInfoJson
 * extras before the base onCreate runs. After the base onCreate, it sets the layout, binds
 * fourteen views and wires list, image and text clicks, with the four data lines all opening the
 * same info popup. onCreate installs this instance's OnViewChangedNotifier while init_ registers
 * the activity, and the setContentView overrides then fire onViewChanged, which ends with
 * afterViews. The static key constants link IntentBuilder_'s userJson and businessInfoJson setters
 * to injectExtras_, which reads them back on creation and again on every setIntent. Menu items for
 * chat, mail and home map to openChat, openMail and back.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.ui.widget.FacebookFriendsAdapter_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the fields, beans, extras and click handlers declared in
 * UserDetailsActivity. Start it through intent(...) so that this class is the one launched.
 */
public final class UserDetailsActivity_
    extends UserDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by IntentBuilder_.userJson and injectExtras_; both sides must use this same key or
     * the value is never read back.
     */
    public final static String USER_JSON_EXTRA = "userJson";
    public final static String BUSINESS_INFO_JSON_EXTRA = "businessInfoJson";
    /**
     * One notifier per activity; init_ registers the activity on it while it is the installed
     * notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and the base onCreate run, then the
        // previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so prefs, adapter, userJson and businessInfoJson
        // are already set when the base onCreate and afterViews run.
        init_(savedInstanceState);
        // Views are not bound yet here; they are bound only when setContentView below fires the
        // notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.activity_user_details);
    }

    private void init_(Bundle savedInstanceState) {
        // A new AppPrefs_ is built for each activity instance, with the activity as its context.
        prefs = new AppPrefs_(this);
        // Registration goes to the currently installed notifier, onViewChangedNotifier_, because
        // onCreate swapped it in just before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // The adapter comes from FacebookFriendsAdapter_.getInstance_ with this activity as
        // context, after the extras have been read.
        adapter = FacebookFriendsAdapter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super lets onViewChanged find the new layout's views; any later call
        // rebinds everything and runs afterViews again.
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
     * Returns a new builder aimed at UserDetailsActivity_, for example
     * intent(activity).userJson(json).businessInfoJson(info).startForResult(3).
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
     * All fourteen fields are looked up before any listener is set, so every listener sees the
     * full set; a view of another type under one of these ids makes its cast throw
     * ClassCastException.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their field null and skip their listener.
        userImage = ((ImageView) hasViews.findViewById(R.id.userImage));
        starOne = ((ImageView) hasViews.findViewById(R.id.starOne));
        starTwo = ((ImageView) hasViews.findViewById(R.id.starTwo));
        starThree = ((ImageView) hasViews.findViewById(R.id.starThree));
        starFour = ((ImageView) hasViews.findViewById(R.id.starFour));
        starFive = ((ImageView) hasViews.findViewById(R.id.starFive));
        blockUser = ((ImageView) hasViews.findViewById(R.id.blockUser));
        favoriteUser = ((ImageView) hasViews.findViewById(R.id.favoriteUser));
        facebookFriends = ((TextView) hasViews.findViewById(R.id.facebookFriends));
        list = ((ListView) hasViews.findViewById(R.id.list));
        dataLine1 = ((TextView) hasViews.findViewById(R.id.dataLine1));
        dataLine2 = ((TextView) hasViews.findViewById(R.id.dataLine2));
        dataLine3 = ((TextView) hasViews.findViewById(R.id.dataLine3));
        dataLine4 = ((TextView) hasViews.findViewById(R.id.dataLine4));
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the tapped row's position is passed on; the parent, view and row id are
                    // ignored.
                    UserDetailsActivity_.this.userItemClicked(position);
                }

            });
        }
        // The block and favorite images act as buttons, each calling its own method on the
        // activity.
        if (blockUser!= null) {
            blockUser.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.blockUser();
                }

            });
        }
        if (favoriteUser!= null) {
            favoriteUser.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.favoriteUser();
                }

            });
        }
        // dataLine1 to dataLine4 each get their own listener, but all four call
        // showUserInfoPopup(), so a tap anywhere on the data lines opens the same popup.
        if (dataLine1!= null) {
            dataLine1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.showUserInfoPopup();
                }

            });
        }
        if (dataLine2!= null) {
            dataLine2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.showUserInfoPopup();
                }

            });
        }
        if (dataLine3!= null) {
            dataLine3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.showUserInfoPopup();
                }

            });
        }
        if (dataLine4!= null) {
            dataLine4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.showUserInfoPopup();
                }

            });
        }
        // Tapping the user image calls openImageViewer().
        if (userImage!= null) {
            userImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserDetailsActivity_.this.openImageViewer();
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
        // Example: an item with id action_mail runs openMail() and returns true; an id outside the
        // three cases returns the superclass result.
        switch (item.getItemId()) {
            case R.id.action_chat:
                openChat();
                break;
            case R.id.action_mail:
                openMail();
                break;
            case android.R.id.home:
                back();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    private void injectExtras_() {
        // getExtras() yields null for an intent carrying no extras, and that case skips both
        // fields.
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves its field as it was.
        if (extras_!= null) {
            if (extras_.containsKey(USER_JSON_EXTRA)) {
                // Bundle.getString returns null if the key maps to a non-String value, so the
                // field can still become null here.
                userJson = extras_.getString(USER_JSON_EXTRA);
            }
            if (extras_.containsKey(BUSINESS_INFO_JSON_EXTRA)) {
                businessInfoJson = extras_.getString(BUSINESS_INFO_JSON_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent.
        super.setIntent(newIntent);
        // Only the two extras are re-read; the views are not rebound and afterViews does not run
        // again.
        injectExtras_();
    }

    /**
     * One of the two fragment fields is set when built from a fragment, and neither when built
     * from a Context; startForResult branches on that.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The support fragment's activity serves as the builder's context, while the fragment
            // is kept so startForResult can start from it.
            super(fragment.getActivity(), UserDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment the result goes to that fragment; a context that is not an Activity
            // falls back to plain startActivity.
            if (fragmentSupport_!= null) {
                // No options bundle is passed on this path, so lastOptions does not apply to
                // support fragments.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The options overload for framework fragments needs API 16 (JELLY_BEAN);
                        // below that lastOptions is dropped.
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // With an Activity as context, the result returns to that activity;
                        // ActivityCompat handles whether the platform accepts the options bundle.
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
            // The starter wraps the builder's context, whichever branch launched the activity.
            return new PostActivityStarter(context);
        }

        public UserDetailsActivity_.IntentBuilder_ userJson(String userJson) {
            // Stores userJson under USER_JSON_EXTRA, the key injectExtras_ reads, and returns this
            // builder typed as IntentBuilder_ so calls can be chained.
            return super.extra(USER_JSON_EXTRA, userJson);
        }

        public UserDetailsActivity_.IntentBuilder_ businessInfoJson(String businessInfoJson) {
            // Puts businessInfoJson under BUSINESS_INFO_JSON_EXTRA; a null value is still stored,
            // and injectExtras_ then sets the field to null because the key is present.
            return super.extra(BUSINESS_INFO_JSON_EXTRA, businessInfoJson);
        }

    }

}
