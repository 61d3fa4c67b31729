/*
 * Keeps single string or int values in SharedPreferences, each in its own private preferences file
 * named after the key and stored under that same key. Reads return null or the given default when
 * the key is absent or reading throws. Writes use apply, which saves in the background while later
 * reads already see the new value.
 */
package br.com.alnerel.dataserver;

import android.content.Context;
import android.content.SharedPreferences;

public class Registro {
    private final Context context;
    /**
     * Reassigned on every call, so it refers to the file of the last key used.
     */
    private SharedPreferences preferences;

    public Registro(Context context) {
        this.context = context;
    }
    public String lerRegistro(String NomeChaveRegistro) {
        String value;
        try {
            preferences = context.getSharedPreferences(NomeChaveRegistro, Context.MODE_PRIVATE);
            value = preferences.getString(NomeChaveRegistro, null);
        } catch (Exception erro) {
            value = null;
        }
        return value;
    }
    public int lerRegistro(String NomeChaveRegistro, int defaultValue) {
        int value = defaultValue;
        try {
            preferences = context.getSharedPreferences(NomeChaveRegistro, Context.MODE_PRIVATE);
            value = preferences.getInt(NomeChaveRegistro, defaultValue);
        } catch (Exception erro) {
            value = defaultValue;
        }
        return value;
    }
    public void salvaRegistro(String NomeChaveRegistro, String value) {
        preferences = context.getSharedPreferences(NomeChaveRegistro, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NomeChaveRegistro, value);
        editor.apply();
    }
    public void salvaRegistro(String NomeChaveRegistro, int value) {
        preferences = context.getSharedPreferences(NomeChaveRegistro, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(NomeChaveRegistro, value);
        editor.apply();
    }
}
