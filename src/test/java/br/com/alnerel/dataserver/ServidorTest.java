/*
 * Robolectric tests that start MainActivity with its server on a free port and talk to it from a
 * plain socket client on this machine, checking the number, text and value of each answer. Each
 * test seeds data through the server itself with type-1 SQL requests from the device LIVRE. pede
 * builds every framed request: the hash field, then device id, type and arguments joined by S,
 * then the terminator. envia waits for the server to listen, writes the request with writeUTF and
 * reads back an int, a UTF string and an int. Static fields of MainActivity are set in iniciaApp
 * before each activity is built, and fecha closes the activity after each test.
 */
package br.com.alnerel.dataserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;

/** The server's requests, sent by a client on this machine to the MainActivity that the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest {
    /**
     * S separates the fields of a request and the columns of a result row, while rows in a result
     * are joined by "°", as in "1" + S + "cafe°2" + S + "suco".
     */
    static final String S = Constantes.SEP_CHAR_179;
    /**
     * L separates items inside one field, such as a column list "id" + L + "nome" or the bound
     * values "cha" + L + "2".
     */
    static final String L = Constantes.SEP_CHAR_178;
    /** A device id with the mark "l": no registry check and no log line. */
    static final String LIVRE = "admin000l";

    /**
     * Built anew in inicia for each test and closed in fecha.
     */
    ActivityController<MainActivity> controller;

    /**
     * Holds the three parts of an answer in the order the server writes them: int, UTF string,
     * int.
     */
    static class Resposta {
        int numero;
        String texto;
        int valor;
    }

    /** Starts the app on a free port of this machine. */
    static ActivityController<MainActivity> iniciaApp() throws IOException {
        // These are statics, so each one is reset before the activity starts, or a value left by
        // an earlier test would carry over.
        Constantes.DATABASE = "dataserver.db";
        MainActivity.seLicenciado = false;
        MainActivity.renovardados = false;
        // Binding port 0 makes the system pick a free port; the socket is closed again so the
        // app's server can bind that same number.
        try (ServerSocket livre = new ServerSocket(0)) {
            MainActivity.serverport = livre.getLocalPort();
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Sends one request and returns the parsed answer; it fails the test if the server sends
     * anything after the third field.
     */
    static Resposta envia(String texto) throws IOException, InterruptedException {
        Socket socket = null;
        // The server may not be listening yet when setup returns, so connecting is retried every
        // 50 ms, 101 tries in all, about 5 s.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), MainActivity.serverport);
            } catch (IOException e) {
                // On the last try the connection error is rethrown instead of waiting again.
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        try (Socket s = socket) {
            // A 10 s read timeout makes a server that never answers fail the test instead of
            // hanging it.
            s.setSoTimeout(10000);
            new DataOutputStream(s.getOutputStream()).writeUTF(texto);
            DataInputStream in = new DataInputStream(s.getInputStream());
            Resposta r = new Resposta();
            r.numero = in.readInt();
            r.texto = in.readUTF();
            r.valor = in.readInt();
            // read returning -1 means end of stream, which shows the server closed the socket
            // after the three fields.
            assertEquals("the server closes the connection after its answer", -1, in.read());
            return r;
        }
    }

    /** A request with the terminator; a hash of "" or "null" is not checked, "md" gets the right check digits. */
    static Resposta pede(String hash, String id, int tipo, String... args) throws IOException, InterruptedException {
        StringBuilder resto = new StringBuilder(id + S + tipo + S);
        for (String a : args) {
            resto.append(a).append(S);
        }
        resto.append(Constantes.TERMINADOR);
        // Check digits cover everything after the hash field, terminator included; any other hash,
        // such as "sha1", is sent unchanged.
        if (hash.equals("md")) {
            hash = ConfereDigVerif.digito(resto.toString(), 8);
        }
        return envia(hash + S + resto);
    }

    /**
     * Raw SQL of type 1 from the marked device LIVRE with an empty hash, used to seed and to read
     * back data.
     */
    static Resposta sql(String comando) throws IOException, InterruptedException {
        return pede("", LIVRE, 1, comando);
    }

    /**
     * Reads the message TextView where the app writes its log lines.
     */
    String tela() {
        return ((TextView) controller.get().findViewById(R.id.msg)).getText().toString();
    }

    /** Runs the main looper until the screen shows the text, for 3 s at most. */
    boolean telaMostra(String texto) throws InterruptedException {
        // Up to 60 rounds of 50 ms, about 3 s; idle runs the tasks posted to the main looper so
        // that text the server hands to the UI reaches the view.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tela().contains(texto)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Before
    public void inicia() throws Exception {
        controller = iniciaApp();
        // Seeds three devices: tab00001 has bloqueado, check1 and check12 set, the other two have
        // none.
        sql("INSERT INTO dispositivos (id, id_dispositivo, descricao, ordem, bloqueado, check1, check12) VALUES "
                + "(1, 'tab00001', 'Caixa', 1, 1, 1, 1), (2, 'tab00002', 'Mesa', 2, 0, 0, 0), (3, 'tab00003', 'Extra', 3, 0, 0, 0)");
        sql("CREATE TABLE produtos (id INTEGER PRIMARY KEY, nome TEXT, preco NUMERIC, grupo INTEGER)");
        // Several statements in one type-1 command are separated by semicolons; this leaves cafe
        // and suco in group 1 and bolo in group 2.
        sql("INSERT INTO produtos VALUES (1, 'cafe', 3.5, 1); INSERT INTO produtos VALUES (2, 'suco', 6, 1); "
                + "INSERT INTO produtos VALUES (3, 'bolo', 8, 2)");
    }

    @After
    public void fecha() {
        // Takes the activity through pause, stop and destroy after every test.
        controller.pause().stop().destroy();
    }

    @Test
    public void statusDoServidorRespondeVersao() throws Exception {
        // Empty hash, id "0", type "0" and no terminator; the expected answer is 1 with the value
        // 42.
        Resposta r = envia(S + "0" + S + "0" + S);
        assertEquals(1, r.numero);
        assertEquals(42, r.valor);
    }

    @Test
    public void cabecalhoSemSeparadorRespondeEFechaAConexao() throws Exception {
        // Text without any separator gets an all-zero, empty answer, and envia also checks that
        // the connection is then closed.
        Resposta r = envia("abc");
        assertEquals(0, r.numero);
        assertEquals("", r.texto);
        assertEquals(0, r.valor);
    }

    @Test
    public void dispositivoCadastradoRecebeSuasOpcoesEForaDoLimiteNao() throws Exception {
        // The expected mask is 1 | 2 | 4096 = 4099, bits 0, 1 and 12, for the seeded tab00001 row.
        Resposta r = pede("md", "tab00001", 0);
        assertEquals(1, r.numero);
        assertEquals(1 | 1 << 1 | 1 << 12, r.valor);
        // An id absent from dispositivos answers -3.
        assertEquals(-3, pede("", "tab00009", 0).numero);
        // tab00003 is registered but is the third device, and is refused with -4; the same id with
        // the mark "p" is answered with 1.
        assertEquals(-4, pede("", "tab00003", 0).numero);
        assertEquals(1, pede("", "tab00003p", 0).numero);
    }

    @Test
    public void checksumErradoOuSemTerminadorResponde2() throws Exception {
        // Wrong check digits give -2, and so does a request whose last field lacks the terminator.
        assertEquals(-2, pede("0badc0de", "tab00002", 6, "SELECT * FROM produtos").numero);
        assertEquals(-2, envia(S + "tab00002" + S + "6" + S + "SELECT * FROM produtos" + S).numero);
        // The failure is also logged on screen with the sender's id.
        assertTrue(telaMostra("Id: tab00002, " + RuntimeEnvironment.getApplication().getString(R.string.msg_falha_dados)));
    }

    @Test
    public void pedidoDeDispositivoCadastradoApareceNaTelaSemMarcaP() throws Exception {
        // The request from the id marked "p" is sent first so that the count below shows it left
        // no line on screen.
        pede("", "tab00002p", 1, "UPDATE produtos SET preco = 4 WHERE id = 1");
        assertEquals(0, pede("", "tab00002", 1, "UPDATE produtos SET preco = 5 WHERE id = 1").numero);
        assertTrue(telaMostra("Id: tab00002, Comando SQL"));
        // Splitting with limit -1 keeps trailing empty parts, so pieces minus one is the number of
        // "Id: " entries, expected to be just the unmarked request.
        assertEquals(1, tela().split("Id: ", -1).length - 1);
    }

    @Test
    public void comandoSqlComVariosComandosGatilhoESelect() throws Exception {
        // Both statements run: log is created and product 3 is removed.
        Resposta r = sql("CREATE TABLE log (nome TEXT); DELETE FROM produtos WHERE id = 3");
        assertEquals(0, r.numero);
        // The trigger body contains its own semicolon; the insert into log that follows shows the
        // trigger was created whole.
        r = sql("DROP TRIGGER IF EXISTS t_log;CREATE TRIGGER t_log AFTER INSERT ON produtos BEGIN INSERT INTO log VALUES (new.nome); END");
        assertEquals(0, r.numero);
        sql("INSERT INTO produtos VALUES (4, 'pao', 1, 2)");
        r = sql("SELECT nome FROM log");
        assertEquals(1, r.numero);
        assertEquals("pao", r.texto);
        r = sql("SELECT id, nome FROM produtos ORDER BY id");
        // numero is the row count: ids 1, 2 and 4 remain after deleting 3 and inserting 4.
        assertEquals(3, r.numero);
        assertEquals("1" + S + "cafe°2" + S + "suco°4" + S + "pao", r.texto);
        assertEquals(0, sql("BEGIN").numero);
        // The delete inside this request takes effect, as the count of 2 shows, and COMMIT then
        // answers -1, so no transaction is left open between requests.
        assertEquals(0, sql("BEGIN; DELETE FROM produtos WHERE id = 4").numero);
        assertEquals("2", sql("SELECT count(*) FROM produtos").texto);
        assertEquals(-1, sql("COMMIT").numero);
    }

    @Test
    public void erroDeSqlRespondeMenos1ComOTexto() throws Exception {
        Resposta r = sql("INSERT INTO tabela_nenhuma VALUES (1)");
        assertEquals(-1, r.numero);
        // The error text starts with "Error Sql: " and carries the SQLite message.
        assertTrue(r.texto, r.texto.startsWith("Error Sql: ") && r.texto.contains("no such table"));
        // Type 3 inserting a second row with id 1 into dispositivos answers -1 with "Error Insert:
        // ".
        r = pede("", LIVRE, 3, "dispositivos", "id" + L + "id_dispositivo", "1" + L + "tab00001", "null");
        assertEquals(-1, r.numero);
        assertTrue(r.texto, r.texto.startsWith("Error Insert: "));
    }

    @Test
    public void sqlComArgumentosInsereAlteraEExclui() throws Exception {
        // Type 2 binds the L-separated values to the question marks in order.
        assertEquals(0, pede("", LIVRE, 2, "UPDATE produtos SET nome = ? WHERE id = ?", "cha" + L + "2").numero);
        Resposta r = pede("", LIVRE, 2, "SELECT nome FROM produtos WHERE id = ?", "2");
        assertEquals("cha", r.texto);
        // Type 3 takes table, columns, values and a last "null" argument, and answers with the new
        // row id, here 9.
        r = pede("", LIVRE, 3, "produtos", "id" + L + "nome" + L + "grupo", "9" + L + "Torta" + L + "2", "null");
        assertEquals(9, r.numero);
        // Type 4 takes table, column, value, where clause and its args; numero counts changed
        // rows: bolo and Torta in group 2 give 2.
        r = pede("", LIVRE, 4, "produtos", "preco", "12", "grupo = ?", "2");
        assertEquals(2, r.numero);
        r = pede("", LIVRE, 5, "produtos", "id = ?", "3");
        assertEquals(1, r.numero);
        r = sql("SELECT id, nome, preco FROM produtos ORDER BY id");
        // bolo was deleted by type 5, so cafe, cha at 6 and Torta at 12 remain.
        assertEquals("1" + S + "cafe" + S + "3.5°2" + S + "cha" + S + "6°9" + S + "Torta" + S + "12", r.texto);
        assertEquals("9", pede("", LIVRE, 7, "SELECT id FROM produtos WHERE nome = ?", "Torta").texto);
        // A where argument of "null" runs the clause with nothing bound.
        assertEquals(1, pede("", LIVRE, 5, "produtos", "nome = 'Torta'", "null").numero);
    }

    @Test
    public void leituraComNomesDasColunasEDigitos() throws Exception {
        Resposta r = pede("", LIVRE, 6, "SELECT nome, preco FROM produtos WHERE grupo = 1");
        // Type 6 answers the row count in numero, here the two group-1 products.
        assertEquals(2, r.numero);
        assertEquals("cafe" + S + "3.5°suco" + S + "6", r.texto);
        r = pede("", LIVRE, 7, "SELECT nome FROM produtos WHERE grupo = ?", "2");
        assertEquals("bolo", r.texto);
        // Type 70 puts the column names, joined by commas, before the rows.
        r = pede("", LIVRE, 70, "SELECT id, nome FROM produtos WHERE grupo = ?", "2");
        assertEquals("id,nome" + S + "3" + S + "bolo", r.texto);
        // "sha1" is not "md", so it is sent as the hash unchanged; type 60 answers column names
        // and data prefixed by 16 check digits of that text.
        r = pede("sha1", LIVRE, 60, "SELECT id, nome FROM produtos WHERE id = 1");
        String dados = "id,nome" + S + "1" + S + "cafe";
        assertEquals(ConfereDigVerif.digito(dados, 16) + S + dados, r.texto);
        // The same type 6 read that got a bare answer with an empty hash is answered with 16 check
        // digits first when the request carries check digits.
        r = pede("md", LIVRE, 6, "SELECT nome FROM produtos WHERE id = 2");
        assertEquals(ConfereDigVerif.digito("suco", 16) + S + "suco", r.texto);
        sql("INSERT INTO produtos (id) VALUES (5)");
        // Row 5 has both columns null: nome comes back as an empty field and preco as "0".
        assertEquals("cafe" + S + "3.5°" + S + "0", sql("SELECT nome, preco FROM produtos WHERE id IN (1, 5) ORDER BY id").texto);
        // A join that returns two columns named nome keeps both values in the row.
        r = sql("SELECT a.nome, b.nome FROM produtos a JOIN produtos b ON b.id = a.id + 1 WHERE a.id = 1");
        assertEquals("cafe" + S + "suco", r.texto);
    }

    @Test
    public void consultaComTodasAsClausulas() throws Exception {
        // Type 8 takes table, columns, selection, its args, group by, having and order by; all
        // three prices exceed 1, giving group 2 with 1 row and group 1 with 2, sorted descending.
        Resposta r = pede("", LIVRE, 8, "produtos", "grupo" + L + "count(*)", "preco > ?", "1", "grupo", "count(*) > 0",
                "grupo desc");
        assertEquals(2, r.numero);
        assertEquals("2" + S + "1°1" + S + "2", r.texto);
    }

    @Test
    public void atualizaIdLivreDaComanda() throws Exception {
        sql("ALTER TABLE comanda ADD livre INTEGER DEFAULT 0");
        sql("INSERT INTO comanda (id, livre) VALUES (1, 1), (2, 0), (3, 0)");
        // Device tab00002 asks for a free comanda and sets livre and ctrreg to 1 on it; comanda 1
        // is already taken, so comanda 2 is chosen and its id comes back in valor.
        Resposta r = pede("", "tab00002", 40, "comanda", "livre" + L + "ctrreg", "1" + L + "1", "id = ?", "%1$slivre");
        assertEquals(1, r.numero);
        assertEquals(2, r.valor);
        r = sql("SELECT id, livre, ctrreg, id_dispositivo FROM comanda WHERE id = 2");
        // The chosen row is also stamped with the requesting device's id.
        assertEquals("2" + S + "1" + S + "1" + S + "tab00002", r.texto);
    }

    @Test
    public void storeProcedurePorIdEPorNomeComParametros() throws Exception {
        String colunas = "id" + L + "name" + L + "cmd_sql";
        // Procedures are stored as rows of store_procedure through a type-3 insert.
        pede("", LIVRE, 3, "store_procedure", colunas,
                "1" + L + "preco_grupo" + L + "SELECT nome FROM produtos WHERE grupo = @grupo AND preco < @max ORDER BY id", "null");
        pede("", LIVRE, 3, "store_procedure", colunas,
                "2" + L + "reajuste" + L + "UPDATE produtos SET preco = preco + @valor; SELECT sum(preco) FROM produtos", "null");
        // Type 9 runs a procedure by id with named values: group 1 below 5 leaves only cafe at
        // 3.5.
        Resposta r = pede("", LIVRE, 9, "1", "@grupo=1", "@max=5");
        assertEquals("cafe", r.texto);
        r = pede("", LIVRE, 9, "reajuste", "1");
        // Called by name with one positional value, the update adds 1 to each price, 4.5 + 7 + 9 =
        // 20.5, and the following select answers the sum.
        assertEquals("20.5", r.texto);
        r = pede("", LIVRE, 9, "preco_grupo", "1");
        // preco_grupo needs two parameters, so calling it with one value answers -1.
        assertEquals(-1, r.numero);
        pede("", LIVRE, 3, "store_procedure", colunas,
                "3" + L + "dois" + L + "SELECT nome FROM produtos WHERE id IN (@id,@id2) ORDER BY id", "null");
        // Positional values fill @id and @id2 in order, giving products 1 and 3.
        assertEquals("cafe°bolo", pede("", LIVRE, 9, "3", "1", "3").texto);
    }

    @Test
    public void compactaIdDoServidorEBackup() throws Exception {
        // The Android id is fixed here so type 110 below has a known answer.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3e9c71d2b04f68");
        assertEquals(0, pede("", LIVRE, 90).numero);
        assertEquals("5a3e9c71d2b04f68", pede("", LIVRE, 110).texto);
        // Type 120 leaves the copy dataserver_seguranca.db in the app's external files directory.
        assertEquals(0, pede("", LIVRE, 120).numero);
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "dataserver_seguranca.db").isFile());
    }

    @Test
    public void imprimeNaImpressoraWiFiDoLocal() throws Exception {
        // A loopback listener with a backlog of 1 stands in for the network printer.
        try (ServerSocket impressora = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            sql("UPDATE impressoras SET ip = '127.0.0.1', porta = " + impressora.getLocalPort() + " WHERE id = 2");
            Resposta r = pede("", LIVRE, 100, "2", "Pedido 15: 2 cafes");
            assertEquals(1, r.numero);
            // The server has already answered by now, so the connection waits in the backlog and
            // the first line read must be the printed text.
            try (Socket s = impressora.accept()) {
                assertEquals("Pedido 15: 2 cafes",
                        new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            }
        }
    }

    @Test
    public void impressoraWiFiQueNaoRespondeDaMenos1() throws Exception {
        int fechada;
        // The port is closed again before use, so connecting to the printer is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            fechada = s.getLocalPort();
        }
        sql("UPDATE impressoras SET ip = '127.0.0.1', porta = " + fechada + " WHERE id = 1");
        Resposta r = pede("", LIVRE, 101, "1", "teste");
        assertEquals(-1, r.numero);
        assertFalse(r.texto.isEmpty());
    }

    @Test
    public void imprimeNaImpressoraBluetoothPareadaOuDaMenos5() throws Exception {
        // Bluetooth connect permission is granted so the server may open the paired device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        adaptador.enable();
        // The paired device's name matches the nome stored for printer 1, and imprimirvia = 1
        // makes type 101 use Bluetooth.
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(impressora).setName("BT-Printer");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impressora));
        sql("UPDATE impressoras SET nome = 'BT-Printer', imprimirvia = 1 WHERE id = 1");
        Resposta r = pede("", LIVRE, 101, "1", "Conta 7");
        assertEquals(1, r.numero);
        byte[] lido = new byte[64];
        // The bytes sent by the server are expected in the output sink of this new socket on the
        // same device: the text plus a newline, with the connection closed afterwards.
        BluetoothSocket conexao = impressora.createRfcommSocketToServiceRecord(UUID.randomUUID());
        int n = shadowOf(conexao).getOutputStreamSink().read(lido);
        assertEquals("Conta 7\n", new String(lido, 0, n));
        assertFalse(conexao.isConnected());

        // With no paired device of that name, the answer is -5 with the bt_falha_conexao message.
        sql("UPDATE impressoras SET nome = 'Outra' WHERE id = 1");
        r = pede("", LIVRE, 101, "1", "Conta 8");
        assertEquals(-5, r.numero);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bt_falha_conexao), r.texto);
    }
}
