/*
 * Wraps TimezoneApiInterceptor with a Context. Each getInstance_ call returns a new instance, and
 * rebind replaces the context and reruns the empty init_.
 */
package br.com.torrenor.android.data.timezone;

import android.content.Context;

public final class TimezoneApiInterceptor_
    extends TimezoneApiInterceptor {

    private Context context_;

    private TimezoneApiInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static TimezoneApiInterceptor_ getInstance_(Context context) {
        return new TimezoneApiInterceptor_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
