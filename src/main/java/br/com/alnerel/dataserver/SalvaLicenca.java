/*
 * Lets the user enter a license key, checks it against this device's id, and on success stores it
 * and updates the static license state that MainActivity reads. onCreate fills the read-only
 * device id field and the expiry and limit text. salvar_Click lowercases the key, sends input with
 * the "ultdata#" prefix to comandoEsp, and checks length and content in dadosOk before
 * salvaLicenca stores it. dadosOk must run first because it sets fator and tipo, which
 * salvaLicenca turns into the expiry date and the device limit. The clipboard buttons copy the
 * device id out and paste a key in.
 */
package br.com.alnerel.dataserver;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SalvaLicenca extends Activity {

    /**
     * Exact key length: the input filter caps both typing and setText at 16 characters, and
     * dadosOk rejects anything shorter, so only 16-character keys reach verification.
     */
    private final static int LENGTHKEY = 16;

    private String id_dispositivo;
    private EditText editText1;
    private EditText editIdDisp;
    private TextView textViewVenc;
    private Button btnPaste;
    private Button btnSalvar;

    /**
     * The defaults 0 and 2 are replaced by dadosOk from a verified license before salvaLicenca
     * reads them.
     */
    private int fator = 0, tipo = 2;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.salvalicenca);

        TextView txtView = findViewById(R.id.textEmail);
        String textEmail = txtView.getText().toString();
        // The layout text is a format pattern, and the contact address is put into its
        // placeholder.
        txtView.setText(String.format(textEmail, "contato@app.example"));

        editText1 = findViewById(R.id.editLicenca);
        editText1.requestFocus();
        editText1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(LENGTHKEY)});
        btnSalvar = findViewById(R.id.btnsalvar);
        btnSalvar.setEnabled(true);
        btnPaste = findViewById(R.id.btncolar);
        // Paste is enabled or disabled from the clipboard state when the screen opens, and it is
        // not checked again later.
        liberabtnPaste();

        // The id is shown to the user and also used by comandoEsp and dadosOk; comandoEsp needs it
        // to be at least 8 characters long for its substring.
        id_dispositivo = Id_Dispositivo.id_licenca(this);
        editIdDisp = findViewById(R.id.editIdDisp);
        // TYPE_NULL keeps the keyboard from editing the id, while the copy button can still read
        // it.
        editIdDisp.setRawInputType(InputType.TYPE_NULL);
        editIdDisp.setHeight(70);
        editIdDisp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        editIdDisp.setTextColor(Color.parseColor("#FF0000"));
        editIdDisp.setText(id_dispositivo);

        textViewVenc = findViewById(R.id.textViewVenc);
        showDadosLicenca();
    }

    public void salvar_Click(View v) {
        // The trimmed, lowercased text is written back, so the field shows exactly what is checked
        // and saved.
        String s_licenca = editText1.getText().toString().trim().toLowerCase();
        editText1.setText(s_licenca);
        // The order matters: comandoEsp returns false for a command, so a command is never
        // validated or saved as a license.
        if (comandoEsp(s_licenca) && dadosOk(s_licenca))
            salvaLicenca(s_licenca);
    }

    private boolean comandoEsp(String s_licenca) {
        // Any input that contains the prefix counts as a command and always stops the save. Only
        // the prefix plus the code generated from the first 8 characters of the device id clears
        // the stored date.
        if (s_licenca.contains("ultdata#")) {
            String s_comp = gerarSenhaMestra(id_dispositivo.substring(0, 8));
            if (s_licenca.equals("ultdata#" + s_comp))
                limpaUltimaData();
            else
                mensagem("Comanda inválido, solicite a administração o comando correto.");
            return false;
        }
        return true;
    }

    private String gerarSenhaMestra(String s_base) {
        GeraSenhaMestra gsm = new GeraSenhaMestra();
        return gsm.geraSenha(s_base, 8);
    }

    private boolean dadosOk(String s_licenca) {

        boolean isOk;

        if (s_licenca.equals("")) {
            mensagem("Empty field, please enter the license key!");
            return false;
        }

        // With the 16-character cap, only keys of exactly 16 characters get past this check; for
        // example, a 15-character key stops here.
        if (s_licenca.length() < LENGTHKEY) {
            mensagem("The license key is incomplete! " + LENGTHKEY + " digits.");
            return false;
        }

        Licenca licenca = new Licenca();
        // fator and tipo are read only after a successful check.
        isOk = licenca.verificaLicenca(s_licenca, id_dispositivo);
        if (isOk) {
            fator = licenca.fator();
            tipo = licenca.tipo();
        } else
            mensagem("The license is incorrect!");

        return isOk;
    }

    private void limpaUltimaData() {
        Registro reg = new Registro(this);
        // Stores null under "Today"; the message tells the user the change takes effect after the
        // app is reopened.
        reg.salvaRegistro("Today", null);
        textViewVenc.setText("The date advance has been fixed!\n" +
                "\nFeche a abra novamente o aplicativo para efeito.");
    }

    private void salvaLicenca(String s_licenca) {
        Registro reg = new Registro(this);
        reg.salvaRegistro("Licenca", s_licenca);

        // Disabling save stops the same key from being stored again while this screen stays open.
        btnSalvar.setEnabled(false);

        mensagem("The license has been saved!");

        // Static state shared with MainActivity: the expiry date comes from fator through
        // Oper_Data.dataFator, and the device limit comes from tipo.
        MainActivity.reiniciarlicenca = true;
        MainActivity.seLicenciado = true;
        Constantes.Data_Vencimento_Licenca = Oper_Data.dataFator(fator);
        MainActivity.limite_disp = tipo;

        showDadosLicenca();
    }

    private void showDadosLicenca() {
        String texto = "";

        if (MainActivity.seLicenciado) {
            // Replacing ":00:00" with "h" turns a whole-hour time such as 14:00:00 into 14h.
            String data_venc = Constantes.Data_Vencimento_Licenca.toLocaleString();
            texto += getString(R.string.vencimlicenca) + " " + data_venc.replace(":00:00", "h") + "\r\n\n";
        }

        // The limit line is shown whether or not a license is active, filled with the current
        // MainActivity.limite_disp.
        texto += String.format(getString(R.string.limiterestricao), MainActivity.limite_disp);
        textViewVenc.setText(texto);
        textViewVenc.setTextColor(Color.parseColor("#0303ff"));
    }

    public void colar_Click(View v){
        // Takes the text of the first clip item; readFromClipboard returns null when there is no
        // clip.
        editText1.setText(readFromClipboard());
    }

    public void copiar_Click(View v){
        copyToClipboard(editIdDisp.getText().toString().trim());
    }

    private void liberabtnPaste() {
        boolean isOk = true;
        try {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // Any failure while reading the clip description is ignored, and isOk stays true, so
            // paste stays enabled.
            isOk = clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN); //valida se está na area de transferencia
        } catch (Exception e){}
        btnPaste.setEnabled(isOk);
    }

    private String readFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                return item.getText().toString();
            } else {
                return null;
            }
    }

    private void copyToClipboard(String s_text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = android.content.ClipData.newPlainText("Copied Text", s_text);
        clipboard.setPrimaryClip(clip);
        mensagem("Id copied to transfer area");
    }

    public void cancelar_Click(View v){
        // Cancel and back both only finish the activity; no result is set for the caller.
        finish(); //fecha a activity
    }

    public void mensagem(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
