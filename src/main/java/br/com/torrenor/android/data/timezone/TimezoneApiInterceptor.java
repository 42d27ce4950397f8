/*
 * Adds the key, a language tag from the default locale (for example en-US from en_US) and the
 * output path value to every time zone request.
 */
package br.com.torrenor.android.data.timezone;

import java.util.Locale;

import org.androidannotations.annotations.EBean;

import retrofit.RequestInterceptor;

@EBean
public class TimezoneApiInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        request.addQueryParam("key", "YOUR_GOOGLE_API_KEY");
        request.addQueryParam("language", Locale.getDefault().toString().replace("_", "-"));
        request.addPathParam("output", "json");
    }

}
