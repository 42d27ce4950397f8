/*
 * Shows a map centred on the device location with an orange marker for each invite fetched around
 * it, and opens an invite's details when its info window is tapped. Once the map is ready and a
 * location permission is held, it requests invites page by page over the event bus. Each non-empty
 * response adds markers and asks for the next page, so loading stops at the first empty page or on
 * error. A filter returned from another screen clears the map and restarts paging. The marker map
 * ties each marker to its invite for the tap handler.
 */
package br.com.torrenor.android.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.event.InviteEvent;
import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.ui.activity.InviteDetailActivity_;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_near_me)
public class NearMeFragment extends LocationFragment implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Set by initMap; addMarker and onActivityResult need it set.
	 */
	private GoogleMap map;
	/**
	 * Null until a filter result arrives. It is sent with every request and exposed through
	 * getFilter.
	 */
	private FilterJson filter;
	private Map<Marker, InviteJson> markers = new HashMap<Marker, InviteJson>();
	/**
	 * The next page number to request, advanced after each send.
	 */
	private int page = 1;

    @Pref
    AppPrefs_ prefs;

	@AfterViews
    void afterViews() {
		// Registration is guarded because the delayed retry in initMap calls afterViews again.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override public void onMapReady(GoogleMap googleMap) {
                initMap(googleMap);
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initMap(GoogleMap googleMap) {
        map = googleMap;
        // Without either location permission, the map gets no location layer, no click listener
        // and no requests.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.setOnInfoWindowClickListener(this);
            // No location fix yet: try again in a few seconds
            if (getLocation() == null) new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The delayed run is skipped if the fragment is no longer attached. Otherwise
                    // it re-runs afterViews, which asks for the map again and so calls initMap
                    // again.
                    if (isAdded()) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            afterViews();
                        }
                    });
                }
            }, 3000);
            else {
                // The camera animates to the current location at zoom level 15 before invites are
                // requested.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(getLocation().getLatitude(), getLocation().getLongitude())).zoom(15).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // Each new map pages from page 1. The current page is sent and then page advances.
                // For example, the first call requests page 1 and leaves page at 2.
                page = 1;
                EventBus.getDefault().post(new InviteEvent.Request(page++, getLocation(), filter));
            }
        }
    }

    public void onEventMainThread(InviteEvent.Response event) {
        if (!event.isError()) {
            if (!event.getResponse().getInvites().isEmpty()) {
                for (InviteJson invite : event.getResponse().getInvites()) {
                    addMarker(invite);
                }
                // Each non-empty page chains the next request with the current page number. For
                // example, after page 1 is loaded this sends 2 and leaves page at 3. An empty page
                // ends the chain.
                EventBus.getDefault().post(new InviteEvent.Request(page++, getLocation(), filter));
            }
        } else Crouton.makeText(getActivity(), getString(R.string.ATEXT_CONNECTION_PROBLEM), Style.ALERT).show();
    }

	private void addMarker(InviteJson invite) {
		Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(invite.getPlace().getAddress().getLatitude(), invite.getPlace()
				.getAddress().getLongitude())).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)).snippet(invite.getPlace().getName()).title(invite.getTitle()));
		// Keyed by Marker so the info-window tap can find its invite. map.clear in
		// onActivityResult removes the markers, and this map is cleared alongside.
		markers.put(marker, invite);
	}

	public void onInfoWindowClick(Marker marker) {
		InviteJson invite = markers.get(marker);
		InviteDetailActivity_.intent(getActivity()).inviteJson(invite.toJson()).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code. A cancelled result (back from the filter) has no data and
		// changes nothing; otherwise data must carry a "filter" extra. The map and markers are
		// cleared, and paging restarts from page 1.
		if (resultCode != Activity.RESULT_OK) return;
		map.clear();
		markers.clear();
		filter = (FilterJson) data.getSerializableExtra("filter");
		page = 1;
        EventBus.getDefault().post(new InviteEvent.Request(page++, getLocation(), filter));
	}

	public FilterJson getFilter() {
		return filter;
	}
}
