package br.com.alnerel.dataserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs MainActivity in Robolectric, the phone here, and keeps it serving on its port
 * for the seconds of -Dsegundos (30 unless given), then prints the main screen and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciaServidor {

    @Test
    public void inicia() throws InterruptedException {
        // What the phone gives every app: its ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3e9c71d2b04f68");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        long fim = System.currentTimeMillis() + 1000L * Long.getLong("segundos", 30);
        System.out.println("Servindo por " + Long.getLong("segundos", 30) + " s na porta " + MainActivity.serverport);
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MainActivity activity = controller.get();
        System.out.println(activity.getTitle());
        System.out.println(((TextView) activity.findViewById(R.id.msg)).getText());
        controller.pause().stop().destroy();
    }
}
