/*
 * Holds the name and geometry of a Places detail result and maps them onto the app's PlaceJson.
 */
package br.com.torrenor.android.data.place.type;

import br.com.torrenor.android.data.api.type.AddressJson;
import br.com.torrenor.android.data.api.type.PlaceJson;

public class Place {

	private Geometry geometry;
	private String name;

	public Place(Geometry geometry, String name) {
		this.geometry = geometry;
		this.name = name;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Copies only the name and the location's latitude and longitude into a fresh AddressJson.
	 * Geometry and its location must be non-null, or this throws NullPointerException.
	 */
	public PlaceJson toPlaceJson() {
		PlaceJson placeJson = new PlaceJson();
		placeJson.setName(name);
		placeJson.setAddress(new AddressJson());
		placeJson.getAddress().setLatitude(geometry.getLocation().getLatitude());
		placeJson.getAddress().setLongitude(geometry.getLocation().getLongitude());
		return placeJson;
	}

	public String getName() {
		return name;
	}

}
