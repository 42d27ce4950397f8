/*
 * Completes MessagesActivity at run time. onCreate builds prefs, reads the messageId extra and
 * obtains the message adapter. Setting the layout then triggers onViewChanged, which binds the
 * list, the progress bar and the retry icon, wires retry, and runs afterViews. IntentBuilder_
 * launches this subclass and writes messageId under the key that injectExtras_ reads. The
 * per-instance notifier ties the listener registration in init_ to the setContentView overrides.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.ui.widget.MessageAdapter_;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills the fields, beans, extras and click handlers declared in MessagesActivity.
 * Start it through intent(...) so that this class is the one launched.
 */
public final class MessagesActivity_
    extends MessagesActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by injectExtras_ and the builder's messageId setter. The stored value is cast back to
     * Long.
     */
    public final static String MESSAGE_ID_EXTRA = "messageId";
    /**
     * Receives the listener registered in init_. The setContentView overloads notify it, so
     * onViewChanged runs after each layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed while init_ and the base onCreate run, then the
        // previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so prefs, messageId and adapter are assigned by the
        // time superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, which binds the views and calls
        // afterViews.
        setContentView(R.layout.activity_messages);
    }

    /**
     * Extras are injected before the adapter is obtained, so messageId is already set when
     * MessageAdapter_.getInstance_ runs.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new AppPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        adapter = MessageAdapter_.getInstance_(this);
    }

    /**
     * Each overload sets the content first so the lookups in onViewChanged find the new views. A
     * second call rebinds the fields and runs afterViews again.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their field null and skip their listener.
        list = ((ListView) hasViews.findViewById(R.id.list));
        progress = ((CircularProgressBar) hasViews.findViewById(R.id.progress));
        // retry is bound before its listener is attached. A click calls the retry method on this
        // activity.
        retry = ((ImageView) hasViews.findViewById(R.id.retry));
        if (retry!= null) {
            retry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessagesActivity_.this.retry();
                }

            });
        }
        // Called last, once every field and listener is in place.
        afterViews();
    }

    /**
     * Runs from init_ and again from setIntent, each time against the intent current at that
     * moment.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves its field as it was.
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_ID_EXTRA)) {
                // A non-Long value under this key throws ClassCastException here. A stored null
                // gives a null messageId.
                messageId = ((Long) extras_.getSerializable(MESSAGE_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MessagesActivity_.IntentBuilder_>
    {

        /**
         * Only the constructor that was used sets one of these. startForResult tries the support
         * fragment, then the platform fragment, then the context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MessagesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MessagesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MessagesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Example: from an Activity context, startForResult(3) calls
         * ActivityCompat.startActivityForResult, so that activity receives the result for request
         * code 3.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From a fragment the result goes to that fragment; a context that is not an Activity
            // falls back to plain startActivity.
            if (fragmentSupport_!= null) {
                // The support fragment overload takes no options, so lastOptions is not passed
                // here.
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
            return new PostActivityStarter(context);
        }

        /**
         * Returns this builder so the call chains with start or startForResult.
         */
        public MessagesActivity_.IntentBuilder_ messageId(Long messageId) {
            return super.extra(MESSAGE_ID_EXTRA, messageId);
        }

    }

}
