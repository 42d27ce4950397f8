/*
 * Lets the user build a search filter from segmented groups for type, interest and spot quantity,
 * dialogs for date and language, and a place search for coordinates. The FilterJson starts from
 * the filterJson extra when one is given; otherwise it is created by whichever input first sets a
 * value. The pickers write into it at once, while the segmented groups are copied in only when
 * accept is pressed. The result goes back as the "filter" extra with RESULT_OK.
 */
package br.com.torrenor.android.ui.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.PlaceJson;
import br.com.torrenor.android.data.api.type.TypeJson;
import br.com.torrenor.android.util.DateUtils;
import br.com.torrenor.android.util.DialogUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invite_filter)
@OptionsMenu(R.menu.done)
public class MapFilterActivity extends BaseActivity {

    /**
     * Request code for the place search, matched in onActivityResult.
     */
    private static final int PLACE_SEARCH_RESULT = 7;

    @ViewById TextView date;
    @ViewById TextView languages;
    @ViewById SegmentedGroup type;
    @ViewById SegmentedGroup location;
    @ViewById SegmentedGroup interest;
    @ViewById SegmentedGroup quantity;
    @Extra String filterJson;

    /**
     * Null until an input sets a value or an initial filter arrives; clearFilter resets it to
     * null.
     */
    private FilterJson filter = null;

    @AfterViews
    void afterViews() {

        type.setTintColor(getResources().getColor(R.color.dark_orange));
        location.setTintColor(getResources().getColor(R.color.dark_orange));
        interest.setTintColor(getResources().getColor(R.color.dark_orange));
        quantity.setTintColor(getResources().getColor(R.color.dark_orange));

        // Hides the where section of the layout.
        findViewById(R.id.where).setVisibility(View.GONE);

        if(filterJson != null) {
            filter = FilterJson.fromJson(filterJson);
            setFilter(filter);
        }

    }

    /**
     * Fills the controls from a filter. Segmented buttons are checked by the id stored in each
     * JSON value, so those view ids double as value ids.
     */
    private void setFilter(FilterJson filter) {

        if(filter.getInterest() != null) {
            interest.check(filter.getInterest().getId());
        }

        if(filter.getLanguage() != null) {
            languages.setText(LanguageJson.toString(this, Arrays.asList(filter.getLanguage())));
        }

        // Interest and lookingFor both check the same group, so when both are present lookingFor
        // wins.
        if(filter.getLookingFor() != null) {
            interest.check(filter.getLookingFor().getId());
        }

        if(filter.getSpotQuantity() != null) {
            // Only quantities 1 to 3 have buttons; any other value leaves the group as it was.
            switch(filter.getSpotQuantity()) {
                case 1:
                    quantity.check(R.id.one);
                    break;
                case 2:
                    quantity.check(R.id.two);
                    break;
                case 3:
                    quantity.check(R.id.three);
                    break;
            }
        }

        if(filter.getType() != null) {
            type.check(filter.getType().getId());
        }

        if(filter.getWhen() != null) {
            date.setText(DateUtils.formatShortDate(this, filter.getWhen(), TimeZone.getDefault().getID()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if(item.getItemId() == R.id.action_accept) {
            Intent intent = new Intent();
            // The extra may be null when nothing has been chosen.
            intent.putExtra("filter", getFilter());
            setResult(RESULT_OK, intent);
            finish();
            handled = true;
        }

        if(handled) {
            return handled;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Copies checked segmented values into the filter. A group with nothing checked leaves the
     * filter's existing value in place; for example, a loaded type survives if no type button is
     * checked.
     */
    private FilterJson getFilter() {

        if(getQuantity() != null) {
            if(filter == null) filter = new FilterJson();
            filter.setSpotQuantity(getQuantity());
        }

        if(TypeJson.getById(type.getCheckedRadioButtonId()) != null) {
            if(filter == null) filter = new FilterJson();
            filter.setType(TypeJson.getById(type.getCheckedRadioButtonId()));
        }

        if(InterestJson.getById(interest.getCheckedRadioButtonId()) != null) {
            if(filter == null) filter = new FilterJson();
            filter.setInterest(InterestJson.getById(interest.getCheckedRadioButtonId()));
        }

        return filter;

    }

    @Click(R.id.when)
    public void pickDate() {

        new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_time_date_picker, true)
                .positiveText(R.string.ABUTTON_OK)
                .negativeText(R.string.ABUTTON_CANCEL)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {

                        // The date is read from the custom picker view and shown in the device's
                        // default time zone.
                        Date selected = DialogUtils.extractDate(dialog.getCustomView());

                        if(filter == null) filter = new FilterJson();
                        filter.setWhen(selected);
                        date.setText(DateUtils.formatShortDate(getContext(), selected, TimeZone.getDefault().getID()));

                    }
                })
                .show();

    }


    @Click(R.id.languages)
    public void pickLanguages() {

        new MaterialDialog.Builder(this)
                .title(R.string.APLACEHOLDER_CREATE_INVITE_LANGUAGE)
                .items(LanguageJson.listStringValues(this))
                .positiveText(R.string.ABUTTON_OK)
                .negativeText(R.string.ABUTTON_CANCEL)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        if(filter == null) filter = new FilterJson();
                        // The list allows a single choice. Its index maps to one language, which
                        // is wrapped in a list only for display.
                        filter.setLanguage(LanguageJson.getByIndex(which));
                        languages.setText(LanguageJson.toString(getContext(), Arrays.asList(filter.getLanguage())));

                    } }).show();

    }



    @Click(R.id.clear_filter)
    public void clearFilter() {

        // Dropping the filter means the next input starts a new FilterJson.
        filter = null;

        type.check(0);
        location.check(0);
        interest.check(0);
        quantity.check(0);

        date.setText("");
        languages.setText("");

    }


    /**
     * Maps the checked quantity button to 1, 2 or 3, and returns null when none of them is
     * checked.
     */
    public Integer getQuantity() {

        int checkedId = quantity.getCheckedRadioButtonId();

        Integer result = null;

        switch(checkedId) {
            case R.id.one:
                result = 1;
                break;
            case R.id.two:
                result = 2;
                break;
            case R.id.three:
                result = 3;
                break;
        }

        return result;

    }


    @Click(R.id.place)
    public void pickLocation() {

        PlaceSearchActivity_.intent(this).startForResult(PLACE_SEARCH_RESULT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful place search sets coordinates. Any other result, including cancel,
        // resets the location group.
        if(resultCode == RESULT_OK && requestCode == PLACE_SEARCH_RESULT) {

            PlaceJson place = (PlaceJson) data.getSerializableExtra("place");
            if(filter == null) filter = new FilterJson();
            filter.setLatitude(place.getAddress().getLatitude());
            filter.setLongitude(place.getAddress().getLongitude());

        } else {
            location.check(0);
        }

    }

}
