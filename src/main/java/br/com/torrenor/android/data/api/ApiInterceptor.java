/*
 * Adds a bearer Authorization header to outgoing Retrofit requests whenever a cookie preference is
 * stored.
 */
package br.com.torrenor.android.data.api;

import br.com.torrenor.android.data.AppPrefs_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RequestInterceptor;

@EBean
public class ApiInterceptor implements RequestInterceptor {
    private static final String AUTHORIZATION_PREFIX = "Bearer";

    @Pref
    AppPrefs_ prefs;

    @Override
    public void intercept(final RequestFacade request) {
        // The cookie is read on each request, so a changed value applies at once. For example,
        // cookie abc yields Authorization: Bearer abc.
        if(!prefs.cookie().get().equals("")) request.addHeader("Authorization", getAuthorizationValue());
    }

    private String getAuthorizationValue() {
        return AUTHORIZATION_PREFIX + " " + prefs.cookie().get();
    }
}
