/*
 * Four price levels, declared from cheapest to most expensive.
 */
package br.com.torrenor.android.data.api.type;

public enum PriceJson {
    CHEAP, MEDIUM, EXPENSIVE, VERY_EXPENSIVE
}
