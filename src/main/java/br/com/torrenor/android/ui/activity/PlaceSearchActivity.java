/*
 * Lets the user search places by text and hand one chosen place back to the calling screen. A
 * submitted query posts a search request on the default EventBus and swaps the list for a spinner.
 * The main-thread response handler then fills the list with predictions or shows an alert. Tapping
 * a prediction posts a second request to resolve it into full place details, and that reply is
 * returned as JSON under the "place" extra with RESULT_OK. The bus registration in afterViews must
 * happen before any response can be delivered.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.place.event.PlaceByPredictionEvent;
import br.com.torrenor.android.data.place.event.PlaceSearchEvent;
import br.com.torrenor.android.data.place.type.Prediction;
import br.com.torrenor.android.ui.widget.PlaceSearchAdapter;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_place_search)
public class PlaceSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        AdapterView.OnItemClickListener {

    @ViewById
    ListView list;

    @ViewById
    CircularProgressBar progress;

    /**
     * Runs once the injected views exist; list and progress are null before this point, so wiring
     * the click listener cannot happen earlier.
     */
    @AfterViews
    void afterViews() {

        EventBus.getDefault().register(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        list.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view is the SearchView declared for this item in the search menu resource.
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(this.getString(R.string.APLACEHOLDER_LOCATION_SEARCH));
        // Expanding the SearchView at once lets the user type without first tapping the search
        // icon.
        searchView.setIconified(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The up arrow enabled in afterViews closes the screen without calling setResult, so the
        // caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();

            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);

        // Returning false leaves the SearchView's own default submit handling in place.
        return false;
    }

    /**
     * Typing alone never searches; only a submit triggers a request.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Hiding the list while the spinner shows keeps stale results from being tapped during a new
     * search.
     */
    private void search(String query) {
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);

        EventBus.getDefault().post(
                new PlaceSearchEvent.Request(query)
        );
    }

    /**
     * EventBus delivers this on the UI thread, so views can be touched directly. The spinner is
     * hidden in both outcomes, but the list reappears only on success, so after an error it stays
     * hidden until a later search succeeds.
     */
    public void onEventMainThread(PlaceSearchEvent.Response event) {

        progress.setVisibility(View.GONE);

        if (!event.isError()) {
            list.setAdapter(
                    new PlaceSearchAdapter(this, event.getResult().getPredictions())
            );

            list.setVisibility(View.VISIBLE);
        }
        else {
            Crouton.makeText(this, this.getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes the adapter built from the last search response, whose items are
        // Prediction objects.
        Prediction place = (Prediction) list.getAdapter().getItem(position);

        // The blocking dialog stays up until the PlaceByPredictionEvent reply dismisses it.
        showDialog();

        EventBus.getDefault().post(
                new PlaceByPredictionEvent.Request(place)
        );
    }

    /**
     * On failure the dialog closes, an alert shows and the screen stays open so another prediction
     * can be picked.
     */
    public void onEventMainThread(PlaceByPredictionEvent.Response event) {
        dismissDialog();

        if (!event.isError()) {
            Intent intent = new Intent();
            intent.putExtra("place", event.getResult().getResult().toPlaceJson());

            this.setResult(RESULT_OK, intent);
            finish();
        }
        else {
            Crouton.makeText(this, this.getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
        }
    }
}
