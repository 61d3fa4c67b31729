package br.com.alnerel.dataserver;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/** Ids of this phone: its ANDROID_ID, and the id that a licence is made for. */
public class Id_Dispositivo {

    public static String id_disp(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 16 hex digits derived from the ANDROID_ID (Licenca reads characters 2 to 6 and 8 to 12). */
    public static String id_licenca(Context context) {
        try {
            return AeSimpleSHA1.sha1(String.valueOf(id_disp(context))).substring(0, 16);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
