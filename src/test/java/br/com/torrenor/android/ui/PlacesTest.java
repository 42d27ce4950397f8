package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import br.com.torrenor.android.Fixtures;
import br.com.torrenor.android.R;
import br.com.torrenor.android.TestServer;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.place.type.Prediction;
import br.com.torrenor.android.ui.activity.PlacePickerActivity_;
import br.com.torrenor.android.ui.activity.PlaceSearchActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place search (Places predictions and details) and the place picker (backend places). */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends InviteScreens {

    @Test
    public void placeSearchListsPredictionsAndReturnsThePickedPlace() {
        PlaceSearchActivity_ search = open(PlaceSearchActivity_.class, PlaceSearchActivity_.intent(app).get());
        RoboMenu menu = new RoboMenu(search);
        search.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Lisboa", true);
        ListView list = (ListView) search.findViewById(R.id.list);
        TestServer.idleUntil(() -> list.getVisibility() == View.VISIBLE, TIMEOUT);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Café da Baixa, Rua Augusta, 200, Lisboa", ((Prediction) list.getAdapter().getItem(1)).getDescription());

        tap(list, 1);
        TestServer.idleUntil(search::isFinishing, TIMEOUT);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        PlaceJson place = (PlaceJson) shadowOf(search).getResultIntent().getSerializableExtra("place");
        assertEquals("Café da Baixa", place.getName());
        assertEquals(38.7110, place.getAddress().getLatitude(), 1e-6);
        assertEquals(-9.1379, place.getAddress().getLongitude(), 1e-6);
    }

    @Test
    public void placePickerSearchesNearTheDeviceOrAnotherPlaceAndReturnsThePick() {
        signedIn("Escolhe", LAT, LNG);
        PlacePickerActivity_ picker = open(PlacePickerActivity_.class, PlacePickerActivity_.intent(app).get());
        EditText query = (EditText) picker.findViewById(R.id.placeSearch);
        ListView places = (ListView) picker.findViewById(R.id.places);

        // No location source chosen yet: the search is refused.
        query.setText("café");
        picker.findViewById(R.id.search).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.AMESSAGE_SELECT_LOCATION), shadowOf(refused).getMessage().toString());
        refused.dismiss();

        picker.findViewById(R.id.current_location).performClick();
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil(() -> places.getVisibility() == View.VISIBLE, TIMEOUT);
        assertEquals("Café Paulista", name(places, 0));

        // Another location, from the place search: the same text finds the place near it first.
        picker.findViewById(R.id.another_location).performClick();
        Activity search = next(picker, PlaceSearchActivity_.class);
        PlaceJson lisbon = Fixtures.api(null).getNearPlaces(38.7107, -9.1420).getPlaces().get(0);
        shadowOf(picker).receiveResult(search.getIntent(), Activity.RESULT_OK, new Intent().putExtra("place", lisbon));
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.idleUntil(() -> places.getVisibility() == View.VISIBLE && "Café da Baixa".equals(name(places, 0)), TIMEOUT);

        tap(places, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Café da Baixa", ((PlaceJson) shadowOf(picker).getResultIntent().getSerializableExtra("place")).getName());
    }

    private static String name(ListView places, int position) {
        return ((PlaceJson) places.getAdapter().getItem(position)).getName();
    }
}
