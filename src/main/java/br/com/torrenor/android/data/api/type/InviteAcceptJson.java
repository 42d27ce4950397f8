package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

/**
 * Answer to joining an invite or moderating an acceptance. Callers only need the call to succeed,
 * so no field of the body is read.
 */
public class InviteAcceptJson implements Serializable {
}
