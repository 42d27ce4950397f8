/*
 * Converts offer kinds to and from the ids of their option views, which lets a selected view be
 * stored as a constant and shown again later.
 */
package br.com.torrenor.android.data.api.type;

import android.support.annotation.IdRes;

import br.com.torrenor.android.R;

public enum OfferType {
    DISCOUNT, OFFER, MENU;

    /**
     * Every constant has a case, so the 0 fallback is not reached by the current constants.
     */
    public int getId() {
        switch (this) {
            case DISCOUNT:
                return R.id.discount;
            case OFFER:
                return R.id.offer;
            case MENU:
                return R.id.menuOffer;
            default:
                return 0;
        }
    }

    /**
     * Uses an if-chain rather than a switch. Any id other than the three offer views returns null,
     * so callers must handle that case.
     */
    public static OfferType getById(@IdRes int id) {
        if (id == R.id.discount) {
            return DISCOUNT;
        } else if (id == R.id.offer) {
            return OFFER;
        } else if (id == R.id.menuOffer) {
            return MENU;
        } else {
            return null;
        }
    }
}
