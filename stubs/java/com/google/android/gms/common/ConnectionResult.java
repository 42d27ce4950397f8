// Stand-in for Google Play services' ConnectionResult: the (unused) reason a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
}
