/*
 * Shows one user's profile screen. It parses the user passed in as JSON, asks for the full profile
 * over the event bus, and fills the photo, stars and data lines when the answer comes back.
 * Business users need a second bus round trip for their business info before the screen is filled,
 * and their menu offers mail instead of chat. For Facebook users it also queries the Graph API for
 * mutual friends and lists them; tapping one reloads the whole screen for that friend through the
 * same request path. Block and favorite toggles change the screen at once and are rolled back if
 * the server reports an error.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.BlockUserEvent;
import br.com.torrenor.android.data.api.event.BusinessInfoEvent;
import br.com.torrenor.android.data.api.event.FavoriteUserEvent;
import br.com.torrenor.android.data.api.event.UserProfileEvent;
import br.com.torrenor.android.data.api.type.BusinessInfoJson;
import br.com.torrenor.android.data.api.type.UserJson;
import br.com.torrenor.android.ui.widget.FacebookFriendsAdapter;
import br.com.torrenor.android.util.UserUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@EActivity(R.layout.activity_user_details)
public class UserDetailsActivity extends BaseActivity {

    @Extra
    String userJson;

    /**
     * The user currently shown. It is replaced by each profile response and by a tapped friend,
     * and every click handler reads it.
     */
    UserJson user;

    @Extra
    String businessInfoJson;
    /**
     * Set only for business users, from the extra or from a BusinessInfoEvent response. While it
     * is null, the data lines and the info popup for a business user are skipped.
     */
    BusinessInfoJson businessInfo;

    @ViewById
    ImageView userImage;

    @ViewById
    ImageView starOne, starTwo, starThree, starFour, starFive;

    @ViewById
    ImageView blockUser;

    @ViewById
    ImageView favoriteUser;

    @ViewById
    TextView facebookFriends;

    @ViewById
    ListView list;

    /**
     * Holds the mutual-friend JSON objects. It is attached to the list on every reload, but it is
     * only refilled when a Graph response contains friends.
     */
    @Bean
    FacebookFriendsAdapter adapter;

    @ViewById
    TextView dataLine1, dataLine2, dataLine3, dataLine4;

    @Pref
    AppPrefs_ prefs;

    /**
     * Picks the mail menu for business users and the chat menu for others. processResponse
     * invalidates the menu so this runs again when the shown user changes.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (user.getBusinessUser())
            getMenuInflater().inflate(R.menu.mail, menu);
        else
            getMenuInflater().inflate(R.menu.chat, menu);

        return true;
    }

    @AfterViews
    void afterViews() {
        // Registers the activity for the profile and business-info responses handled by its
        // onEventMainThread methods, before any request is posted below.
        EventBus.getDefault().register(this);

        // The business info extra is optional. When it is absent the field stays null until a
        // BusinessInfoEvent response fills it.
        if (businessInfoJson != null) {
            businessInfo = BusinessInfoJson.fromJson(businessInfoJson);
        }

        updateViewsWithUser(UserJson.fromJson(userJson));
    }

    /**
     * Resets the screen for a new user and asks for their full profile. The progress dialog shown
     * here is dismissed by the profile response handler.
     */
    private void updateViewsWithUser(UserJson userJson) {
        user = userJson;

        getActionBar().setTitle(user.getName());

        facebookFriends.setVisibility(View.INVISIBLE);

        showDialog();

        // Prefers the internal id. A user known only by Facebook uid, such as a tapped mutual
        // friend, is requested by that uid instead. If neither is set, no request is posted.
        if (user.getId() != null) {
            EventBus.getDefault().post(new UserProfileEvent.Request(user.getId()));
        } else if (user.getFacebookUser() && user.getFacebookUid() != null) {
            EventBus.getDefault().post(new UserProfileEvent.Request(user.getFacebookUid()));
        }

        list.setAdapter(adapter);

    }

    /**
     * A failed profile load shows a toast and closes the screen. On success the returned user
     * replaces the one passed in.
     */
    public void onEventMainThread(UserProfileEvent.Response response) {
        dismissDialog();

        if (!response.isError()) {
            processResponse(response.getUser());
        } else {
            Toast.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void processResponse(UserJson userResponse) {
        user = userResponse;
        // The menu follows the user shown, who may have changed from the friends list.
        invalidateOptionsMenu();

        // Business users are not filled yet: fillData waits for the BusinessInfoEvent response,
        // which is requested with the id from this profile. The friends label stays hidden for
        // them.
        if (user.getBusinessUser()) {
            showDialog();
            EventBus.getDefault().post(new BusinessInfoEvent.Request(user.getId()));

            facebookFriends.setVisibility(View.INVISIBLE);
        } else {
            fillData();
        }

        // Preenche os dados do Facebook, se houver, do usuario
        if (user.getFacebookUser() && user.getFacebookUid() != null) {
            Bundle params = new Bundle();
            // Asks the Graph API only for the shared context, limited to each mutual friend's
            // name, id and picture.
            params.putString("fields", "context.fields(mutual_friends.fields(name, id, picture))");
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    String.format("/%s", user.getFacebookUid()),
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            	                            Timber.d("Get mutual friends response: " + response);
                            try {
                                // A null JSON object leaves the friends label invisible, as
                                // updateViewsWithUser set it.
                                if (response.getJSONObject() != null) {
                                    List<JSONObject> friends = new ArrayList<>();
                                    JSONObject jsonContext = response.getJSONObject().getJSONObject("context");
                                    JSONArray responseArray = null;
                                    // mutual_friends may be missing from context. In that case the
                                    // label is still shown with whatever text it already had, and
                                    // the adapter is left unchanged.
                                    if (jsonContext.has("mutual_friends"))
                                        responseArray = jsonContext.getJSONObject("mutual_friends").getJSONArray("data");

                                    facebookFriends.setVisibility(View.VISIBLE);

                                    if (responseArray != null) {
                                        // The string gets the number of friends returned in this
                                        // page and the overall total from summary. For example, 3
                                        // listed out of 12 shared friends gives the arguments 3
                                        // and 12.
                                        String friendsText = getContext().getString(R.string.ATEXT_MUTUAL_FRIENDS,
                                                responseArray.length(), jsonContext.getJSONObject("mutual_friends").getJSONObject("summary").getInt("total_count"));
                                        facebookFriends.setText(friendsText);

                                        for (int i = 0; i < responseArray.length(); i++) {
                                            friends.add(responseArray.getJSONObject(i));
                                        }

                                        adapter.setFriends(friends);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ).executeAsync();
        } else {
            facebookFriends.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Second step for business users: it stores the info and only now fills the screen. A failure
     * closes the screen, as it does for the profile.
     */
    public void onEventMainThread(BusinessInfoEvent.Response response) {
        dismissDialog();
        if (!response.isError()) {
            businessInfo = response.getResponse();
            fillData();
        } else {
            Toast.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void fillData() {
        // The placeholder is chosen from the user itself and is shown while the photo loads.
        Picasso.with(this).load(user.getPhotoUrl()).placeholder(UserJson.getPhotoUrlPlaceholder(user)).into(userImage);

        // Resets all five stars first, since the screen may still show a previous user's rating.
        starFive.setImageResource(R.drawable.star);
        starFour.setImageResource(R.drawable.star);
        starThree.setImageResource(R.drawable.star);
        starTwo.setImageResource(R.drawable.star);
        starOne.setImageResource(R.drawable.star);

        // Cases fall through, so each rating marks its own star and every lower one; THREE marks
        // stars three, two and one. A value with no case leaves all five plain.
        switch (user.getStars()) {
            case FIVE:
                starFive.setImageResource(R.drawable.rated_star);
            case FOUR:
                starFour.setImageResource(R.drawable.rated_star);
            case THREE:
                starThree.setImageResource(R.drawable.rated_star);
            case TWO:
                starTwo.setImageResource(R.drawable.rated_star);
            case ONE:
                starOne.setImageResource(R.drawable.rated_star);
                break;
        }

        // Both the block and the favorite buttons are hidden for business users.
        if (user.getBusinessUser()) {
            blockUser.setVisibility(View.GONE);

            favoriteUser.setVisibility(View.GONE);

            if (businessInfo != null) {
                UserUtils.fillBusinessData(this, user, businessInfo, dataLine1, dataLine2, dataLine3, dataLine4);
            }
        } else {
            blockUser.setImageResource((user.getBlocked() ? R.drawable.blocked_user : R.drawable.block_user));

            // Being blocked hides the favorite button, and being favorited hides the block button.
            // So at most one of the two is offered once either state is set.
            favoriteUser.setVisibility((user.getBlocked() ? View.GONE : View.VISIBLE));
            favoriteUser.setImageResource((user.getFavorited() ? R.drawable.favorited_user : R.drawable.favorite_user));

            blockUser.setVisibility((user.getFavorited() ? View.GONE : View.VISIBLE));

            UserUtils.fillData(this, user, dataLine1, dataLine2, dataLine3, dataLine4);
        }
    }

    @OptionsItem(R.id.action_chat)
    void openChat() {
        // The chat screen gets the current user serialized back to JSON, including any block or
        // favorite state changed here.
        ChatActivity_.intent(this).userJson(user.toJson()).start();
    }

    @OptionsItem(R.id.action_mail)
    void openMail() {
        // The message/rfc822 type asks for mail-capable apps. The recipient is filled only when
        // the business info has an app email; otherwise the field is left empty.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (businessInfo != null && businessInfo.getAppEmail() != null)
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{businessInfo.getAppEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, null));
    }

    @OptionsItem(android.R.id.home)
    void back() {
        finish();
    }

    /**
     * Builds a minimal Facebook-only user from the tapped friend's id and name. With no internal
     * id, updateViewsWithUser requests the profile by Facebook uid.
     */
    @ItemClick(R.id.list)
    public void userItemClicked(int position) {
        try {
            JSONObject facebookUser = adapter.getItem(position);
            UserJson userJson = new UserJson();

            userJson.setFacebookUser(true);
            userJson.setFacebookUid(facebookUser.getString("id"));
            userJson.setName(facebookUser.getString("name"));
            userJson.setBusinessUser(false);

            // Clears the previous user's business info so that mail and the info popup do not use
            // it for the new user.
            businessInfo = null;
            updateViewsWithUser(userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then flips the block state at once and posts the request. The dialog
     * callback subscribes itself to the bus to receive the answer.
     */
    @Click(R.id.blockUser)
    public void blockUser() {
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString((user.getBlocked() ? R.string.AMESSAGE_UNBLOCK_USER : R.string.AMESSAGE_BLOCK_USER), user.getName()))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Handles the first block response after onPositive registered this callback.
                    // On error it flips the state back and restores the icon and the favorite
                    // button, then unregisters so this callback receives no later responses.
                    public void onEventMainThread(BlockUserEvent.Response response) {
                        if (response.isError()) {
                            // Reverte
                            user.setBlocked(!user.getBlocked());

                            blockUser.setImageResource((user.getBlocked() ? R.drawable.blocked_user : R.drawable.block_user));

                            Crouton.makeText(UserDetailsActivity.this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();

                            favoriteUser.setVisibility(user.getBlocked() ? View.GONE : View.VISIBLE);
                        }

                        EventBus.getDefault().unregister(this);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Registering before posting means the handler above is already subscribed
                        // when the response arrives.
                        EventBus.getDefault().register(this);

                        // Atualiza o estado do bloqueio
                        user.setBlocked(!user.getBlocked());

                        // Efeito na interface
                        blockUser.setImageResource((user.getBlocked() ? R.drawable.blocked_user : R.drawable.block_user));

                        favoriteUser.setVisibility(user.getBlocked() ? View.GONE : View.VISIBLE);

                        // Sends the new state itself, not a toggle, with the user's internal id.
                        EventBus.getDefault().post(new BlockUserEvent.Request(user.getId(), user.getBlocked()));
                    }

                }).show();

    }

    @Click(R.id.favoriteUser)
    public void favoriteUser() {
        new MaterialDialog.Builder(this)
                .title(R.string.ATITLE_ATENTION)
                .content(getString((user.getFavorited() ? R.string.AMESSAGE_REMOVE_FROM_FAVORITES_WARNING : R.string.AMESSAGE_ADD_TO_FAVORITES), user.getName()))
                .positiveText(R.string.ABUTTON_YES)
                .negativeText(R.string.ABUTTON_NO)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Same pattern as blockUser: on error it restores the favorite icon and the
                    // block button's visibility, then unregisters.
                    public void onEventMainThread(FavoriteUserEvent.Response response) {
                        if (response.isError()) {
                            // Reverte
                            user.setFavorited(!user.getFavorited());

                            favoriteUser.setImageResource((user.getFavorited() ? R.drawable.favorited_user : R.drawable.favorite_user));

                            blockUser.setVisibility(user.getFavorited() ? View.GONE : View.VISIBLE);

                            Crouton.makeText(UserDetailsActivity.this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
                        }

                        EventBus.getDefault().unregister(this);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Subscribes before posting, as in blockUser, then applies the change to
                        // the screen before the server answers.
                        EventBus.getDefault().register(this);

                        // Atualiza o estado do favorito
                        user.setFavorited(!user.getFavorited());

                        // Efeito na interface
                        favoriteUser.setImageResource((user.getFavorited() ? R.drawable.favorited_user : R.drawable.favorite_user));

                        blockUser.setVisibility(user.getFavorited() ? View.GONE : View.VISIBLE);

                        EventBus.getDefault().post(new FavoriteUserEvent.Request(user.getId(), user.getFavorited()));
                    }

                }).show();
    }

    /**
     * Any of the four data lines opens the same popup. For a business user the popup appears only
     * after the business info has loaded.
     */
    @Click({R.id.dataLine1, R.id.dataLine2, R.id.dataLine3, R.id.dataLine4})
    public void showUserInfoPopup() {
        if (user.getBusinessUser()) {
            if (businessInfo != null) {
                UserUtils.showBusinessUserPopup(this, user, businessInfo);
            }
        } else {
            UserUtils.showUserPopup(this, user);
        }
    }

    @Click(R.id.userImage)
    public void openImageViewer() {
        // When there is no photo URL the tap does nothing, so the viewer is never opened for the
        // placeholder.
        if (user.getPhotoUrl() != null) {
            UserImageActivity_.intent(this).url(user.getPhotoUrl()).label(user.getName()).start();
        }
    }


}
