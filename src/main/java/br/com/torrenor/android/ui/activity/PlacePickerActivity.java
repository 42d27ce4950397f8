/*
 * Lets the user pick a place near either the device's current location or a place found on another
 * screen, and returns it to the caller. The option field records which origin is chosen. search
 * builds a Location from that origin and posts a PlaceEvent request, with or without the typed
 * query, and the response fills the list. Tapping a result returns it as the "place" extra with
 * RESULT_OK. When the SEARCH_NEAR_LOCATIONS extra is true, the origin buttons are hidden and a
 * nearby search without a query starts at once from the current location.
 */
package br.com.torrenor.android.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.event.PlaceEvent;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.ui.widget.PlaceAdapter;
import br.com.torrenor.android.util.crouton.CrushingStyle;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_place_picker)
public class PlacePickerActivity extends LocationActivity implements AdapterView.OnItemClickListener {

    @ViewById
    EditText placeSearch;
    @ViewById
    ListView places;
    @ViewById
    CircularProgressBar progress;
    @ViewById
    Button anotherLocation;
    @ViewById
    Button currentLocation;
    @ViewById
    FrameLayout frameLocationType;
    /**
     * Request code for the place search screen, matched in onActivityResult.
     */
    private static final int PLACE_SEARCH_RESULT = 1;
    /**
     * Origin place chosen on the search screen; search uses it only when option is OPTION_PLACE.
     */
    private PlaceJson place;
    /**
     * -1 means no origin has been chosen yet, and search then shows a prompt instead of posting a
     * request.
     */
    private int option = -1;
    private static final int OPTION_LOCATION = 1;
    private static final int OPTION_PLACE = 2;
    /**
     * Boolean intent extra key; when it is absent or false the origin buttons stay visible.
     */
    public static final String SEARCH_NEAR_LOCATIONS = "SEARCH_NEAR_LOCATIONS";

    @AfterViews
    void afterViews() {
        EventBus.getDefault().register(this);
        placeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action with non-blank text starts a search; otherwise
                // false is returned and the default editor handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !placeSearch.getText().toString().trim().isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(placeSearch.getWindowToken(), 0);
                    search(true);
                    handled = true;
                }
                return handled;
            }

        });
        places.setOnItemClickListener(this);
        // currentLocation() runs first to set option to OPTION_LOCATION, so search(false) skips
        // the no-origin prompt.
        if (getIntent().hasExtra(SEARCH_NEAR_LOCATIONS) && getIntent().getExtras().getBoolean(SEARCH_NEAR_LOCATIONS)) {
            currentLocation();
            frameLocationType.setVisibility(View.GONE);
            currentLocation.setVisibility(View.GONE);
            anotherLocation.setVisibility(View.GONE);
            search(false);
        } else {
            frameLocationType.setVisibility(View.VISIBLE);
            currentLocation.setVisibility(View.VISIBLE);
            anotherLocation.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.search)
    void searchClick() {
        // Unlike the keyboard action, this path does not check for blank text; the trimmed query
        // is sent as it is.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(placeSearch.getWindowToken(), 0);
        search(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local place hides the field of the same name; the tapped result is returned, not
        // the origin place.
        PlaceJson place = (PlaceJson) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("place", place);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * With useQuery true the trimmed query is sent along with the location; with false only the
     * location is sent.
     */
    private void search(final boolean useQuery) {
        if (option == -1) {
            new AlertDialog.Builder(this).
                    setTitle(R.string.ATITLE_ATENTION).
                    setMessage(getString(R.string.AMESSAGE_SELECT_LOCATION)).
                    setNeutralButton(R.string.ABUTTON_OK, null).
                    show();
        } else {
            Location location;
            if (option == OPTION_LOCATION) {
                // getLocation may return null when there is no fix yet; that case is handled below
                // by waiting and retrying.
                location = getLocation();
            } else {
                // A Location built from the chosen place's coordinates; "provided" is only the
                // provider label.
                location = new Location("provided");
                location.setLatitude(place.getAddress().getLatitude());
                location.setLongitude(place.getAddress().getLongitude());
            }
            if (location == null) {
                // retry until the current location is available
                Crouton.makeText(getContext(), "Waiting for location...", CrushingStyle.LOCATION).show();
                // There is no retry limit. A new attempt runs every 2000 ms and shows the crouton
                // again each time, until the screen is left.
                places.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The retry is skipped once the activity is finishing, which ends
                                // the retry loop.
                                if (!isFinishing()) {
                                    search(useQuery);
                                }
                            }

                        });
                    }

                }, 2000l);
            } else {
                progress.setVisibility(View.VISIBLE);
                places.setVisibility(View.GONE);
                if (useQuery) {
                    EventBus.getDefault().post(new PlaceEvent.Request(placeSearch.getText().toString().trim(), location));
                } else {
                    EventBus.getDefault().post(new PlaceEvent.Request(location));
                }
            }
        }
    }

    public void onEventMainThread(PlaceEvent.Response response) {
        // The spinner is hidden in both outcomes; on error the list stays hidden and an alert is
        // shown.
        progress.setVisibility(View.GONE);
        if (!response.isError()) {
            // A new adapter is set for each response, replacing the earlier results.
            places.setAdapter(new PlaceAdapter(this, response.getResponse().getPlaces()));
            places.setVisibility(View.VISIBLE);
        } else
            Crouton.makeText(this, getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
    }

    @Click(R.id.another_location)
    public void anotherLocation() {
        // The chosen origin comes back in onActivityResult under PLACE_SEARCH_RESULT.
        PlaceSearchActivity_.intent(this).startForResult(PLACE_SEARCH_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PLACE_SEARCH_RESULT:
                    place = (PlaceJson) data.getSerializableExtra("place");
                    // Highlights the another-location button with the place's name, turns the
                    // current-location button to its off style, and sets option so later searches
                    // use this place.
                    anotherLocation.setBackgroundResource(R.drawable.place_picker_button_orange);
                    anotherLocation.setTextColor(getResources().getColor(R.color.dark_orange));
                    anotherLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_place, 0, 0, 0);
                    anotherLocation.setText(place.getName());

                    currentLocation.setBackgroundResource(R.drawable.place_picker_button_black);
                    currentLocation.setTextColor(Color.BLACK);
                    currentLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_currentlocation_off, 0, 0, 0);
                    currentLocation.setText(R.string.ATITLE_USE_CURRENT_LOCATION);

                    option = OPTION_PLACE;
                    break;
            }
        }
    }

    @Click(R.id.current_location)
    public void currentLocation() {
        // Highlights the current-location button, resets the other button to its default text, and
        // sets option so searches use the device location; afterViews also calls this for the
        // nearby-search mode.
        currentLocation.setBackgroundResource(R.drawable.place_picker_button_orange);
        currentLocation.setTextColor(getResources().getColor(R.color.dark_orange));
        currentLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_currentlocation, 0, 0, 0);
        currentLocation.setText(R.string.ATEXT_USING_CURRENT_LOCATION);

        anotherLocation.setBackgroundResource(R.drawable.place_picker_button_black);
        anotherLocation.setTextColor(Color.BLACK);
        anotherLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_place_off, 0, 0, 0);
        anotherLocation.setText(R.string.ATITLE_FIND_PLACE_IN_OTHER_LOCATION);

        option = OPTION_LOCATION;
    }

}
