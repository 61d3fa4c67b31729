/*
 * Prints text on the printer configured in the local database. lerTabImpressoras loads name,
 * address, port, channel and timeout into fields, then imprime sends the text through PrintWiFi or
 * PrintBluetooth. The returned string is empty on success and holds an error text otherwise, while
 * numeroResposta reports 1 for success, -1 for a WiFi failure and -5 for a Bluetooth failure.
 */
package br.com.alnerel.dataserver;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

public class PrintText {
    private String printername;
    private String ip;
    private final Context context;
    /**
     * These values are kept when no record is found; values from an earlier lookup on the same
     * instance persist the same way. timeout is in milliseconds.
     */
    private int porta = 9100;
    private int print_via = 0;  // 0=wifi , outro=bluetooth
    private int timeout = 2500;
    private int numero_resposta = 0;

    public PrintText(Context _context) {
        context = _context;
    }

    public int numeroResposta() {
        return numero_resposta;
    }

    public String imprime(int regId, String texto, int oper) {
        lerTabImpressoras(regId, oper);
        String ret = "";
        numero_resposta = 1;
        if (print_via == 0) {
            PrintWiFi prnt = new PrintWiFi(ip, porta, timeout);
            try {
                prnt.imprime(texto);
            } catch (IOException ioe) {
                numero_resposta = -1;
                ret = ioe.getMessage();
            }
        } else {
            PrintBluetooth prnBt =  new PrintBluetooth(context);
            prnBt.printer_Name(printername);
            boolean impresso = prnBt.imprime(texto);
            if (!impresso) {
                ret = prnBt.mensagem();
                if (numero_resposta != 0)
                    ret = context.getString(R.string.bt_falha_conexao);
                numero_resposta = -5;
            }
        }
        return ret;
    }

    private void lerTabImpressoras(int regId, int oper) {
        try {
            String sql =  "SELECT nome, ip, porta, imprimirvia, timeout FROM impressoras WHERE id = ?";
            // With oper 100, regId is a locais id and the query takes that place's printer; with
            // any other value, regId is a printer id.
            if (oper == 100) {
                sql = "SELECT i.nome, i.ip, i.porta, i.imprimirvia, i.timeout FROM locais AS l " +
                        "INNER JOIN impressoras AS i ON i.id = l.id_impressora WHERE l.id = ?";
            }

            String[] dados = { String.valueOf(regId)};
            LerTabela lerTabela = new LerTabela(context);
            String[] campos = lerTabela.lerRegistro(sql, dados);
            // A null result leaves the fields unchanged. Only SQLiteException is swallowed, so a
            // non-numeric porta, imprimirvia or timeout throws NumberFormatException out of
            // imprime.
            if (campos != null) {
                printername = campos[0].trim();
                ip = campos[1].trim();
                porta = Integer.parseInt(campos[2]);
                print_via = Integer.parseInt(campos[3]);
                timeout = Integer.parseInt(campos[4]);
            }
        } catch (SQLiteException e) {

        }
    }

}
