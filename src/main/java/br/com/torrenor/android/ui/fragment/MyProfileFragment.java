/*
 * Shows the profile of the user stored as JSON in preferences, along with a pager of favorite and
 * blocked users fetched over the event bus. setUpData fills the photo, the star rating and four
 * text lines on first view and again on each resume, so changes saved to preferences appear. Each
 * resume also posts a bookmark request, and its response replaces the pager's adapter.
 */
package br.com.torrenor.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.UserBookmarkEvent;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.widget.UserListAdapter;
import br.com.torrenor.android.util.UserUtils;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_my_profile)
public class MyProfileFragment extends Fragment {

	@ViewById
	ImageView userImage;

	@ViewById
	TextView dataLine1;

	@ViewById
	TextView dataLine2;

	@ViewById
	TextView dataLine3;

	@ViewById
	TextView dataLine4;

	@ViewById
	ViewPager pager;

	@ViewsById({ R.id.starOne, R.id.starTwo, R.id.starThree, R.id.starFour, R.id.starFive })
	List<ImageView> stars;

	/**
	 * Holds the current user as JSON; setUpData and the popup both read it afresh each time they
	 * run.
	 */
	@Pref
	AppPrefs_ prefs;

	@AfterViews
	void afterViews() {
		setUpData();
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

    @Override
    public void onResume() {
        super.onResume();
        setUpData();
        EventBus.getDefault().post(new UserBookmarkEvent.Request());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

	private void setUpData() {
		// When this yields null, the views keep whatever they showed before.
		UserJson user = UserJson.fromJson(prefs.user().get());
		if (user != null) {
			// Stars a higher earlier rating filled are emptied first.
			for (ImageView star : stars) {
				star.setImageResource(R.drawable.star);
			}
			// A null rating leaves all five stars empty.
			if (user.getStars() != null) {
                // Cases fall through so every star up to the rating is filled
                switch (user.getStars()) {
                    case FIVE:
                        // The indices assume all five star views were found, in order from one to
                        // five.
                        stars.get(4).setImageResource(R.drawable.rated_star);
                    // A FOUR rating starts here and falls through to fill indices 3, 2, 1 and 0,
                    // leaving index 4 empty.
                    case FOUR:
                        stars.get(3).setImageResource(R.drawable.rated_star);
                    case THREE:
                        stars.get(2).setImageResource(R.drawable.rated_star);
                    case TWO:
                        stars.get(1).setImageResource(R.drawable.rated_star);
                        stars.get(0).setImageResource(R.drawable.rated_star);
                        break;
                    // ONE comes after TWO's break, so it needs its own fill of index 0.
                    case ONE:
                        stars.get(0).setImageResource(R.drawable.rated_star);
                        break;
                }
            }
			// The photo is center-cropped to a square of the invite-card image size, with a
			// placeholder shown until it loads.
			Picasso.with(getActivity()).load(user.getPhotoUrl()).placeholder(R.drawable.settings_pic_placeholder)
					.resizeDimen(R.dimen.image_size_invite_card, R.dimen.image_size_invite_card).centerCrop().into(userImage);
			UserUtils.fillData(getActivity(), user, dataLine1, dataLine2, dataLine3, dataLine4);
		}
	}

	@Click({ R.id.dataLine1, R.id.dataLine2, R.id.dataLine3, R.id.dataLine4 })
	public void showUserInfoPopup() {
		// Reads the user from preferences again rather than from the views, so the popup reflects
		// what is stored now.
		UserUtils.showUserPopup(getActivity(), UserJson.fromJson(prefs.user().get()));
	}

    public void onEventMainThread(UserBookmarkEvent.Response event) {
        // An error response holds neither list and leaves the pager as it is. Each other response
        // replaces the pager's adapter.
        if (!event.isError())
            pager.setAdapter(new UserListAdapter(getActivity(), getChildFragmentManager(), event.getFavoriteUsers().getUsers(), event.getBlockedUsers().getUsers()));
    }
}
