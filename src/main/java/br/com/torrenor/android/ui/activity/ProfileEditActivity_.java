/*
 * Starts and wires up the profile edit screen. onCreate fills prefs, registers this activity on
 * its own view-change notifier, runs the base onCreate and then sets the layout. The notification
 * that follows fills the profile fields, including name, email, image, gender, languages,
 * interests, hometown, occupation and birthday. It then attaches handlers to the logout view and
 * the five container views and calls afterViews. The options menu is inflated from profile_edit,
 * and item selection sends home to back and action_save to save. The static intent methods and
 * IntentBuilder_ launch this subclass.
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
import android.widget.EditText;
import android.widget.ImageView;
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
 * Subclass that fills prefs and binds the fields, click handlers, menu and menu items declared in
 * ProfileEditActivity. Start it through intent(...) so that this class is the one launched.
 */
public final class ProfileEditActivity_
    extends ProfileEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds this activity as its listener after init_, and that every
     * setContentView override fires.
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
        setContentView(R.layout.activity_profile_edit);
    }

    /**
     * Runs before super.onCreate, so prefs is set if the base onCreate reads it, and while
     * onViewChangedNotifier_ is current.
     */
    private void init_(Bundle savedInstanceState) {
        // A fresh AppPrefs_ is made for each activity instance, using this activity as its
        // context.
        prefs = new AppPrefs_(this);
        // Adds this activity to the current notifier, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * The layout is attached before the notification, so the lookups see it. Each call binds the
     * fields again, adds fresh listeners and reruns afterViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same notify-after-attach order, for a view built in code with params.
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
     * The builder names ProfileEditActivity_, so the started screen gets the binding, menu
     * handling and prefs set up here.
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
     * hasViews is this activity, so each lookup searches the content view just set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave their field null and get no listener.
        name = ((TextView) hasViews.findViewById(R.id.name));
        // name, email, languages, interests and birthday are cast to TextView, and hometown and
        // occupation to EditText. A view of another type under any id throws ClassCastException.
        email = ((TextView) hasViews.findViewById(R.id.email));
        userImage = ((ImageView) hasViews.findViewById(R.id.userImage));
        // gender is cast to the SegmentedGroup widget type.
        gender = ((SegmentedGroup) hasViews.findViewById(R.id.gender));
        languages = ((TextView) hasViews.findViewById(R.id.languages));
        interests = ((TextView) hasViews.findViewById(R.id.interests));
        hometown = ((EditText) hasViews.findViewById(R.id.hometown));
        occupation = ((EditText) hasViews.findViewById(R.id.occupation));
        birthday = ((TextView) hasViews.findViewById(R.id.birthday));
        {
            // The logout and container views are looked up only for their listeners and are not
            // kept in fields.
            View view = hasViews.findViewById(R.id.logout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileEditActivity_.this.logout();
                    }

                }
                );
            }
        }
        {
            // Clicks anywhere on the birthday container call birthday(), not just clicks on the
            // birthday text view.
            View view = hasViews.findViewById(R.id.container_birthday);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this reaches the outer activity, and the clicked view is
                        // dropped.
                        ProfileEditActivity_.this.birthday();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.container_languages);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileEditActivity_.this.languages();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.container_interests);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileEditActivity_.this.interests();
                    }

                }
                );
            }
        }
        {
            // The picture and password containers follow the same pattern, calling changePicture
            // and changePassword.
            View view = hasViews.findViewById(R.id.container_change_picture);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileEditActivity_.this.changePicture();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.container_change_password);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileEditActivity_.this.changePassword();
                    }

                }
                );
            }
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    /**
     * Items are inflated before super runs, so the superclass sees them. super's return value
     * decides whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * For example, tapping the up arrow (android.R.id.home) runs back() and returns true. An item
     * with any other id gets super's answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true. Any other id is left to the superclass result.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home maps to back(), not to the platform's default handling for that id.
                back();
                break;
            case R.id.action_save:
                // The save action is handled here, and super is not consulted for it.
                save();
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    /**
     * Builder for an intent to ProfileEditActivity_. The constructor used sets at most one
     * fragment field.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProfileEditActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProfileEditActivity_.class);
        }

        /**
         * The platform fragment's activity becomes the context, and the fragment is kept so that
         * it receives the result.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProfileEditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProfileEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context,
         * then a plain startActivity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself. A context that is not an Activity just
            // starts the screen, and requestCode is dropped.
            if (fragmentSupport_!= null) {
                // This support call has no options parameter, so lastOptions is dropped.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options overload needs API 16 (JELLY_BEAN). Older versions launch
                    // without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat checks the version before passing options.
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
            // Returns a starter wrapping the builder's context on every path.
            return new PostActivityStarter(context);
        }

    }

}
