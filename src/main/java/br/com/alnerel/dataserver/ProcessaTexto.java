/*
 * Checks and dispatches one incoming request. processa reads a header of hash, device id and
 * request type from the text before the third Constantes.SEP_CHAR_179, answers a status check at
 * once, rejects text that lacks Constantes.TERMINADOR or fails its check digits, and verifies the
 * device through ConfereDispositivo. The rest of the text goes to ProcessaComandoSQL, and
 * data-returning answers get a check value put in front. Outcome codes, the device id, the free id
 * and the message flag stay in fields that callers read through the getters after processa.
 */
package br.com.alnerel.dataserver;

import android.content.Context;

public class ProcessaTexto {
    private int numero_resposta = 0;
    private int tipo_consulta = 0;
    private String id_dispositivo = "";
    private int retorno_cliente = 0;
    private int id_free = -1;
    private boolean show_msg = true;
    private final Context context;
    public ProcessaTexto(Context context) {
        this.context = context;
    }
    public int numeroResposta() {
        return numero_resposta;
    }
    public int tipoConsulta() { return tipo_consulta; }
    public String id_Dispositivo() { return id_dispositivo; }
    public int retornoCliente() { return retorno_cliente; }
    public int id_Free() { return id_free; }
    public boolean apresentaMensagem() { return show_msg; }
    public String processa(String texto, int tipoIp) {
        int tipoHash = 0;
        texto = texto.trim();
        // The header ends at the third Constantes.SEP_CHAR_179; with fewer separators the whole
        // text is header and the payload is empty.
        int posFinalCampo = posicaoCaracter(texto);
        if (posFinalCampo == -1) { posFinalCampo = texto.length(); }
        String campo = texto.substring(0,posFinalCampo);
        String[] tmp = campo.split(Constantes.BARRA_CHAR_179,-1);
        campo = tmp[0].trim();
        // tipoHash 1 means no check; 2 ("sha1") skips checking the content but still signs the
        // answer; 0 verifies the header value as check digits.
        if (campo.equals("") || campo.equals("null")) {
            tipoHash = 1;
        } else if (campo.equals("sha1")) {
            tipoHash = 2;
        }
        id_dispositivo = (tmp.length > 1) ? tmp[1].trim() : "";
        numero_resposta = 0;
        retorno_cliente = 0;
        try {
            // A missing or non-numeric third field gives type 999 and an empty answer.
            tipo_consulta = Integer.parseInt(tmp[2].trim());
        } catch(Exception e) {
            tipo_consulta = 999;
            return "";
        }
        if ((tipo_consulta == 0) && (tipoHash == 1) && (id_dispositivo.equals("0"))) {
            numero_resposta = 1; // Status online...
            retorno_cliente = VersaoApp.versionCode(context); // Versao atualizada do servidor
            return "";
        }
        // Type 0 is exempt; any other type without the terminator gets -2.
        if ((tipo_consulta != 0) && faltaTerminador(texto)) {
            numero_resposta = -2;
            return "";
        }
        int posFinalHash = texto.indexOf(Constantes.SEP_CHAR_179);
        String conteudo = texto.substring(posFinalHash + 1);
        if ((tipoHash == 0) && (! ConfereDigVerif.digitoConfere(conteudo, campo, 8))) {
            numero_resposta = -2;
            return "";
        }
        String marca = "";
        // A ninth character of the device id is a mark: "l" skips the device check and hides
        // messages, and "p" adds one to tipoIp and hides them once the check passes.
        if (id_dispositivo.length() > 8) {
            marca = id_dispositivo.substring(8,9);
            id_dispositivo = id_dispositivo.substring(0,8);
        }
        boolean upRetCli = !marca.equals("l");
        show_msg = upRetCli;
        if (upRetCli) {
            if (marca.equals("p")) {
                tipoIp++;
            }
            ConfereDispositivo cd = new ConfereDispositivo();
            upRetCli = cd.idDispCadastrado(context, id_dispositivo, tipoIp);
            if (! upRetCli) {
                numero_resposta = cd.Resposta();
                return "";
            }
            retorno_cliente = cd.RetornoCliente();
            show_msg = !marca.equals("p");
        }
        if (tipo_consulta == 0) {
            numero_resposta = 1;
            return "";
        }

        campo = (posFinalCampo < texto.length()) ? texto.substring(posFinalCampo + 1) : "";
        ProcessaComandoSQL pcsql = new ProcessaComandoSQL(context);
        if (tipo_consulta == 40) {
            pcsql.id_Dispositivo(id_dispositivo); // Atualiza o id_dispositivo no comando sql (Comanda)...
        }
        String respConsulta = pcsql.processa(campo, tipo_consulta);
        numero_resposta = pcsql.numeroResposta();
        if (tipo_consulta == 40) { // 40 = UpdateFreeId...
            id_free = pcsql.id_Free();
        }
        // A zero or negative result returns the raw text, which holds an error message or nothing,
        // without a check value.
        if (numero_resposta <= 0) {
            return respConsulta;
        }
        if (((tipoHash == 0)||(tipoHash == 2)) && (tipoComRetornoDados(tipo_consulta))) {
            respConsulta = ConfereDigVerif.digito(respConsulta, 16) + Constantes.SEP_CHAR_179 + respConsulta;
        }
        return respConsulta;
    }
    /**
     * Returns the index of the third Constantes.SEP_CHAR_179, or -1 when there are fewer than
     * three.
     */
    private int posicaoCaracter(String value) {
        int a = -1;
        for (int i = 0; i < 3; i++) {
            a = value.indexOf(Constantes.SEP_CHAR_179,a+1);
            if (a == -1) {
                break;
            }
        }
        return a;
    }
    private boolean faltaTerminador(String value) {
        return ! value.endsWith(Constantes.TERMINADOR);
    }
    private boolean tipoComRetornoDados(int tipoConsulta) {
        return (tipoConsulta == 6) || (tipoConsulta == 7) || (tipoConsulta == 8) || (tipoConsulta == 60) || (tipoConsulta == 70);
    }
}
