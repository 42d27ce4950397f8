/*
 * Status values an invite carries in its status field.
 */
package br.com.torrenor.android.data.api.type;

public enum InviteStatus {
    OPEN,
    CANCELED,
    ALREADY_HAPPENED,
    FULL;
}
