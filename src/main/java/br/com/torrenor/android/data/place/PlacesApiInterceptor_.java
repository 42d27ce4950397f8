/*
 * Wraps PlacesApiInterceptor with a Context. getInstance_ makes a new instance on each call
 * instead of sharing one, and rebind swaps the context and reruns the empty init_.
 */
package br.com.torrenor.android.data.place;

import android.content.Context;

public final class PlacesApiInterceptor_
    extends PlacesApiInterceptor {

    private Context context_;

    private PlacesApiInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static PlacesApiInterceptor_ getInstance_(Context context) {
        return new PlacesApiInterceptor_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
