/*
 * Builds ApiInterceptor instances for injection and supplies their preferences from a context.
 */
package br.com.torrenor.android.data.api;

import android.content.Context;

import br.com.torrenor.android.data.AppPrefs_;

public final class ApiInterceptor_
    extends br.com.torrenor.android.data.api.ApiInterceptor
{

    private Context context_;

    private ApiInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call creates a new instance rather than returning a shared one.
     */
    public static br.com.torrenor.android.data.api.ApiInterceptor_ getInstance_(Context context) {
        return new br.com.torrenor.android.data.api.ApiInterceptor_(context);
    }

    private void init_() {
        prefs = new AppPrefs_(context_);
    }

    /**
     * Replaces the context and rebuilds prefs from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
