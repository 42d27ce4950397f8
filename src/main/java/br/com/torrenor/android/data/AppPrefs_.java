/*
 * Wraps the application's default SharedPreferences with one typed accessor per key for reading,
 * plus an editor that writes the same keys. Readers call a method such as cookie() and then get()
 * on the returned field, which falls back to the default given here when the key is absent.
 * Writers start from edit(), chain editor fields and finish through the EditorHelper base.
 */
package br.com.torrenor.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPrefs_
    extends SharedPreferencesHelper
{

    /**
     * Instances built from any context read the same default preferences file, so separate
     * instances see one another's saved values.
     */
    public AppPrefs_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call returns a fresh editor over the same preferences, and nothing is written until
     * that editor's changes are applied.
     */
    public AppPrefsEditor_ edit() {
        return new AppPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField cookie() {
        return stringField("cookie", "");
    }

    public StringPrefField gcm() {
        return stringField("gcm", "");
    }

    public StringPrefField user() {
        return stringField("user", "");
    }

    public BooleanPrefField facebook() {
        return booleanField("facebook", false);
    }

    public IntPrefField radius() {
        // An unset radius reads as 25000. The editor method below has no default, so only a stored
        // value changes what this returns.
        return intField("radius", 25000);
    }

    public StringPrefField location() {
        return stringField("location", "");
    }

    public StringPrefField chat() {
        return stringField("chat", "");
    }

    public BooleanPrefField appOpen() {
        return booleanField("appOpen", false);
    }

    /**
     * Key strings here must match the reader's exactly, or values written through the editor are
     * never seen by the accessors above.
     */
    public static final class AppPrefsEditor_
        extends EditorHelper<AppPrefsEditor_>
    {

        AppPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AppPrefsEditor_> cookie() {
            return stringField("cookie");
        }

        public StringPrefEditorField<AppPrefsEditor_> gcm() {
            return stringField("gcm");
        }

        public StringPrefEditorField<AppPrefsEditor_> user() {
            return stringField("user");
        }

        public BooleanPrefEditorField<AppPrefsEditor_> facebook() {
            return booleanField("facebook");
        }

        public IntPrefEditorField<AppPrefsEditor_> radius() {
            return intField("radius");
        }

        public StringPrefEditorField<AppPrefsEditor_> location() {
            return stringField("location");
        }

        public StringPrefEditorField<AppPrefsEditor_> chat() {
            return stringField("chat");
        }

        public BooleanPrefEditorField<AppPrefsEditor_> appOpen() {
            return booleanField("appOpen");
        }

    }

}
