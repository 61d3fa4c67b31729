/*
 * Runs a TCP server inside an Android activity and shows a running log of the requests it handles.
 * onCreate checks the license, which sets the title and limite_disp. It then loads or creates the
 * database name and port, upgrades the schema, applies the stored night mode, starts ServerThread
 * and holds a wake lock. ServerThread accepts connections and hands each one to a
 * CommunicationThread. That thread answers a single request through ProcessaTexto and posts log
 * text to the UI thread through updateConversationHandler. The public static flags are read in
 * onResume to recheck the license or restart the server.
 */
package br.com.alnerel.dataserver;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class MainActivity extends AppCompatActivity {
    /**
     * Private action id for the second restore confirmation, so the dialog handler can tell it
     * from the first.
     */
    final int actionRestaurar = 21;
    final String NIGHT_MODE_KEY = "night_mode";
    /**
     * Passed to setNightMode to mean "toggle from the current configuration and store the result".
     */
    final int M_THREE_DOTS = -1;
    private TextView text;
    public static int serverport = 8080;
    /**
     * volatile because ServerThread assigns it while closeSocket closes it from the UI thread.
     */
    private volatile ServerSocket serverSocket;
    private Handler updateConversationHandler;
    private Thread serverThread = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set once a stored license key verifies; criarDataBase skips its existence check when true.
     */
    public static boolean seLicenciado = false;
    public static boolean renovardados = false;
    private boolean permissao_concedida = false;
    private VerificaPermissao verificacao;
    /**
     * License type, used as the device limit passed to ProcessaTexto.processa by every connection
     * thread.
     */
    public static int limite_disp = 2;
    public static boolean reiniciarlicenca = false;
    /**
     * Menu action the open Yes/No dialog confirms; the button listener reads it when clicked, not
     * when created.
     */
    private int        item_selec = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        text = findViewById(R.id.msg);
        // The license is checked before the database setup because criarDataBase reads
        // seLicenciado. The database name and port are loaded before showIntroducao and
        // iniciaServidor, which print and bind them.
        verificaLicenca();
        lerNomeDB_e_Porta();
        getNightMode();
        showIntroducao();
        iniciaServidor();
        ativaWakeLock();
    }

    private void ativaWakeLock(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim screen lock keeps the device awake so the server keeps accepting connections; it
        // has no timeout and is released in onDestroy.
        int levelAndFlags = PowerManager.SCREEN_DIM_WAKE_LOCK;
        wakeLock = pm.newWakeLock(levelAndFlags, "main_prb:wakelock");
        wakeLock.acquire();
    }

    private void showIntroducao(){
        // Replaces the whole log with the header: status, database name, one line per local IP,
        // and the port.
        text.setText(
                "> " + getString(R.string.msg_server_started) + "\n" +
                        "> " + getString(R.string.txt_database) + " " + Constantes.DATABASE + "\n" +
                        getIpAddress() + "> " + getString(R.string.txt_porta) + " " + serverport + "\n" +
                        "---------------------------------------\n");
    }

    private void iniciaServidor(){
        // The Handler is created here on the UI thread, so runnables posted from worker threads
        // run on the UI thread.
        updateConversationHandler = new Handler();
        this.serverThread = new Thread(new ServerThread());
        this.serverThread.start();
    }

    /**
     * interrupt alone does not unblock accept(); closing the socket makes accept throw, so the
     * loop sees the interrupt flag and ends, and join waits for that.
     */
    private void closeSocket(){
        try {
            serverThread.interrupt();
            if (serverSocket != null) {
                serverSocket.close();
            }
            serverThread.join();
        }catch (IOException | InterruptedException e) {
        }
    }

    private String getIpAddress() {
        final StringBuilder sb = new StringBuilder();
        try {
            final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                final NetworkInterface dados = en.nextElement();
                final Enumeration<InetAddress> enip = dados.getInetAddresses();
                while (enip.hasMoreElements()) {
                    final InetAddress inetAddress = enip.nextElement();
                    // Only site-local (private range) addresses are listed, one "> IP:" line each.
                    if (inetAddress.isSiteLocalAddress()) {
                        sb.append("> IP: ").append(inetAddress.getHostAddress()).append("\n");
                    }
                }
            }
        } catch (SocketException e) {
            sb.append("Error IP: ").append(e.toString()).append("\n");
        }
        return sb.toString();
    }

    private void lerNomeDB_e_Porta() {
        String str;
        Registro r = new Registro(this);
        // With no stored "Database" key this is treated as a first run: defaults are saved and the
        // database is created. Otherwise the stored name and port are loaded, and a missing or
        // non-numeric port falls back to 8080.
        if ((str = r.lerRegistro("Database")) == null) {
            r.salvaRegistro("Database", Constantes.DATABASE);
            r.salvaRegistro("Porta", String.valueOf(8080));
            criarDataBase();
        } else {
            Constantes.DATABASE = str;
            try {
                serverport = Integer.parseInt(r.lerRegistro("Porta"));
            } catch (Exception e) {
                serverport = 8080;
            }
        }
        // Runs on both paths, so a freshly created database is also brought to the current schema.
        verSeAtualizaDataBase();
    }

    private void verSeAtualizaDataBase() {
        LerTabela tab = new LerTabela(this);
        int v_atu = tab.versaoBanco();
        int v_ideal = DataBaseHelper.VERSAO_SCHEMA;
        // An upgrade runs only when the code's schema version is newer than the one stored in the
        // database; an SQLite failure is shown in a dialog.
        if (v_ideal > v_atu) {
            try {
                AtualizaDataBase a = new AtualizaDataBase(this);
                a.AtualizaBancoDados(v_atu, v_ideal);
            } catch (SQLiteException e) {
                mensagemBoxOk("Error update database", e.getMessage());
            }
        }
    }

    private void criarDataBase() {
        LerTabela l = new LerTabela(this);
        try {
            if (!seLicenciado) {
                l.verSeDBExiste();
            }
        } catch (IOException e) {
            mensagemBoxOk("Error IO create DataBase", e.getMessage());
        } catch (SQLiteException e1) {
            mensagemBoxOk("Error SQL create DataBase", e1.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        setTituloMenu(menu);
        return true;
    }

    private void setTituloMenu(Menu menu){
        // Item 0 is taken to be the night mode entry; its title offers the mode opposite to the
        // current one.
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mode == Configuration.UI_MODE_NIGHT_NO) {
            menu.getItem(0).setTitle(getString(R.string.action_night_mode_escuro));
        }else menu.getItem(0).setTitle(getString(R.string.action_night_mode_claro));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_backup:
                messageboxYesNo(getString(R.string.msg_backupdb), getString(R.string.msg_confbackupdb), id);
                break;
            case R.id.action_restaurar:
                // Shows the database name with ".db" turned into ".?", e.g. "dados.db" becomes
                // "dados.?".
                String msg = ": " + Constantes.DATABASE.replace(".db",".?") + " -> extensão: .db ou .bmp";
                messageboxYesNo(getString(R.string.lst_restaurardb), getString(R.string.msg_confrestaurardb) + msg, id);
                break;
            case R.id.action_compactar:
                messageboxYesNo(getString(R.string.lst_compactardb), getString(R.string.msg_confcompactardb), id);
                break;
            case R.id.action_cad_disp:
                Intent i = new Intent(MainActivity.this,CadastroDispositivos.class);
                startActivity(i);
                break;
            case R.id.action_configuracoes:
                Intent con = new Intent(MainActivity.this,Configuracoes.class);
                startActivity(con);
                break;
            case R.id.action_atualizar_versao:
                atualizaVersao();
                break;
            case R.id.action_liberar_restricao:
                Intent licenca = new Intent(MainActivity.this,SalvaLicenca.class);
                startActivity(licenca);
                break;
            case R.id.action_ajuda:
                showActAjuda(id);
                break;
            case R.id.action_sobre:
                showActAjuda(id);
                break;
            case R.id.action_sair:
                this.finish();
                break;
            case R.id.action_night_mode:
                // Restore needs two confirmations: Yes on the first dialog opens a second one
                // tagged actionRestaurar, whose Yes runs the restore.
                setNightMode(M_THREE_DOTS);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Exit happens only on "Yes", through the superclass handler; the log header is redrawn
        // right away, which clears the earlier log lines.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.super.onBackPressed();
                    }
                }).setNegativeButton("No", null).show();
        showIntroducao();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // reiniciarlicenca forces a new license check on return to this screen. renovardados
        // restarts the server so a changed database name or port takes effect, and is then
        // cleared.
        if (reiniciarlicenca) {
            verificaLicenca();
        }
        if (renovardados) {
            showIntroducao();
            closeSocket();
            iniciaServidor();
            renovardados = false;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The server is stopped and the wake lock released before the closing backup runs.
        closeSocket();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        backupEncerramento();
    }

    /**
     * Binds the configured port and accepts connections until interrupted, starting one thread per
     * client. If the bind fails, the error goes to the log and no server runs until the next
     * restart.
     */
    class ServerThread implements Runnable {
        @Override
        public void run() {
            Socket socket;
            try {
                serverSocket = new ServerSocket(serverport);
            } catch (IOException e) {
                updateConversationHandler.post(new updateUIThread("> " + getString(R.string.txt_porta) + " " + serverport + ": " + e.getMessage()));
                return;
            }
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Accept errors are ignored so that one failed connection does not stop the
                    // loop; after closeSocket the interrupt flag ends it.
                    socket = serverSocket.accept();
                    CommunicationThread commThread = new CommunicationThread(socket);
                    new Thread(commThread).start();
                } catch (IOException e) {
                }
            }
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Handles one request per connection. It reads a modified-UTF-8 string, then writes an int
     * result code, the UTF reply and an int client value, in that order, and closes the socket.
     */
    class CommunicationThread implements Runnable {
        private DataInputStream dataInputStream = null;
        private DataOutputStream dataOutputStream = null;
        private final Socket clientSocket;

        public CommunicationThread(Socket clientSocket) {
            this.clientSocket = clientSocket;
            try {
                this.dataInputStream = new DataInputStream(clientSocket.getInputStream());
                this.dataOutputStream = new DataOutputStream(clientSocket.getOutputStream());
            } catch (IOException e) {
            }
        }
        /**
         * A failure to open the streams in the constructor leaves them null here.
         */
        public void run() {
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    String read = this.dataInputStream.readUTF();
                    ProcessaTexto pt = new ProcessaTexto(MainActivity.this);
                    String msg = pt.processa(read, limite_disp);
                    int retorno = pt.numeroResposta();
                    this.dataOutputStream.writeInt(retorno);
                    this.dataOutputStream.writeUTF(msg);
                    int retcliente = pt.retornoCliente();
                    int tipo = pt.tipoConsulta();
                    // For query type 40, a free id of 0 or more replaces the client value sent
                    // back.
                    if (tipo == 40){ //consulta id free
                        int id_free = pt.id_Free();
                        if (id_free > -1){ //Retorno > -1, usa free
                            retcliente = id_free;
                        }
                    }
                    this.dataOutputStream.writeInt(retcliente);
                    this.dataOutputStream.flush();
                    // Log text is posted only for non-zero query types that ProcessaTexto marks
                    // for display.
                    if ((tipo != 0) && (pt.apresentaMensagem())) {
                        String id = pt.id_Dispositivo();
                        String texto = TipoConsulta.mensagem(MainActivity.this, id, msg, retorno, tipo);
                        updateConversationHandler.post(new updateUIThread(texto));
                    }
                }catch (IOException e) {
                } finally {
                    try {
                        clientSocket.close(); // also closes its streams
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Appends one line to the log and keeps it bounded. Past 1536 characters, the first 512 are
     * dropped and the header is redrawn ahead of the rest; e.g. 1600 characters keep the last 1088
     * after the header.
     */
    class updateUIThread implements Runnable {
        private final String msg;
        public updateUIThread(String str) { this.msg = str; }
        @Override
        public void run() {
            String tx;
            if (text.length() > 1536){
                tx = text.getText().toString();
                tx = tx.substring(512);
                showIntroducao();
                tx = text.getText().toString() + tx;
                text.setText(tx);
            }
            tx = text.getText().toString() + msg + "\n";
            text.setText(tx);
        }
    }

    private void messageboxYesNo(String titulo,String mensagem, int item_selec){
        this.item_selec = item_selec;
        android.app.AlertDialog msg = new android.app.AlertDialog.Builder(this).create();
        msg.setTitle(titulo);
        msg.setMessage(mensagem);
        msg.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(MainActivity.this.item_selec) {
                    case R.id.action_backup:
                        backupDataBase();
                        break;
                    case actionRestaurar:
                        restauraDataBase();
                        break;
                    case R.id.action_restaurar:
                        solicitaconfirmacao();
                        break;
                    case R.id.action_compactar:
                       compactaDataBase();
                       break;
                }
                dialog.dismiss();
            }
        });
        msg.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        msg.show();
    }

    private void backupDataBase() {
        // The flag is read right after the check, so the backup runs only if permission is already
        // granted at this point.
        verificaPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissao_concedida) {
            BackupAndRestore b = new BackupAndRestore(this);
            b.backupDataBase();
        }
    }

    private void backupEncerramento() {
        // try-with-resources closes the helper after the backup, and IO errors are ignored during
        // shutdown.
        try (DataBaseHelper db = new DataBaseHelper(this)) {
            db.backupFile(1);
        } catch (IOException e) {
        }
    }

    private void solicitaconfirmacao() {
        messageboxYesNo(getString(R.string.lst_restaurardb), getString(R.string.msg_confrestaurardb2), actionRestaurar);
    }

    private void restauraDataBase() {
        verificaPermissao(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissao_concedida) {
           BackupAndRestore b = new BackupAndRestore(this);
           b.restauraDataBase();
        }
    }

    private void compactaDataBase(){
        try {
            BackupAndRestore bkp = new BackupAndRestore(this);
            bkp.compactaDataBase();
        }catch (SQLiteException e){
            mensagem(e.getMessage());
        }
    }

    private void atualizaVersao(){
        final String appPackageName = this.getPackageName();
        try {
            // Opens the store page over the web first and falls back to the market scheme when no
            // activity handles that intent.
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
    }

    private void showActAjuda(int item_selec){
        Intent ajuda = new Intent(MainActivity.this,ShowAjuda.class);
        Bundle b = new Bundle();
        // Origin 0 opens the help screen and 1 opens the about screen.
        b.putInt("origem",(item_selec == R.id.action_ajuda) ? 0 : 1);
        ajuda.putExtras(b);
        startActivity(ajuda);
    }

    private void verificaLicenca() {
        // Types below 2 are raised to 2, and type 2 adds "(demo)" to the title. The final type
        // becomes limite_disp.
        int tipo = getTipoLicenca(2);
        if (tipo < 2){
            tipo = 2;
        }
        String strTitulo = getString(R.string.app_name) + " - v. %s";
        if (tipo == 2){
            strTitulo = strTitulo + " (demo)";
        }
        setTitle(String.format(strTitulo,VersaoApp.versionName(this)));
        limite_disp = tipo;
        MainActivity.reiniciarlicenca = false;
    }

    private int getTipoLicenca(int tipo_padrao){
        try {
            Registro r = new Registro(this);
            boolean acesso_liberado;
            String licenca = r.lerRegistro("Licenca");
            // With no stored key the default type is returned unchanged. On success the type,
            // expiry and licensed flag are copied out, and the expiry warning is shown. A type
            // above 2 falls back to 2 if the clock seems set back.
            if (licenca != null) {
                String nro_licenca = Id_Dispositivo.id_licenca(this);
                Licenca l = new Licenca();
                acesso_liberado = l.licencaOk(licenca, nro_licenca, tipo_padrao);
                if (acesso_liberado) {
                    tipo_padrao = l.tipo();
                    Constantes.Data_Vencimento_Licenca = l.dataVencimento();
                    seLicenciado = true;
                    int idxMsg = l.indiceMensagem();
                    if (idxMsg > 0){
                        apresentaMensagem(idxMsg);
                    }
                    if (tipo_padrao > 2){
                        boolean resp = seDataRetroagiu(r);
                        if (resp){
                            tipo_padrao = 2;
                        }
                    }
                }
            }
            return tipo_padrao;
        }catch (Exception e){
            mensagemBoxOk("VerificaLicenca",e.getMessage());
        }
        return tipo_padrao;
    }

    private boolean seDataRetroagiu(Registro r){
        boolean seRetroagiu = false;
        int menosumdia = 0;
        String datasalva = r.lerRegistro("Today");
        String dataatual = Oper_Data.dataHoje("yyyyMMdd");
        if (datasalva != null){
            // Dates are compared as yyyyMMdd integers, e.g. 20240315. The stored "Today" only
            // moves forward.
            int dataa = Integer.parseInt(dataatual);
            int datas = Integer.parseInt(datasalva);
            if (dataa > datas){
                r.salvaRegistro("Today",dataatual);
            }
            // One day back is tolerated: stored 20240315 with today 20240314 gives 20240314 >
            // 20240314, which is false; today 20240313 is flagged.
            menosumdia = datas - 1;
            if (menosumdia > dataa){
                seRetroagiu = true;
            }
        }else{
            r.salvaRegistro("Today",dataatual);
        }
        if (seRetroagiu){
            // When the comparison value exceeds this constant, the stored date is reset to today
            // and no rollback is reported.
            if (menosumdia > 202212100){
                r.salvaRegistro("Today",dataatual);
                seRetroagiu = false;
            }else {
                dataatual = Oper_Data.dataHoje("yyyy-MM-dd");
                mensagemBoxOk(getString(R.string.titdataretroagiu) + ": " + dataatual, getString(R.string.msgdataretroagiu));
            }
        }
        return seRetroagiu;
    }

    private void apresentaMensagem(int ind){
        // Indexes come from Licenca.indiceMensagem: 1 means near expiry, 2 means recently expired,
        // and 3 means expired with restrictions, which adds a note.
        switch (ind){
            case 1:
                mensagemBoxOk(getString(R.string.titavlicvenc1),getString(R.string.avisolicvenc1));
                break;
            case 2:
                mensagemBoxOk(getString(R.string.titavlicvenc2),getString(R.string.avisolicvenc2));
                break;
            case 3:
                String msg = getString(R.string.avisolicvenc2) + "\r\n" + getString(R.string.avlibrestricao);
                mensagemBoxOk(getString(R.string.titavlicvenc2),msg);
                break;
        }
    }

    private void mensagem(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void mensagemBoxOk(String titulo,String mensagem){
        android.app.AlertDialog msg = new android.app.AlertDialog.Builder(this).create();
        msg.setTitle(titulo);
        msg.setMessage(mensagem);
        msg.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        msg.show();
    }

    private void getNightMode(){
        Registro r = new Registro(this);
        // The stored value defaults to 0, which equals UI_MODE_NIGHT_UNDEFINED, so a first run
        // applies light mode.
        int mode = r.lerRegistro(NIGHT_MODE_KEY, 0);
        setNightMode(mode);
    }

    private void putNightMode(int mode){
        Registro r = new Registro(this);
        r.salvaRegistro(NIGHT_MODE_KEY,mode);
    }

    private void setNightMode(int mode){
        // The stored value is the mode in effect before the toggle. On startup, passing it here
        // toggles it again and restores the user's choice: a stored NIGHT_NO applies night mode.
        int uiMode = mode;
        if (mode == M_THREE_DOTS){
            uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        // Alterna o tema: o modo claro atual passa a escuro e o escuro passa a claro
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
        if (mode == M_THREE_DOTS) {
            putNightMode(uiMode);
        }
    }

    private void verificaPermissao(String strPermissao) {
        this.permissao_concedida = true;
        // Before Android M, permissions are granted at install, so the flag stays true.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            verificacao = new VerificaPermissao(this);
            verificacao.checkPermissao(strPermissao, 101);
            this.permissao_concedida = verificacao.permissaConcedida();
        }
    }

    /** The answer to a request made by verificaPermissao comes here; VerificaPermissao keeps it and shows a denial. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (verificacao != null) {
            verificacao.onRequestPermissionsResult(requestCode, permissions, grantResults);
            this.permissao_concedida = verificacao.permissaConcedida();
        }
    }
}
