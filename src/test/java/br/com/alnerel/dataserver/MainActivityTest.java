/*
 * Robolectric tests that start MainActivity through ServidorTest.iniciaApp and drive it with menu
 * clicks, dialogs and lifecycle calls. They then check the title, the status text, MainActivity's
 * static fields, toasts, files and the database. Dialog answers and toasts depend on the main
 * looper, so the helpers idle it around each click. Each test gets a freshly started screen, and
 * the @After step closes it unless the test already did.
 */
package br.com.alnerel.dataserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

/** The main screen: start, menu, settings, night mode, licence check at start and closing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests that restart the app replace this, so the helpers read the screen through it each
     * time.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void inicia() throws Exception {
        controller = ServidorTest.iniciaApp();
    }

    @After
    public void fecha() {
        // Some tests destroy the screen themselves, and this check avoids destroying it a second
        // time.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity tela() {
        // After a recreation, as in the night-mode test, this gives the new instance.
        return controller.get();
    }

    private String textoTela() {
        return ((TextView) tela().findViewById(R.id.msg)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the menu item and answers yes to the confirmation it asks. */
    private void menuConfirma(int item) {
        shadowOf(tela()).clickMenuItem(item);
        sim();
    }

    private void sim() {
        // The first idle lets the dialog show, and the second runs the work the positive button
        // posts.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void iniciaEmDemoCriaOBancoEServeNaPorta() throws Exception {
        // With no licence saved, the title ends in "(demo)", limite_disp is 2, the new database
        // has version 22, the screen's wake lock is held, and the server answers.
        assertTrue(tela().getTitle().toString(), tela().getTitle().toString().endsWith(" - v. 1.42 (demo)"));
        assertTrue(textoTela().contains("> Banco de dados: dataserver.db\n"));
        assertTrue(textoTela().contains("> Porta: " + MainActivity.serverport + "\n"));
        assertEquals(2, MainActivity.limite_disp);
        try (DataBaseHelper db = new DataBaseHelper(app)) {
            db.openDataBase(1);
            assertEquals(22, db.userVersion());
        }
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, ServidorTest.envia(ServidorTest.S + "0" + ServidorTest.S + "0" + ServidorTest.S).numero);
    }

    @Test
    public void licencaErradaSalvaContinuaDemo() throws Exception {
        controller.pause().stop().destroy();
        // This licence is not the one for this device. limite_disp is raised to 5 first, so the
        // check below shows that the restart set it back to 2.
        new Registro(app).salvaRegistro("Licenca", "0123456789abcdef");
        MainActivity.limite_disp = 5;
        controller = ServidorTest.iniciaApp();
        assertTrue(tela().getTitle().toString().endsWith("(demo)"));
        assertEquals(2, MainActivity.limite_disp);
        assertFalse(MainActivity.seLicenciado);
    }

    @Test
    public void backupRestauraECompactaPeloMenu() throws Exception {
        // Both storage permissions are granted first, because without them the backup only asks
        // for permission, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        menuConfirma(R.id.action_backup);
        File backup = new File(app.getExternalFilesDir(null), "dataserver.db");
        assertTrue(backup.isFile());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msg_backup_sucesso)));

        // This row is added after the backup, so it must be gone once the restore copies the older
        // file back.
        ServidorTest.sql("INSERT INTO dispositivos (id, id_dispositivo) VALUES (1, 'tab00001')");
        menuConfirma(R.id.action_restaurar);
        // The restore asks for a second confirmation, hence the extra sim().
        assertTrue(textoDialogo().contains(app.getString(R.string.msg_confrestaurardb2)));
        sim();
        assertEquals(app.getString(R.string.msg_restaura_sucesso), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ServidorTest.sql("SELECT * FROM dispositivos").numero);

        menuConfirma(R.id.action_compactar);
        assertEquals(app.getString(R.string.msg_compactdbsucesso), ShadowToast.getTextOfLatestToast());
    }

    private String textoDialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void backupSemPermissaoPedePermissaoENaoGrava() {
        menuConfirma(R.id.action_backup);
        // Without permission, the backup requests WRITE_EXTERNAL_STORAGE, shows a toast and writes
        // no file. A denied result then shows negadapermissao.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tela()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(app.getString(R.string.concedapermissao), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getExternalFilesDir(null), "dataserver.db").exists());
        tela().onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.negadapermissao), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configuracoesTrocamBancoEPortaDoServidor() throws Exception {
        shadowOf(tela()).clickMenuItem(R.id.action_configuracoes);
        // The menu click starts Configuracoes by intent, and the test builds that activity from
        // the intent.
        Intent intent = shadowOf(tela()).getNextStartedActivity();
        Configuracoes config = Robolectric.buildActivity(Configuracoes.class, intent).setup().get();
        assertEquals("dataserver.db", ((EditText) config.findViewById(R.id.editDatabase)).getText().toString());
        int novaPorta;
        // Binding port 0 gets a port the system reports as free, and the socket closes so the
        // server can take it.
        try (ServerSocket livre = new ServerSocket(0)) {
            novaPorta = livre.getLocalPort();
        }
        ((EditText) config.findViewById(R.id.editDatabase)).setText("loja.db");
        ((EditText) config.findViewById(R.id.editPorta)).setText(String.valueOf(novaPorta));
        config.salvar_Click(null);
        assertTrue(config.isFinishing());

        // Pausing and resuming lets MainActivity see renovardados and restart with loja.db and the
        // new port.
        controller.pause().resume();
        assertTrue(textoTela().contains("> Banco de dados: loja.db\n> "));
        assertTrue(textoTela().contains("> Porta: " + novaPorta + "\n"));
        // loja.db is a new file, so dispositivos is empty there.
        assertEquals(0, ServidorTest.sql("SELECT * FROM dispositivos").numero);
        assertTrue(app.getDatabasePath("loja.db").isFile());
        assertEquals("loja.db", new Registro(app).lerRegistro("Database"));
        assertEquals(String.valueOf(novaPorta), new Registro(app).lerRegistro("Porta"));
    }

    @Test
    public void configuracoesRecusamPortaInvalida() {
        Configuracoes config = Robolectric.buildActivity(Configuracoes.class).setup().get();
        ((EditText) config.findViewById(R.id.editPorta)).setText("70000");
        // 70000 is above 65535, so the screen stays open and renovardados stays false.
        config.salvar_Click(null);
        assertFalse(config.isFinishing());
        assertFalse(MainActivity.renovardados);
        assertEquals(app.getString(R.string.msg_config_invalida), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modoNoturnoPeloMenuFicaParaProximoInicio() throws Exception {
        Toolbar toolbar = tela().findViewById(R.id.toolbar);
        // Item 0's title names the mode a click would switch to, so it reads dark while the screen
        // is light.
        assertEquals(app.getString(R.string.action_night_mode_escuro), toolbar.getMenu().getItem(0).getTitle());
        MainActivity antes = tela();
        shadowOf(tela()).clickMenuItem(R.id.action_night_mode);
        idle();
        // The theme change recreates the activity, so the controller now holds a new instance.
        assertNotSame(antes, tela());
        assertTrue(noturno(tela()));
        toolbar = tela().findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.action_night_mode_claro), toolbar.getMenu().getItem(0).getTitle());

        controller.pause().stop().destroy();
        // A fresh start still comes up dark, so the choice was stored.
        controller = ServidorTest.iniciaApp();
        assertTrue(noturno(tela()));
    }

    private boolean noturno(MainActivity activity) {
        // uiMode packs several flags, and the mask keeps only the night bits.
        int modo = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return modo == Configuration.UI_MODE_NIGHT_YES;
    }

    @Test
    public void atualizarVersaoSairEVoltarPerguntam() {
        shadowOf(tela()).clickMenuItem(R.id.action_atualizar_versao);
        Intent loja = shadowOf(tela()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        // The update item opens an ACTION_VIEW intent whose address ends with this package's
        // details id.
        assertTrue(loja.getDataString().endsWith("details?id=br.com.alnerel.dataserver"));

        tela().onBackPressed();
        idle();
        // Back shows a support-library dialog, which is read through ShadowDialog, and the screen
        // finishes only after the positive answer.
        android.support.v7.app.AlertDialog pergunta = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(tela().isFinishing());
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tela().isFinishing());
    }

    private ShowAjuda abreAjuda(int item) {
        shadowOf(tela()).clickMenuItem(item);
        // ShowAjuda is built from the intent the menu click started, so it gets the same extras.
        return Robolectric.buildActivity(ShowAjuda.class, shadowOf(tela()).getNextStartedActivity()).setup().get();
    }

    private static String texto(ShowAjuda ajuda) {
        return ((TextView) ajuda.findViewById(R.id.textAjuda)).getText().toString();
    }

    @Test
    public void ajudaESobrePeloMenu() {
        ShowAjuda ajuda = abreAjuda(R.id.action_ajuda);
        assertEquals(app.getString(R.string.texto_ajuda_app), texto(ajuda));
        assertEquals(app.getString(R.string.action_ajuda), ajuda.getTitle());
        String sobre = texto(abreAjuda(R.id.action_sobre));
        // The about text must hold the version, the site and the contact, and must end with the
        // limit text formatted with the demo limit 2.
        assertTrue(sobre, sobre.contains("1.42") && sobre.contains("www.app.example") && sobre.contains("contato@app.example"));
        assertTrue(sobre, sobre.endsWith(String.format(app.getString(R.string.limiterestricao), 2)));
    }

    @Test
    public void sairFechaATela() {
        shadowOf(tela()).clickMenuItem(R.id.action_sair);
        // Sair only finishes the screen, and @After then destroys it.
        assertTrue(tela().isFinishing());
    }

    @Test
    public void fecharLiberaAPortaEGravaOBackupAutomatico() throws Exception {
        PowerManager.WakeLock telaAcesa = ShadowPowerManager.getLatestWakeLock();
        controller.pause().stop().destroy();
        // Closing releases the wake lock. Binding MainActivity.serverport succeeds only if the
        // server let the port go. The copy named as backupFile's mode 1 names it,
        // dataserver_encerramento.db, must exist.
        assertFalse(telaAcesa.isHeld());
        try (ServerSocket porta = new ServerSocket(MainActivity.serverport)) {
            assertTrue(porta.isBound());
        }
        assertTrue(new File(app.getExternalFilesDir(null), "dataserver_encerramento.db").isFile());
    }
}
