/*
 * Runs the app's main screen, where five bottom icons drive a ViewPager. onSelection ties each
 * icon to a page index and a title, and through invalidateOptionsMenu to the action-bar menu that
 * onCreateOptionsMenu inflates from the stored selection. The activity registers itself on the
 * EventBus in afterViews and handles summary, invite, join and favorite responses on the main
 * thread, updating badges or opening invite details or the rating popup. Results from child
 * activities, and some bus events, are passed on to page fragments that getFragmentInstance finds
 * by exact class. Each resume may request a GCM refresh and location permissions.
 */
package br.com.torrenor.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrenor.android.TorreNorApp;
import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.FavoriteInviteEvent;
import br.com.torrenor.android.data.api.event.JoinInviteEvent;
import br.com.torrenor.android.data.api.event.SingleInviteEvent;
import br.com.torrenor.android.data.api.event.SummaryEvent;
import br.com.torrenor.android.data.api.event.UpdateGcmEvent;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.NotificationActionJson;
import br.com.torrenor.android.data.api.type.SummaryJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.service.UserLocationService_;
import br.com.torrenor.android.ui.fragment.MyInvitesFragment_;
import br.com.torrenor.android.ui.fragment.NewInviteNowFragment_;
import br.com.torrenor.android.ui.fragment.SearchInvitesFragment_;
import br.com.torrenor.android.ui.widget.MainPagerAdapter;
import br.com.torrenor.android.util.DialogUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import timber.log.Timber;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Request code shared by both permission request paths, so onRequestPermissionsResult
     * recognises either of them.
     */
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 101;

    /**
     * Request codes for startForResult. INVITE_FAVORITE_ACTION and INVITE_CREATION_RESULT are also
     * used as synthetic codes when this activity calls a fragment's onActivityResult itself.
     */
    public static final int INVITE_FAVORITE_ACTION = 4;
    public static final int INVITE_NOW_PLACE = 3;
    private static final int INVITE_CREATION_RESULT = 2;
    private static final int FILTER_RESULT = 1;

    /**
     * Badge inside the messages action view. It stays null until the notifications menu has been
     * inflated, which updateMessages checks for.
     */
    TextView messagesCounter = null;
    /**
     * View id of the last chosen menu entry, 0 before the first onSelection. onCreateOptionsMenu,
     * onBackPressed and the favorite handler all branch on it.
     */
    int selection = 0;

    /**
     * Order matters: index i is the icon for pager page i. Index 0 is used for my invites and
     * index 4 for the notifications icon.
     */
    @ViewsById({R.id.my_invites, R.id.find_invite, R.id.invite_now, R.id.profile, R.id.notificationImage})
    List<ImageView> menu;

    @ViewById ViewPager pager;
    @Bean MainPagerAdapter adapter;
    @Pref AppPrefs_ prefs;
    @ViewById TextView notificationCounter;
    /**
     * Set when the activity is opened from a notification; tableId is the invite to fetch for the
     * actions that need one.
     */
    @Extra NotificationActionJson notificationAction;
    @Extra Long tableId;

    /**
     * Last summary received, kept so updateMessages can fill the messages badge once the menu
     * exists.
     */
    SummaryJson summary;
    /**
     * Set by an INVITE_TO_RATE notification so that the next single-invite response shows the
     * rating popup instead of the detail screen.
     */
    boolean fromRatingNotification = false;

    @AfterViews
    void afterViews() {

        // Registering before any request is posted lets the SingleInviteEvent responses triggered
        // below reach this activity.
        EventBus.getDefault().register(this);
        pager.setAdapter(adapter);

        // Marked true here and set back to false in onDestroy.
        prefs.appOpen().put(true);

        // An invited table id stored on the application is fetched once and then cleared, so a
        // later creation of this activity does not open it again.
        Long invitedTableId = ((TorreNorApp)getApplication()).getInvitedTableId();

        if(invitedTableId != null) {
            EventBus.getDefault().post(new SingleInviteEvent.Request(invitedTableId));
        }

        ((TorreNorApp)getApplication()).setInvitedTableId(null);

        // A notification decides the first page; without one, the first icon (my invites) is
        // selected.
        if(notificationAction != null) {
            goToNotifiedActivity();
        } else {
            onSelection(menu.get(0));
        }

        // The location service is started on every creation of this activity.
        UserLocationService_.intent(this).start();

    }

    /**
     *
     * activity opened from a notification:
     * sends the user to the screen matching the notification action
     *
     */
    protected void goToNotifiedActivity() {

        // Groups the notification actions. Participation updates land on the notifications page.
        // Time-related and business-invite alerts open the first page and fetch the invite so its
        // details open. INVITE_TO_RATE fetches the invite for the rating popup.
        switch (notificationAction) {
            case ACCEPTANCE_CREATED:
            case ACCEPTANCE_REJECTED:
            case ACCEPTANCE_CONFIRMED:
            case INVITE_CANCELED:
            case BUSINESS_INVITE_CANCELED_MIN:
            case NEARBY_INVITE:
            case NEARBY_PENDING:
            case NEARBY_REJECTED:
            case NEW_PARTICIPANT:
            case INVITE_RATED:
            case PARTICIPANT_CANCELED:
                onSelection(menu.get(4));
                break;
            case INVITE_TO_RATE:
                onSelection(menu.get(4));
                // Set before the request is posted, so the flag is already in place when the
                // response handler runs.
                fromRatingNotification = true;
                EventBus.getDefault().post(new SingleInviteEvent.Request(tableId));
                break;
            case INVITE_HAPPENS_TODAY:
            case INVITE_ABOUT_TO_HAPPEN:
            case INVITE_HAPPENS_NOW:
            case BUSINESS_INVITE_CREATED:
                onSelection(menu.get(0));
                EventBus.getDefault().post(new SingleInviteEvent.Request(tableId));
                break;
            default:
                onSelection(menu.get(0));
                // An action missing from this switch still selects the first page and then throws.
                throw new RuntimeException("Notification type not mapped: " + notificationAction);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored GCM value is empty, a refresh is requested. This check runs on every
        // resume.
        if(prefs.gcm().get().equals("")) {
            EventBus.getDefault().post(new UpdateGcmEvent.Request());
        }
        checkAndShowPermissionDialog();
    }

    @Override
    protected void onDestroy() {
        prefs.appOpen().put(false);
        super.onDestroy();
    }

    @Click({R.id.my_invites, R.id.find_invite, R.id.invite_now, R.id.profile, R.id.notifications})
    public void onSelection(View selection) {

        // Dismisses pending Crouton messages so they don't carry over to the new page.
        Crouton.cancelAllCroutons();

        this.selection = selection.getId();

        clearMenu();

        // The notifications click target is not in the icon list, so the list's fifth icon
        // (notificationImage) is tinted in its place. Every other entry tints the clicked view,
        // which must therefore be an ImageView.
        if(selection.getId() == R.id.notifications) {
            menu.get(4).setColorFilter(getResources().getColor(R.color.dark_orange));
        } else {
            ((ImageView) selection).setColorFilter(getResources().getColor(R.color.dark_orange));
        }

        // Mapping: my_invites 0, find_invite 1, invite_now 2, profile 3, notifications or
        // notificationImage 4. For example, goToNotifiedActivity passes menu.get(4), whose id is
        // notificationImage, and lands on page 4.
        switch(selection.getId()) {
            case R.id.my_invites:
                pager.setCurrentItem(0, false);
                selectMenu(R.string.ATITLE_MY_INVITES);
                break;

            case R.id.find_invite:
                pager.setCurrentItem(1, false);
                selectMenu(R.string.ATITLE_FIND_INVITE_TITLE);
                break;

            case R.id.invite_now:
                pager.setCurrentItem(2, false);
                selectMenu(R.string.ATABBAR_INVITE_NOW);
                break;

            case R.id.profile:
                pager.setCurrentItem(3, false);
                selectMenu(R.string.ATABBAR_PROFILE_TITLE);
                break;

            case R.id.notifications:
            case R.id.notificationImage:
                pager.setCurrentItem(4, false);
                selectMenu(R.string.ATITLE_NOTIFICATIONS);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        boolean handled;

        MenuInflater menuInflater = getMenuInflater();

        // Inflates the menu for the current page. invite_now shows no items but still reports the
        // menu as handled. An unmatched selection, such as the initial 0, falls back to the
        // superclass.
        switch (selection) {

            case R.id.my_invites:
                menuInflater.inflate(R.menu.invites, menu);
                handled = true;
                break;

            case R.id.find_invite:
                menuInflater.inflate(R.menu.near, menu);
                handled = true;
                break;

            case R.id.invite_now:
                handled = true;
                break;

            case R.id.profile:
                menuInflater.inflate(R.menu.my_profile, menu);
                handled = true;
                break;

            case R.id.notifications:
            case R.id.notificationImage:

                menuInflater.inflate(R.menu.messages, menu);

                // The messages item uses a custom action view, so its click has to be wired by
                // hand to open MessagesActivity.
                View messages = menu.findItem(R.id.action_messages).getActionView();

                messages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MessagesActivity_.intent(getContext()).start();
                    }

                });

                // The counter is captured each time this menu is rebuilt and is filled at once
                // from the stored summary.
                messagesCounter = (TextView) messages.findViewById(R.id.hotlist_hot);

                updateMessages();

                handled = true;

                break;

            default:
                handled = super.onCreateOptionsMenu(menu);
                break;

        }

        return handled;

    }

    /**
     * Resets all five icons to the unselected gray before one is highlighted.
     */
    private void clearMenu() {

        for (ImageView item : menu) {
            item.setColorFilter(getResources().getColor(R.color.light_gray));
        }

    }
    private void selectMenu(@StringRes int title) {

        // Forces onCreateOptionsMenu to run again so it picks up the selection stored by
        // onSelection.
        invalidateOptionsMenu();
        setTitle(title);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch(item.getItemId()) {
            case R.id.action_filter:
                // Passes the search page's current filter as JSON so the filter screen opens with
                // it.
                InviteFilterActivity_.intent(this).filterJson(getFilter()).startForResult(FILTER_RESULT);
                break;
            case R.id.action_new_invite:
                goToInviteCreation();
                break;
            case R.id.action_edit_profile:
                ProfileEditActivity_.intent(this).start();
                break;
            case R.id.action_near:
                NearMeActivity_.intent(this).start();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    public void goToInviteCreation() {

        NewInviteActivity_.intent(this).startForResult(INVITE_CREATION_RESULT);

    }

    public void goToInviteFilter() {

        InviteFilterActivity_.intent(this).filterJson(getFilter()).startForResult(FILTER_RESULT);

    }


    /**
     * Reads the filter held by the search fragment and yields null when that fragment has no
     * filter.
     */
    private String getFilter() {
        FilterJson filter = ((SearchInvitesFragment_)getFragmentInstance(SearchInvitesFragment_.class)).getFilter();
        return filter == null ? null : filter.toJson();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Non-OK results are ignored. An OK result is routed by request code to the fragment that
        // asked for it, and unmatched codes are dropped.
        if(resultCode == RESULT_OK) {

            Fragment fragment = null;

            switch(requestCode) {
                case INVITE_CREATION_RESULT:
                    // A new invite first offers a Facebook share for its inviteId, then lets the
                    // my-invites page handle the result.
                    DialogUtils.facebookSharePopup(this, data.getExtras().getLong("inviteId"), false);
                    fragment = getFragmentInstance(MyInvitesFragment_.class);
                    break;
                case INVITE_NOW_PLACE:
                    fragment = getFragmentInstance(NewInviteNowFragment_.class);
                    break;
                case FILTER_RESULT:
                    fragment = getFragmentInstance(SearchInvitesFragment_.class);
                    break;
            }

            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }

    }

    /**
     * Called when an invite is created from the invite-now page. It switches to my invites and
     * replays the result NewInviteActivity would return; the share popup's last argument is true
     * here instead of false.
     */
    public void onInviteNowCreation(Long inviteId) {

        onSelection(menu.get(0));

        Intent resultIntent = new Intent();
        resultIntent.putExtra("inviteId", inviteId);

        DialogUtils.facebookSharePopup(this, resultIntent.getExtras().getLong("inviteId"), true);

        Fragment fragment = getFragmentInstance(MyInvitesFragment_.class);

        if(fragment != null) {
            fragment.onActivityResult(INVITE_CREATION_RESULT, RESULT_OK, resultIntent);
        }


    }

    /**
     * Matches the exact runtime class, so a subclass would not be found. Null entries in the
     * manager's list are skipped, and null is returned when no match is attached.
     */
    private Fragment getFragmentInstance(Class<? extends Fragment> clazz) {

        for(Fragment fragment : getSupportFragmentManager().getFragments()) {

            if(fragment != null && clazz.equals(fragment.getClass())) {
                return fragment;
            }

        }

        return null;

    }

    @Override
    public void onBackPressed() {
        // Back first returns to the my-invites page from any other page; only from that page does
        // it leave the activity.
        if(selection != R.id.my_invites) {
            onSelection(findViewById(R.id.my_invites));
            return;
        }
        super.onBackPressed();
    }

    public void onEventMainThread(JoinInviteEvent.Response response) {
        if(response.isError()) Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
    }

    @SuppressLint("SetTextI18n")
    public void onEventMainThread(SummaryEvent.Response response) {

        // Stored before the badges are updated so that updateMessages sees the new counts.
        summary = response.getSummary().getSummary();

        // The badge shows only for positive counts: 3 unread shows "3", while 0 hides it.
        if(summary.getUnreadNotificationCount() > 0) {
            notificationCounter.setVisibility(View.VISIBLE);
            notificationCounter.setText(String.valueOf(summary.getUnreadNotificationCount()));
        } else {
            notificationCounter.setVisibility(View.GONE);
        }

        updateMessages();

    }

    public void onEventMainThread(SingleInviteEvent.Response response) {

        if(response.isError()) {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
            return;
        }

        InviteJson invite = response.getResponse();

        // The flag is consumed by the first invite that arrives, so only the one after a rating
        // notification shows the popup and later ones open the detail screen.
        if(fromRatingNotification) {
            fromRatingNotification = false;
            DialogUtils.showRatingPopup(this, UserJson.fromJson(prefs.user().get()), invite);
        } else {
            InviteDetailActivity_.intent(this).inviteJson(invite.toJson()).start();
        }

    }

    /**
     * A successful favorite change refreshes the search page only when that page is the one shown.
     */
    public void onEventMainThread(FavoriteInviteEvent.Response response) {

        if(!response.isError()) {
            if(selection == R.id.find_invite) {
                Fragment fragment = getFragmentInstance(SearchInvitesFragment_.class);
                fragment.onActivityResult(INVITE_FAVORITE_ACTION, RESULT_OK, new Intent());
            }
        } else {
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }

    }

    /**
     * A request is made only when both coarse and fine location are denied. For example, coarse
     * denied but fine granted makes the second test false, so nothing is asked.
     */
    private void checkAndShowPermissionDialog() {

        boolean shouldShowRequest = false;


        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequest = true;
        }

        if(shouldShowRequest &&
                ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequest = true;
        } else {
            shouldShowRequest = false;
        }

        if(shouldShowRequest) {

            // When the system says a rationale should be shown for fine location, the explanation
            // dialog runs first and makes the request on OK. Otherwise the request goes out
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showMessageOKCancel();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.GET_ACCOUNTS,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, PERMISSION_LOCATION_REQUEST_CODE);
            }

        }

    }

    private void showMessageOKCancel() {

        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(R.string.AMESSAGE_ASK_FOR_LOCATION)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[] {
                                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                        android.Manifest.permission.GET_ACCOUNTS,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, PERMISSION_LOCATION_REQUEST_CODE);
                    }
                })
                .positiveText(R.string.ABUTTON_OK)
                .negativeText(R.string.ABUTTON_CANCEL)
                .cancelable(true)
                .build()
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_LOCATION_REQUEST_CODE: {
                // Only the first grant result is examined. That is coarse location on the direct
                // path and fine location after the dialog, and a grant is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.i("Location permission granted!");
                }
            }
        }

    }

    /**
     * Called both from onCreateOptionsMenu and from the summary handler, so whichever of counter
     * or summary arrives later fills the badge. Until both exist, nothing changes.
     */
    void updateMessages() {

        if(messagesCounter != null && summary != null) {
            if(summary.getUnreadMessageCount() > 0) {
                messagesCounter.setVisibility(View.VISIBLE);
                messagesCounter.setText(String.valueOf(summary.getUnreadMessageCount()));
            } else {
                messagesCounter.setVisibility(View.GONE);
            }
        }

    }

}
