/*
 * Checks one runtime permission for a given context and, when it is denied, shows a toast and asks
 * the system for it. checkPermissao sets permissao_concedida right away: true on Android versions
 * where the request code needs no runtime grant, true when the permission is already held, and
 * false while a request is pending. onRequestPermissionsResult, when called, updates the flag from
 * the grant result. Callers read the flag through permissaConcedida and the last message through
 * mensagem().
 */
package br.com.alnerel.dataserver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class VerificaPermissao extends AppCompatActivity {
    private final Context context;
    /**
     * These codes serve both as request codes for requestPermissions and as selectors for the
     * message text; other codes skip the version shortcut and show no message.
     */
    private final static int PERMISSION_EXTERNAL_STORAGE_CODE = 101;
    private final static int BLUETOOTH_PERMISSION_CODE = 102;

    private boolean permissao_concedida = true;
    private String mens_retorno = "";

    public VerificaPermissao(Context context) {
        this.context = context;
    }

    public boolean permissaConcedida() {
        return permissao_concedida;
    }

    public String mensagem() {
        return mens_retorno;
    }

    public void checkPermissao(String permissao, int requestCode) {
        // Reset on each call, so an earlier grant never carries over.
        permissao_concedida = false;
        // External storage needs no runtime grant below Android 6 (M), and Bluetooth permissions
        // need none below Android 12 (S), so these cases count as granted without asking.
        if (requestCode == PERMISSION_EXTERNAL_STORAGE_CODE && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            permissao_concedida = true;
        else if (requestCode == BLUETOOTH_PERMISSION_CODE && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            permissao_concedida = true;

        if (!permissao_concedida) {
            if (ContextCompat.checkSelfPermission(context, permissao) == PackageManager.PERMISSION_DENIED) {
                mensagem(requestCode, true);
                // context must be an Activity for this cast to work. The answer comes later, so
                // the flag stays false when this call returns.
                ActivityCompat.requestPermissions((Activity) context, new String[]{permissao}, requestCode);
            } else
                permissao_concedida = true;
        }
    }

    /**
     * true selects the "please grant" text and false the "denied" text; either one is stored for
     * mensagem() and shown as a toast.
     */
    private void mensagem(int requestCode, boolean permissao) {
        if (requestCode == PERMISSION_EXTERNAL_STORAGE_CODE) {
            if (permissao)
                mens_retorno = context.getString(R.string.concedapermissao);
            else
                mens_retorno = context.getString(R.string.negadapermissao);

            messageboxOk(mens_retorno);
        }

        else if (requestCode == BLUETOOTH_PERMISSION_CODE) {
            if (permissao)
                mens_retorno = context.getString(R.string.concedapermissaobluetooth);
            else
                mens_retorno = context.getString(R.string.negadapermissaobluetooth);

            messageboxOk(mens_retorno);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because checkPermissao asks for a single permission; an
        // empty array, as after an interrupted request, counts as denied.
        permissao_concedida = grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED;
        // A denial shows the denied text; a grant shows no message.
        if (!permissao_concedida)
            mensagem(requestCode, permissao_concedida);
    }

    private void messageboxOk(String mens) {
        Toast.makeText(context, mens, Toast.LENGTH_SHORT).show();
    }

}
