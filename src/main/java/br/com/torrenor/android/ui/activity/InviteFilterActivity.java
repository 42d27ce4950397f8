/*
 * Edits search criteria for invites and returns them to the caller as a FilterJson under the
 * "filter" extra with RESULT_OK. An incoming filter JSON is parsed and shown in the segmented
 * groups and text views. Date, language and location choices are written into the filter as soon
 * as they are picked. The segmented group choices are read only when the filter is applied, in
 * getFilter. The filter object is created lazily by whichever step first needs it, so it can still
 * be null when returned. The offer type group is enabled only while the business creator option is
 * checked.
 */
package br.com.torrenor.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.api.type.CreatorType;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.InterestJson;
import br.com.torrenor.android.data.api.type.LanguageJson;
import br.com.torrenor.android.data.api.type.OfferType;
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
public class InviteFilterActivity extends BaseCompatActivity {

    /**
     * Request code for the place search, checked in onActivityResult.
     */
    private static final int PLACE_SEARCH_RESULT = 7;

    @ViewById
    SegmentedGroup type;
    @ViewById
    SegmentedGroup location;
    @ViewById
    SegmentedGroup interest;
    @ViewById
    SegmentedGroup quantity;
    @ViewById
    SegmentedGroup creatorSegment;
    @ViewById
    SegmentedGroup offerTypeSegment;
    @ViewById
    TextView languages;
    @ViewById
    TextView date;

    @Extra
    String filterJson;
    /**
     * Stays null until a criterion is loaded or chosen; each writer creates it on first use.
     */
    private FilterJson filter = null;

