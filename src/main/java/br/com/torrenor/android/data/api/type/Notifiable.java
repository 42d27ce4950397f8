/*
 * A member-less marker type that NotifiableJson implements.
 */
package br.com.torrenor.android.data.api.type;

public interface Notifiable {
}
