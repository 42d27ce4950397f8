/*
 * Tests the profile tab of MainActivity_. The first test saves profile details on the server,
 * bookmarks one favorite and one blocked user, opens the tab, and checks the four data lines, the
 * star images, both bookmark pages and the screen a favorite tap starts. The second test makes the
 * bookmark request fail and uses an Answers subscriber on the default EventBus to check that the
 * profile fragment handles the error response without throwing. profileTab and list return null
 * until the fragment has a view or its list has an adapter, so tests poll them with idleUntil.
 */
package br.com.torrenor.android.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.UserBookmarkEvent;
import br.com.torrenor.android.data.api.type.ActivityJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.RatingStarsJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.activity.UserDetailsActivity_;
import br.com.torrenor.android.ui.fragment.MyProfileFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my profile tab of the main screen, with its favorite and blocked users. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * The test application, used to build the main screen's intent, read expected strings and
     * grant permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestServer.reset();
    }

    @Test
    public void profileTabShowsDataStarsAndBookmarkedUsers() {
        UserDataJson me = Fixtures.newUser("Hana Melo");
        UserJson profile = me.getUser();
        profile.setAddress("Santos");
        profile.getAdditionalInformation().setOccupation("Chef");
        profile.getAdditionalInformation().setLanguages(Arrays.asList(LanguageJson.ENGLISH));
        profile.getAdditionalInformation().setActivities(Arrays.asList(ActivityJson.WINE));
        // The user the server returns after the update replaces the local one, so the signed-in
        // data matches what the backend stored.
        me.setUser(Fixtures.api(me.getAccessToken()).updateUser(profile.getId(), new UserDataJson(profile)).getUser());
        // Set after the update, so the three stars exist only on the signed-in copy.
        me.getUser().setStars(RatingStarsJson.THREE);
        Fixtures.signIn(me);
        UserJson favorite = Fixtures.newUser("Ivo Favorito").getUser();
        UserJson blocked = Fixtures.newUser("Jonas Bloqueado").getUser();
        Fixtures.api(me.getAccessToken()).favoriteUser(favorite.getId());
        Fixtures.api(me.getAccessToken()).blockUser(blocked.getId());
        // Permissions are granted before the main screen is built, so its location checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).get()).setup().get();
        main.findViewById(R.id.profile).performClick();
        // The profile fragment may be attached only after the tab click is processed, so the test
        // waits until one exists with a view.
        TestServer.idleUntil(() -> profileTab(main) != null, TestServer.TIMEOUT);
        final MyProfileFragment tab = profileTab(main);
        ViewPager pages = (ViewPager) tab.getView().findViewById(R.id.pager);
        // Both bookmark pages count only once their lists have an adapter, i.e. once the bookmarks
        // have loaded.
        TestServer.idleUntil(() -> list(tab, 0) != null && list(tab, 1) != null, TestServer.TIMEOUT);

        assertEquals(app.getString(R.string.ATEXT_USER_FROM, "Santos"), text(tab, R.id.dataLine1));
        assertEquals(profile.getGender().toString(app) + " \u00b7 Chef", text(tab, R.id.dataLine2));
        assertEquals(app.getString(R.string.ATEXT_USER_LANGUAGES, app.getString(R.string.ATEXT_LANGUAGE_ENGLISH)), text(tab, R.id.dataLine3));
        assertEquals(app.getString(R.string.ATEXT_USER_ACTIVITIES, app.getString(R.string.ATEXT_ACTIVITY_WINE)), text(tab, R.id.dataLine4));
        int[] stars = {R.id.starOne, R.id.starTwo, R.id.starThree, R.id.starFour, R.id.starFive};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = (ImageView) tab.getView().findViewById(stars[i]);
            // With three stars, indexes 0 to 2 show the rated drawable and 3 and 4 the plain one.
            assertEquals(i < 3 ? R.drawable.rated_star : R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
        }

        assertEquals(2, pages.getAdapter().getCount());
        PagerTitleStrip strip = (PagerTitleStrip) pages.findViewById(R.id.pager_title_strip);
        // A PagerTitleStrip holds previous, current and next title views, so child 1 is the
        // current page's title: the count, then the favorites label.
        assertEquals("1 " + app.getString(R.string.ATITLE_FAVORITES), ((TextView) strip.getChildAt(1)).getText().toString());
        ListView favorites = list(tab, 0).getListView();
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals(favorite.getName(), ((UserJson) favorites.getAdapter().getItem(0)).getName());
        ListView blockedUsers = list(tab, 1).getListView();
        assertEquals(1, blockedUsers.getAdapter().getCount());
        assertEquals(blocked.getName(), ((UserJson) blockedUsers.getAdapter().getItem(0)).getName());

        // Clicks favorites row 0 with a row view built from the adapter and item id 0.
        favorites.performItemClick(favorites.getAdapter().getView(0, null, favorites), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailsActivity_.class.getName(), details.getComponent().getClassName());
        // The details screen gets the user as JSON in the user extra; ids are compared after
        // parsing.
        assertEquals(favorite.getId(), UserJson.fromJson(details.getStringExtra(UserDetailsActivity_.USER_JSON_EXTRA)).getId());
    }

    @Test
    public void bookmarksThatFailToLoadAnswerTheProfileTab() {
        Fixtures.signIn(Fixtures.newUser("Lia Prado"));
        // The stored cookie is replaced so the bookmark request fails and the tab gets an error
        // response.
        new AppPrefs_(app).cookie().put("expired");
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        try {
            MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).get()).setup().get();
            main.findViewById(R.id.profile).performClick();
            TestServer.idleUntil(() -> answers.bookmarks != null, TestServer.TIMEOUT);
            // After the answer arrives, the looper keeps running about 500 ms more so any
            // exception the fragment throws while handling it is recorded.
            long settled = System.currentTimeMillis() + 500;
            TestServer.idleUntil(() -> System.currentTimeMillis() > settled, TestServer.TIMEOUT);
            assertTrue(answers.bookmarks.isError());
            // The failure list is the assertion message, so a failing run shows what the fragment
            // threw.
            assertTrue(String.valueOf(answers.failures), answers.failures.isEmpty());
        } finally {
            EventBus.getDefault().unregister(answers);
        }
    }

    /** Records the bookmark answer and what the profile tab throws while handling it. */
    public static class Answers {
        /**
         * volatile because the main-thread delivery sets it while idleUntil reads it.
         */
        volatile UserBookmarkEvent.Response bookmarks;
        final List<Throwable> failures = new ArrayList<>();

        public void onEventMainThread(UserBookmarkEvent.Response response) {
            bookmarks = response;
        }

        /**
         * EventBus posts a SubscriberExceptionEvent when a subscriber throws; only the profile
         * fragment's exceptions are kept.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            if (event.causingSubscriber instanceof MyProfileFragment) failures.add(event.throwable);
        }
    }

    private static MyProfileFragment profileTab(MainActivity_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, so callers get the tab only once its view
            // exists.
            if (fragment instanceof MyProfileFragment && fragment.getView() != null) {
                return (MyProfileFragment) fragment;
            }
        }
        return null;
    }

    private static String text(MyProfileFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /** The favorites (0) or blocked (1) page, once its list is filled. */
    private static ListFragment list(MyProfileFragment tab, int page) {
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            // The "type" argument counts from 1 (page 0 has type 1), and a null adapter means the
            // page's list is not filled yet.
            if (fragment instanceof ListFragment && fragment.getArguments().getInt("type") == page + 1
                    && ((ListFragment) fragment).getListAdapter() != null) {
                return (ListFragment) fragment;
            }
        }
        return null;
    }
}