    @AfterViews
    void afterViews() {
        type.setTintColor(getResources().getColor(R.color.dark_orange));
        location.setTintColor(getResources().getColor(R.color.dark_orange));
        interest.setTintColor(getResources().getColor(R.color.dark_orange));
        quantity.setTintColor(getResources().getColor(R.color.dark_orange));
        creatorSegment.setTintColor(getResources().getColor(R.color.dark_orange));
        offerTypeSegment.setTintColor(getResources().getColor(R.color.dark_orange));

        // The offer type group starts disabled; the listener below enables it only while the
        // business option is checked, and setFilter can enable it again for a stored business
        // filter.
        setOfferTypeSegmentEnabled(false);
        creatorSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (creatorSegment.getCheckedRadioButtonId() == R.id.business) {
                    setOfferTypeSegmentEnabled(true);
                } else {
                    setOfferTypeSegmentEnabled(false);
                }
            }
        });

        if (filterJson != null) {
            this.filter = FilterJson.fromJson(filterJson);
            setFilter(this.filter);
        }
    }

    /**
     * Disabling the group alone does not disable its radio buttons, so each child is toggled too.
     * The tint switches to gray to show the disabled state.
     */
    private void setOfferTypeSegmentEnabled(boolean isEnabled) {
        offerTypeSegment.setEnabled(isEnabled);

        offerTypeSegment.setTintColor(isEnabled ? getResources().getColor(R.color.dark_orange) : getResources().getColor(R.color.light_gray));

        for (int i = 0; i < offerTypeSegment.getChildCount(); ++i) {
            offerTypeSegment.getChildAt(i).setEnabled(isEnabled);
        }
    }

    /**
     * Only non-null fields are shown. Enum values are mapped back to radio buttons through their
     * getId(). Spot quantities 1 to 3 check a button; any other value leaves the group unchecked.
     */
    private void setFilter(FilterJson filter) {
        if (filter.getInterest() != null) {
            interest.check(filter.getInterest().getId());
        }
        if (filter.getLanguage() != null) {
            languages.setText(LanguageJson.toString(this, Arrays.asList(filter.getLanguage())));
        }
        if (filter.getLookingFor() != null) {
            interest.check(filter.getLookingFor().getId());
        }
        if (filter.getSpotQuantity() != null) {
            switch (filter.getSpotQuantity()) {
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
        if (filter.getType() != null) {
            type.check(filter.getType().getId());
        }
        if (filter.getCreatorType() != null) {
            if (filter.getCreatorType() == CreatorType.BUSINESS) {
                creatorSegment.check(R.id.business);
                setOfferTypeSegmentEnabled(true);
                if (filter.getOfferType() != null) {
                    offerTypeSegment.check(filter.getOfferType().getId());
                }
            } else {
                creatorSegment.check(R.id.users);
                setOfferTypeSegmentEnabled(false);
            }
        }
        // The stored date is shown in the device's default time zone, the same zone pickDate uses.
        if (filter.getWhen() != null) {
            date.setText(DateUtils.formatShortDate(this,
                    filter.getWhen(),
                    TimeZone.getDefault().getID()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The done menu item takes the same path as the apply button.
        if (item.getItemId() == R.id.action_accept) {
            applyFilterClicked();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Click(R.id.allfilter)
    void applyFilterClicked() {
        Intent intent = new Intent();

        intent.putExtra("filter", getFilter());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only reads groups whose checked button maps to a known value, so an empty group leaves any
     * value already in filter untouched. The offer type is read only while its group is enabled,
     * that is, while business is checked. This returns null when nothing was ever chosen.
     */
    private FilterJson getFilter() {
        if (getQuantity() != null) {
            if (filter == null) {
                filter = new FilterJson();
            }

            filter.setSpotQuantity(getQuantity());
        }

        if (TypeJson.getById(type.getCheckedRadioButtonId()) != null) {
            if (filter == null) {
                filter = new FilterJson();
            }

            filter.setType(TypeJson.getById(type.getCheckedRadioButtonId()));
        }

        if (InterestJson.getById(interest.getCheckedRadioButtonId()) != null) {
            if (filter == null) {
                filter = new FilterJson();
            }

            filter.setInterest(InterestJson.getById(interest.getCheckedRadioButtonId()));
        }

        if (CreatorType.getById(creatorSegment.getCheckedRadioButtonId()) != null) {
            if (filter == null) {
                filter = new FilterJson();
            }
            filter.setCreatorType(CreatorType.getById(creatorSegment.getCheckedRadioButtonId()));

            if (offerTypeSegment.isEnabled() && OfferType.getById(offerTypeSegment.getCheckedRadioButtonId()) != null) {
                if (filter == null) {
                    filter = new FilterJson();
                }

                filter.setOfferType(OfferType.getById(offerTypeSegment.getCheckedRadioButtonId()));
            }

        }
        return filter;
    }

    @Click(R.id.chooseDate)
    public void pickDate() {
        // On OK, the picked date is stored in the filter right away and shown in the default time
        // zone; on cancel, nothing changes.
        new MaterialDialog.Builder(this).customView(R.layout.dialog_time_date_picker, true).positiveText(R.string.ABUTTON_OK).negativeText(R.string.ABUTTON_CANCEL)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Date selected = DialogUtils.extractDate(dialog.getCustomView());
                        if (filter == null) {
                            filter = new FilterJson();
                        }

                        filter.setWhen(selected);
                        date.setText(DateUtils.formatShortDate(getContext(), selected, TimeZone.getDefault().getID()));
                    }
                }).show();
    }

    @Click(R.id.chooseLanguage)
    public void pickLanguages() {
        // Only one language is kept: the tapped list index is mapped through
        // LanguageJson.getByIndex, then wrapped in a one-item list to reuse the list formatter.
        new MaterialDialog.Builder(this).title(R.string.APLACEHOLDER_CREATE_INVITE_LANGUAGE).positiveText(R.string.ABUTTON_OK).negativeText(R.string.ABUTTON_CANCEL)
                .items(LanguageJson.listStringValues(this)).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (filter == null) {
                            filter = new FilterJson();
                        }

                        filter.setLanguage(LanguageJson.getByIndex(which));

                        // update the text
                        languages.setText(LanguageJson.toString(getContext(), Arrays.asList(filter.getLanguage())));
                    }
                }).show();
    }

    /**
     * Drops the whole filter and resets the groups and texts on screen; the caller only sees the
     * change if the filter is applied afterwards.
     */
    @Click(R.id.clear)
    public void clearFilter() {
        filter = null;

        type.check(0);
        location.check(0);
        interest.check(0);
        quantity.check(0);
        creatorSegment.check(0);
        offerTypeSegment.check(0);

        offerTypeSegment.setEnabled(false);

        date.setText("");
        languages.setText("");
    }

    /**
     * Maps the checked button to 1, 2 or 3, and to null when none of those buttons is checked,
     * which getFilter treats as "no quantity".
     */
    public Integer getQuantity() {
        int radioButtonId = quantity.getCheckedRadioButtonId();

        Integer ret;
        switch (radioButtonId) {
            case R.id.one:
                ret = 1;
                break;
            case R.id.two:
                ret = 2;
                break;
            case R.id.three:
                ret = 3;
                break;
            default:
                ret = null;
                break;
        }

        return ret;
    }

    @Click(R.id.nearby)
    public void pickLocation() {
        // The result comes back in onActivityResult under PLACE_SEARCH_RESULT.
        PlaceSearchActivity_.intent(this).startForResult(PLACE_SEARCH_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked place adds only its coordinates to the filter. Any other result unchecks the
        // location group, so it does not show a choice with no coordinates behind it.
        if (resultCode == RESULT_OK && requestCode == PLACE_SEARCH_RESULT){
            PlaceJson place = (PlaceJson)data.getSerializableExtra("place");

            if (filter == null) {
                filter = new FilterJson();
            }

            filter.setLatitude(place.getAddress().getLatitude());
            filter.setLongitude(place.getAddress().getLongitude());
        } else {
            location.check(0);
        }
    }

}
