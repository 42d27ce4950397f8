/*
 * Subclass of TorreNorApp that records the running application in a static field and fills the
 * injected bean fields before the parent's onCreate runs.
 */
package br.com.torrenor.android;

import br.com.torrenor.android.data.SummaryChecker_;
import br.com.torrenor.android.data.api.ApiModule_;
import br.com.torrenor.android.data.place.PlacesApiModule_;
import br.com.torrenor.android.data.timezone.TimezoneApiModule_;
import br.com.torrenor.android.pusher.PusherListener_;

public final class TorreNorApp_ extends TorreNorApp {
	private static TorreNorApp INSTANCE_;

	public static TorreNorApp getInstance() {
		return INSTANCE_;
	}

	public static void setForTesting(TorreNorApp app) {
		INSTANCE_ = app;
	}

	@Override
	public void onCreate() {
		// Set first so that getInstance already returns this app while init_ and the parent's
		// onCreate run.
		INSTANCE_ = this;
		init_();
		super.onCreate();
	}

	private void init_() {
		api = ApiModule_.getInstance_(this);
		places = PlacesApiModule_.getInstance_(this);
		timezone = TimezoneApiModule_.getInstance_(this);
		pusher = PusherListener_.getInstance_(this);
		checker = SummaryChecker_.getInstance_(this);
	}
}
