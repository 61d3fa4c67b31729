/*
 * Shows either the app help text or an about text, chosen by the int extra "origem" of the
 * starting intent. A value of 0, or no value, gives help. Any other value gives the about text
 * with the app version, the license expiry when MainActivity.seLicenciado is set, and the device
 * limit.
 */
package br.com.alnerel.dataserver;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class ShowAjuda extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajuda);

        // When there are no extras, or the key is missing, the value stays 0 and the help view is
        // shown.
        int origem = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            origem = extras.getInt("origem");

        TextView textViewAjuda = findViewById(R.id.textAjuda);

        if (origem == 0) {
            setTitle(getString(R.string.action_ajuda));
            textViewAjuda.setText(getString(R.string.texto_ajuda_app));
            textViewAjuda.setTextColor(Color.parseColor("#006400"));
        }
        else{
            String texto = String.format(getString(R.string.texto_sobre_app), VersaoApp.versionName(this), "www.app.example", "contato@app.example");

            if (MainActivity.seLicenciado) {
                String data_venc = Constantes.Data_Vencimento_Licenca.toLocaleString();
                // ":00:00" becomes "h", so a whole-hour expiry reads, for example, as 14h.
                texto += "\r\n\n " + getString(R.string.vencimlicenca) + " " + data_venc.replace(":00:00", "h");
            }

            texto += String.format("\n\n " + getString(R.string.limiterestricao), MainActivity.limite_disp);
            textViewAjuda.setText(texto);
            textViewAjuda.setTextColor(Color.parseColor("#0303ff"));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
