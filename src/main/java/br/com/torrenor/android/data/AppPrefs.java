/*
 * Declares the keys, types and defaults of the app's default shared preferences. AppPrefs_ is
 * built from it, with one accessor per method.
 */
package br.com.torrenor.android.data;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface AppPrefs {
	String cookie();
	String gcm();
	String user();
	@DefaultBoolean(false)
	boolean facebook();
	@DefaultInt(25000)
	int radius();
	String location();
	String chat();
	@DefaultBoolean(false)
	boolean appOpen();
}
