/*
 * Robolectric tests of the database. One builds an old version-15 file and checks that it is
 * upgraded when MainActivity starts. The others check the helpers' results when the file is
 * missing, when a query finds no row, and when a restore finds no backup or only a .bmp one.
 */
package br.com.alnerel.dataserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The database: the upgrade at start and the helpers' error paths. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Constantes.DATABASE is static and the upgrade test changes it, so each test starts from the
     * default name.
     */
    @Before
    public void nome() {
        Constantes.DATABASE = "dataserver.db";
    }

    private String lerColuna(String sql) {
        return new LerTabela(app).lerColuna(sql, null);
    }

    @Test
    public void bancoDaVersao15SobePara22AoIniciar() throws Exception {
        // Builds a version-15 file by hand whose tables lack columns the schema now has, such as
        // comanda.id_dispositivo, parametros.agrupar and contas.adiantamento.
        File arquivo = app.getDatabasePath("antigo.db");
        arquivo.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(arquivo, null)) {
            db.execSQL("CREATE TABLE comanda (id INTEGER PRIMARY KEY, id_conta INTEGER, ctrreg INTEGER)");
            db.execSQL("CREATE TABLE contas (id INTEGER PRIMARY KEY, aberta INTEGER, numerocupom INTEGER, desativar INTEGER, ctrreg INTEGER)");
            db.execSQL("CREATE TABLE parametros (id INTEGER PRIMARY KEY, desativar_conta INTEGER)");
            db.execSQL("CREATE TABLE texto_campo (tabela TEXT, campo TEXT, indice INTEGER, texto TEXT)");
            db.execSQL("INSERT INTO comanda VALUES (1, 1, 1)");
            db.execSQL("INSERT INTO parametros VALUES (1, 0)");
            db.execSQL("INSERT INTO contas VALUES (1, 0, 0, 0, 1)");
            db.execSQL("INSERT INTO texto_campo VALUES ('dispositivos', 'check9', 9, 'x')");
            db.setVersion(15);
        }
        // Saving the name in Registro makes the start open antigo.db instead of dataserver.db.
        new Registro(app).salvaRegistro("Database", "antigo.db");
        ActivityController<MainActivity> controller = ServidorTest.iniciaApp();
        controller.pause().stop().destroy();

        Constantes.DATABASE = "antigo.db";
        assertEquals(22, new LerTabela(app).versaoBanco());
        // The added columns take their defaults, so '' || '|' || 1 || '|' || 0 gives "|1|0". The
        // check below shows that check9's text 'x' was replaced.
        assertEquals("|1|0", lerColuna("SELECT c.id_dispositivo || '|' || p.agrupar || '|' || t.adiantamento "
                + "FROM comanda c, parametros p, contas t"));
        assertEquals("Disable reports", lerColuna("SELECT texto FROM texto_campo WHERE campo = 'check9'"));
    }

    @Test
    public void semBancoAbrirFalhaEVersaoEZero() {
        // With no file yet, versaoBanco gives 0, opening read-only throws, and backupFile reports
        // code "2" with the missing file's path.
        assertEquals(0, new LerTabela(app).versaoBanco());
        assertThrows(SQLiteException.class, () -> new DataBaseHelper(app).openDataBase(1));
        try (DataBaseHelper db = new DataBaseHelper(app)) {
            assertArrayEquals(new String[]{"2", app.getDatabasePath("dataserver.db").getPath()}, db.backupFile(0));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void leiturasSemLinha() throws Exception {
        new LerTabela(app).verSeDBExiste();
        assertEquals("", lerColuna("SELECT cmd_sql FROM store_procedure WHERE id = 5"));
        // comanda and dispositivos hold no rows here. MIN over no rows is NULL, which is read as
        // "" and then 0, while IFNULL(MAX(id), 0) + 1 gives 1.
        assertEquals(0, new GetFreeIdTable(app).getRegLivre("comanda", "id", "ctrreg"));
        assertEquals(1, new GetFreeIdTable(app).getIdLivreServer("dispositivos", "id", null, null));
        // lerDados gives null, not an empty result, when the query matches no row.
        assertEquals(null, new LerTabela(app).lerDados("SELECT id FROM dispositivos", null));
    }

    @Test
    public void restauraSemBackupEDoArquivoBmp() throws Exception {
        new LerTabela(app).verSeDBExiste();
        try (DataBaseHelper db = new DataBaseHelper(app)) {
            // There is no backup file yet, so the code is 2.
            assertEquals(2, db.restauraFile());
            db.backupFile(0);
        }
        File pasta = app.getExternalFilesDir(null);
        // Renaming the backup to .bmp makes restauraFile use its second choice of name.
        Files.move(new File(pasta, "dataserver.db").toPath(), new File(pasta, "dataserver.bmp").toPath());
        try (DataBaseHelper db = new DataBaseHelper(app)) {
            db.openDataBase(0);
            // This deletes the schema's three locais rows, so the count of 3 below proves that the
            // restore copied the file back.
            db.executaSql("DELETE FROM locais");
        }
        try (DataBaseHelper db = new DataBaseHelper(app)) {
            assertEquals(0, db.restauraFile());
        }
        assertEquals("3", lerColuna("SELECT count(*) FROM locais"));
    }
}
