/*
 * Robolectric tests of the device registry screens and the licence screen, all working on the
 * database file named by Constantes.DATABASE. Before each test the static licence flag and device
 * limit of MainActivity are reset and LerTabela.verSeDBExiste sets up the database. Rows are
 * written with DataBaseHelper and read back as one text value with LerTabela.lerColuna, so each
 * screen action is checked against stored data. The registry tests start CadastroDispositivos,
 * take the intent it launches and build AlteraDispositivo from it; dialogs and toasts are read
 * through Robolectric shadows after the main looper is idled.
 */
package br.com.alnerel.dataserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The device registry and the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class TelasTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void criaBanco() throws Exception {
        Constantes.DATABASE = "dataserver.db";
        MainActivity.seLicenciado = false;
        // The licence screen test expects this limit, 2, in its restriction text.
        MainActivity.limite_disp = 2;
        new LerTabela(app).verSeDBExiste();
    }

    /**
     * Opens with mode 0 and closes after each statement through try-with-resources.
     */
    private void sql(String comando) {
        try (DataBaseHelper db = new DataBaseHelper(app)) {
            db.openDataBase(0);
            db.executaSql(comando);
        }
    }

    private String lerColuna(String comando) {
        // Passing null runs the query without bound arguments; the tests read one value, such as a
        // count, as text.
        return new LerTabela(app).lerColuna(comando, null);
    }

    /**
     * Seeds two devices, the first one blocked, and opens the list screen on them.
     */
    private CadastroDispositivos cadastroCom2() {
        sql("INSERT INTO dispositivos (id, id_dispositivo, descricao, ordem, bloqueado) VALUES "
                + "(1, 'tab00001', 'Caixa', 1, 1), (2, 'tab00002', 'Mesa', 2, 0)");
        return Robolectric.buildActivity(CadastroDispositivos.class).setup().get();
    }

    /**
     * Joins every adapter item with a '|' after it, e.g. "tab00002 - Mesa|" for one item.
     */
    private static String itens(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(adapter.getItem(i)).append('|');
        }
        return sb.toString();
    }

    private static void clica(EditText campo, String texto, View botao) {
        campo.setText(texto);
        botao.performClick();
    }

    @Test
    public void cadastroListaMarcaBloqueadosEPesquisaPeloTitulo() {
        CadastroDispositivos tela = cadastroCom2();
        ListView lista = tela.findViewById(R.id.listView1);
        // Blocked devices are listed with the prefix "* - ".
        assertEquals("* - tab00001 - Caixa|tab00002 - Mesa|", itens(lista.getAdapter()));
        EditText busca = tela.findViewById(R.id.inputSearch);
        assertEquals(View.GONE, busca.getVisibility());
        // The search field stays hidden until the title is clicked.
        tela.findViewById(R.id.textView1).performClick();
        assertEquals(View.VISIBLE, busca.getVisibility());
        // "mes" matches "Mesa", so the filter ignores case.
        busca.setText("mes");
        assertEquals("tab00002 - Mesa|", itens(lista.getAdapter()));
    }

    @Test
    public void incluiComIdDe8Caracteres() {
        CadastroDispositivos tela = cadastroCom2();
        tela.findViewById(R.id.btnIncluir).performClick();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        AlteraDispositivo inclui = Robolectric.buildActivity(AlteraDispositivo.class, intent).setup().get();
        assertEquals(app.getString(R.string.tit_incl_dispos), inclui.getTitle());
        // The suggested order is 3, one after the two seeded devices.
        assertEquals("3", ((EditText) inclui.findViewById(R.id.editOrdem)).getText().toString());
        assertEquals("Desativar relatórios", ((CheckBox) inclui.findViewById(R.id.checkBox9)).getText().toString());
        EditText id = inclui.findViewById(R.id.editIdDisp);
        // Seven characters are refused with a toast and nothing is saved.
        id.setText("tab0009");
        inclui.salvar_Click(null);
        assertEquals("id do dispositivo tem que ter 8 caracteres.", ShadowToast.getTextOfLatestToast());
        // The id is entered in capitals but is found in lower case, with id 3, order 3 and check1
        // set to 1.
        id.setText("TAB00009");
        ((EditText) inclui.findViewById(R.id.editDescricao)).setText("Balcão");
        inclui.salvar_Click(null);
        assertEquals(app.getString(R.string.salvo_inclusao), ShadowToast.getTextOfLatestToast());
        assertEquals("3|Balcão|3|1", lerColuna("SELECT id || '|' || descricao || '|' || ordem || '|' || check1 "
                + "FROM dispositivos WHERE id_dispositivo = 'tab00009'"));
        // After a successful insert the delete button becomes visible.
        assertEquals(View.VISIBLE, inclui.findViewById(R.id.btnExcluir).getVisibility());
    }

    @Test
    public void incluirIdRepetidoMostraOErro() {
        CadastroDispositivos tela = cadastroCom2();
        // -1 opens the screen in insert mode, like the include button.
        tela.alterarRegistro(-1);
        AlteraDispositivo inclui = Robolectric.buildActivity(AlteraDispositivo.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        ((EditText) inclui.findViewById(R.id.editIdDisp)).setText("tab00002");
        inclui.salvar_Click(null);
        // The duplicate id fails with the "Error Insert: " text and the count stays at 2.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Insert: "));
        assertEquals("2", lerColuna("SELECT count(*) FROM dispositivos"));
    }

    private AlteraDispositivo abreSegundo(CadastroDispositivos tela) {
        ListView lista = tela.findViewById(R.id.listView1);
        // A row view is built from the adapter because performItemClick needs one; position 1 is
        // Mesa, id 2.
        View linha = lista.getAdapter().getView(1, null, lista);
        lista.performItemClick(linha, 1, 1);
        return Robolectric.buildActivity(AlteraDispositivo.class, shadowOf(tela).getNextStartedActivity()).setup().get();
    }

    @Test
    public void alteraODispositivoTocado() {
        AlteraDispositivo altera = abreSegundo(cadastroCom2());
        assertEquals(app.getString(R.string.tit_alt_dispositivos), altera.getTitle());
        EditText descricao = altera.findViewById(R.id.editDescricao);
        assertEquals("Mesa", descricao.getText().toString());
        descricao.setText("Mesa 2");
        ((CheckBox) altera.findViewById(R.id.chkBloqueado)).setChecked(true);
        altera.salvar_Click(null);
        assertEquals(app.getString(R.string.salvo_alteracao), ShadowToast.getTextOfLatestToast());
        assertEquals("Mesa 2|1", lerColuna("SELECT descricao || '|' || bloqueado FROM dispositivos WHERE id = 2"));
        // Saving a change also sets the static renovardados flag of the list screen.
        assertTrue(CadastroDispositivos.renovardados);
    }

    @Test
    public void excluiSoAposConfirmar() {
        AlteraDispositivo altera = abreSegundo(cadastroCom2());
        altera.excluir_Click(null);
        // The looper must be idled for the confirmation dialog to be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        // Declining leaves both rows; the second attempt confirms, deletes row 2 and finishes the
        // screen.
        confirma.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", lerColuna("SELECT count(*) FROM dispositivos"));
        altera.excluir_Click(null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", lerColuna("SELECT count(*) FROM dispositivos"));
        assertTrue(altera.isFinishing());
    }

    @Test
    public void exclusaoRecusadaPeloBancoMostraOErro() {
        AlteraDispositivo altera = abreSegundo(cadastroCom2());
        // The trigger makes SQLite abort every delete from dispositivos with the message 'em uso'.
        sql("CREATE TRIGGER nao_exclui BEFORE DELETE ON dispositivos BEGIN SELECT RAISE(ABORT, 'em uso'); END");
        altera.excluir_Click(null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The database message reaches the toast and the screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("em uso"));
        assertFalse(altera.isFinishing());
    }

    @Test
    public void semDispositivoAbreAInclusao() {
        // With an empty table the list screen at once starts the insert screen with id -1 and
        // order 1.
        CadastroDispositivos tela = Robolectric.buildActivity(CadastroDispositivos.class).setup().get();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(AlteraDispositivo.class.getName(), intent.getComponent().getClassName());
        assertEquals(-1, intent.getIntExtra("id", 0));
        assertEquals(1, intent.getIntExtra("ordem", 0));
    }

    @Test
    public void licencaMostraCopiaEColaOId() {
        // A fixed Android id makes the licence id known to the test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3e9c71d2b04f68");
        SalvaLicenca tela = Robolectric.buildActivity(SalvaLicenca.class).setup().get();
        String id = ((EditText) tela.findViewById(R.id.editIdDisp)).getText().toString();
        assertEquals(Id_Dispositivo.id_licenca(app), id);
        // The id shown equals Id_Dispositivo.id_licenca and has 16 characters.
        assertEquals(16, id.length());
        tela.copiar_Click(null);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Pasting fills the licence field with what copying put on the clipboard.
        tela.colar_Click(null);
        assertEquals(id, ((EditText) tela.findViewById(R.id.editLicenca)).getText().toString());
        // The restriction text is formatted with the device limit set in criaBanco.
        assertEquals(String.format(app.getString(R.string.limiterestricao), 2),
                ((TextView) tela.findViewById(R.id.textViewVenc)).getText().toString());
    }

    @Test
    public void licencaRecusaVaziaCurtaErradaEComandoErrado() {
        SalvaLicenca tela = Robolectric.buildActivity(SalvaLicenca.class).setup().get();
        EditText chave = tela.findViewById(R.id.editLicenca);
        View salvar = tela.findViewById(R.id.btnsalvar);
        // Each key is refused with its own toast: empty, too short, a 16-character wrong key, and
        // a text in command form that is not valid.
        clica(chave, "", salvar);
        assertEquals("Empty field, please enter the license key!", ShadowToast.getTextOfLatestToast());
        clica(chave, "12345", salvar);
        assertEquals("The license key is incomplete! 16 digits.", ShadowToast.getTextOfLatestToast());
        clica(chave, "0123456789ABCDEF", salvar);
        assertEquals("The license is incorrect!", ShadowToast.getTextOfLatestToast());
        clica(chave, "ultdata#00000000", salvar);
        assertEquals("Comanda inválido, solicite a administração o comando correto.", ShadowToast.getTextOfLatestToast());
        // After all four refusals nothing is stored under "Licenca", the app stays unlicensed and
        // the save button stays enabled.
        assertNull(new Registro(app).lerRegistro("Licenca"));
        assertFalse(MainActivity.seLicenciado);
        assertTrue(salvar.isEnabled());
    }
}
