/*
 * Builds Google Maps URLs for a static image of a point and for opening a place, sending the
 * latter to the Maps app when it is installed.
 */
package br.com.torrenor.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import br.com.torrenor.android.data.api.type.PlaceJson;

import java.util.Locale;

public class MapUtils {
	public static String getStaticMapUrl(double lat, double lon, int width, int height) {
		String staticMap = "http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=15&size=%dx%d&sensor=false&scale=2&markers=color:red|%f,%f";
		// The image size is always 640x360 at scale 2. The pipe in the markers parameter is
		// percent-encoded as %7C. Coordinates take a point as decimal separator whatever the locale.
		return String.format(Locale.US, staticMap, lat, lon, 640, 360, lat, lon).replace("|", "%7C");
	}
	
	public static void openLocation(Context context, PlaceJson placeJson) {
		// The place name is URI-encoded and appended in parentheses after lat,lon; the coordinates
		// use Double's own string form.
		String strUrl = "http://maps.google.com/maps?q=loc:" + placeJson.getAddress().getLatitude() + "," + placeJson.getAddress().getLongitude() + " (" + Uri.encode(placeJson.getName()) + ")";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUrl));
		// With Maps present the intent targets its activity directly; otherwise any app handling
		// the http URL, such as a browser, opens it.
		if(isGoogleMapsInstalled(context))
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		context.startActivity(intent);
	}
	
	public static boolean isGoogleMapsInstalled(Context context) {
		try {
			// Throws NameNotFoundException when the package is absent, which maps to false.
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
			return true;
		} 
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
