/*
 * Loads the user's invites over the event bus and switches between a loading spinner, a pager of
 * invites, an empty background and a retry button. A request is posted on each resume and on
 * retry. The response arrives on the main thread, hides the spinner and picks which views to show.
 * The fragment subscribes once its views exist and unsubscribes on destroy.
 */
package br.com.torrenor.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.UserInvitesEvent;
import br.com.torrenor.android.ui.widget.InvitesPagerAdapter;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_invites)
public class MyInvitesFragment extends Fragment {

    @ViewById
    ImageView background;

    @ViewById
    CircularProgressBar progress;

    @ViewById
    ImageView retry;

	@ViewById
	ViewPager pager;

	@ViewById(R.id.pager_title_strip)
	PagerTitleStrip tabs;

	@AfterViews
    void afterViews() {
        retry.setColorFilter(getResources().getColor(R.color.dark_orange));
        // Views are set up again whenever the view is recreated, and the check keeps a second
        // registration from happening then.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

    @Override
    public void onResume() {
        super.onResume();

        // Posting on every resume refreshes the invites after returning from another screen; the
        // reply is handled in onEventMainThread.
        EventBus.getDefault().post(new UserInvitesEvent.Request());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(UserInvitesEvent.Response event) {
        progress.setVisibility(View.GONE);
        if (!event.isError()) {
            retry.setVisibility(View.GONE);
            if (event.hasInvites()) {
                pager.setVisibility(View.VISIBLE);
                background.setVisibility(View.GONE);

                // A new adapter is built for each successful response, holding both the user's
                // invites and the invites they took part in.
                pager.setAdapter(new InvitesPagerAdapter(getActivity(), getChildFragmentManager(), event.getUserInvites(), event.getInvitesParticipated()));
            } else {
                pager.setVisibility(View.GONE);
                background.setVisibility(View.VISIBLE);
            }
        } else {
            // On error the pager and background keep their last state; only the retry button and
            // an alert are shown.
            retry.setVisibility(View.VISIBLE);
            Crouton.makeText(getActivity(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    @Click
    void retry() {
        // The spinner shows again until the next response hides it.
        progress.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        EventBus.getDefault().post(new UserInvitesEvent.Request());
    }
}
