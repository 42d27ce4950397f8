/*
 * Holds one custom permission name as a string constant.
 */
package br.com.torrenor.android;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.torrenor.android.permission.C2D_MESSAGE";
  }
}
