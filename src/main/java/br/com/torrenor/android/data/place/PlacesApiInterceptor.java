/*
 * Adds the query and path values that every Places request needs; Retrofit runs it before each
 * request is sent.
 */
package br.com.torrenor.android.data.place;

import java.util.Locale;

import org.androidannotations.annotations.EBean;

import retrofit.RequestInterceptor;

@EBean
public class PlacesApiInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        request.addQueryParam("key", "YOUR_GOOGLE_API_KEY");
        request.addQueryParam("sensor", "false");
        // The locale is read on each request, so a change applies at once; for example pt_BR
        // becomes pt-BR.
        request.addQueryParam("language", Locale.getDefault().toString().replace("_", "-"));
        request.addPathParam("output", "json");
        request.addQueryParam("radius", "500");
    }

}
