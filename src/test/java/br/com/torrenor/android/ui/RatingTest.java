package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.ApiModule;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.data.api.type.RatingStarsJson;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;
import br.com.torrenor.android.ui.activity.MainActivity_;
import br.com.torrenor.android.ui.widget.NotificationAdapter;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rating the other members of an invite that happened, from its invite-to-rate notification;
 * the stars the server then gives them show on the invite detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest extends DetailScreens {

    @Test
    public void singlePopupRatesTheCreatorWhoseStarsThenShow() {
        UserDataJson creator = Fixtures.newUser("Alice Mendes");
        UserDataJson guest = Fixtures.newUser("Bruno Faria");
        InviteJson invite = happened(creator, guest);

        Fixtures.signIn(guest);
        ListView list = notifications(main(), 2);
        // The Rate row bound again for the confirmed notification, as the list recycles rows, rates nothing.
        NotificationAdapter rows = (NotificationAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(NotificationActionJson.ACCEPTANCE_CONFIRMED, rows.getItem(1).getAction());
        View recycled = rows.getView(1, rows.getView(0, null, list), list);
        Dialog shown = ShadowDialog.getLatestDialog();
        recycled.findViewById(R.id.statusAccepted).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        Dialog popup = ratingPopup(list);
        ((RatingBar) popup.findViewById(R.id.rating)).setRating(4);
        popup.findViewById(R.id.send).performClick();
        TestServer.idleUntil(() -> !popup.isShowing(), TIMEOUT);
        assertEquals(RatingStarsJson.FOUR, stars(guest, creator));
        assertFalse(EventBus.getDefault().isRegistered(shadowOf((View) popup.findViewById(R.id.send)).getOnClickListener()));

        Activity detail = detail(InviteDetailActivity_.class, guest, invite);
        assertEquals(R.drawable.rated_star, drawable(detail, R.id.starFour));
        assertEquals(R.drawable.star, drawable(detail, R.id.starFive));
    }

    @Test
    public void multiplePopupRatesEachOtherMember() {
        UserDataJson creator = Fixtures.newUser("Celia Rocha");
        UserDataJson first = Fixtures.newUser("Diego Souto");
        UserDataJson second = Fixtures.newUser("Elisa Dantas");
        happened(creator, first, second);

        Fixtures.signIn(creator);
        MainActivity_ main = main();
        ListView list = notifications(main, 1);
        // Once the empty second page is back, lays the list out on a phone's height, as its window
        // does after each answer: the three notifications all on screen, the end of the list reached.
        TestServer.idleUntil(() -> list.getFooterViewsCount() == 0, TIMEOUT);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        Dialog popup = ratingPopup(list);
        assertEquals(View.GONE, popup.findViewById(R.id.user3).getVisibility());
        assertTrue(((TextView) popup.findViewById(R.id.message1)).getText().toString().contains("Diego Souto"));
        ((RatingBar) popup.findViewById(R.id.rating1)).setRating(5);
        ((RatingBar) popup.findViewById(R.id.rating2)).setRating(2);
        popup.findViewById(R.id.send).performClick();
        TestServer.idleUntil(() -> stars(creator, second) == RatingStarsJson.TWO, TIMEOUT);
        assertEquals(RatingStarsJson.FIVE, stars(creator, first));
        // The send button's listener leaves the bus once both answers are in.
        Object send = shadowOf((View) popup.findViewById(R.id.send)).getOnClickListener();
        TestServer.idleUntil(() -> !EventBus.getDefault().isRegistered(send), TIMEOUT);

        // The list reloads from the first page once: each notification once, the rated row no
        // longer offering Rate.
        String rated = main.getString(R.string.ABUTTON_RATED);
        TestServer.idleUntil(() -> list.getChildCount() > 0 && text(row(list, 0), R.id.statusAccepted).equals(rated), TIMEOUT);
        long settled = System.currentTimeMillis() + 1000;
        TestServer.idleUntil(() -> System.currentTimeMillis() > settled, TIMEOUT);
        assertEquals(notificationsOf(creator).size(), notificationCount(list));
    }

    /** An invite of the creator that the guests joined (confirmed) and that has just happened. */
    static InviteJson happened(UserDataJson creator, UserDataJson... guests) {
        InviteJson invite = create(creator, invite("Jantar " + UUID.randomUUID(), 3000));
        for (UserDataJson guest : guests) {
            Fixtures.api(guest.getAccessToken()).acceptInvite(invite.getId());
        }
        confirmAll(creator);
        TestServer.idleUntil(() -> System.currentTimeMillis() > invite.getWhen().getTime() + 200, TIMEOUT);
        return invite;
    }

    /** Taps Rate on the newest notification of the tab (the invite-to-rate one). */
    private static Dialog ratingPopup(ListView list) {
        TestServer.idleUntil(() -> text(row(list, 0), R.id.statusAccepted).equals("Rate"), TIMEOUT);
        row(list, 0).findViewById(R.id.statusAccepted).performClick();
        popup(R.id.send);
        return ShadowDialog.getLatestDialog();
    }

    private static RatingStarsJson stars(UserDataJson viewer, UserDataJson user) {
        return Fixtures.api(viewer.getAccessToken()).getUser(user.getUser().getId(), ApiModule.CRUSHING_TABLE_API_VERSION).getUser().getStars();
    }

    private static int drawable(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
