/*
 * Checks a typed license key against a device serial and derives the license type, expiry and
 * warning level from it. verificaLicenca decodes the hex part of the key after its first 9
 * characters and rebuilds the text that was hashed. It then compares the first 9 characters of its
 * SHA-1 with the key's first 9 characters. licencaOk runs that check and then places today's time
 * against the expiry date derived from the factor. Call licencaOk before reading tipo, fator,
 * indiceMensagem or dataVencimento, because only it updates them.
 */
package br.com.alnerel.dataserver;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Licenca {
    /**
     * Type 2 is the fallback type; MainActivity labels it demo.
     */
    private int _tipo = 2;
    private int _fator = 0;
    private int idxmsg = 0;
    private Date dataVenc = Constantes.Data_Vencimento_Licenca;

    public int tipo() {
        return _tipo;
    }

    public int fator() {
        return _fator;
    }

    public int indiceMensagem(){
        return idxmsg;
    }

    public Date dataVencimento(){
        return dataVenc;
    }

    /**
     * _tipo is reset to the caller's default first, so a failed check reports that default. idxmsg
     * stays 0 when expiry is more than 10 days away.
     */
    public boolean licencaOk(final String chavedigitada, final String nroSerial, int tipo_padrao){
        boolean licencaOk;
        _tipo = tipo_padrao;
        licencaOk = verificaLicenca(chavedigitada,nroSerial);
        if (licencaOk){
            Date datahoje = new Date();
            // The expiry is the factor counted in days from the epoch (see Oper_Data.dataFator)
            // and is kept for dataVencimento.
            Date datafator = dataVenc = Oper_Data.dataFator(_fator);
            long dif_datahoje = datahoje.getTime();
            long dif_datafator = datafator.getTime();

            // Windows in days relative to expiry: (-10, 0] gives 1, (0, +5] gives 2, beyond +5
            // gives 3 and drops the type back to 2.
            if ((dif_datahoje > (dif_datafator - (10 * 86400000L))) && (dif_datahoje <= dif_datafator)){
                idxmsg = 1;
            }else if ((dif_datahoje > dif_datafator) && (dif_datahoje <= (dif_datafator + (5 * 86400000L)))){
                idxmsg = 2;
            }
            else if (dif_datahoje > (dif_datafator + (5 * 86400000L))) {
                idxmsg = 3;
                _tipo = 2;
            }
        }
        return licencaOk;
    }

    public boolean verificaLicenca(final String chavedigitada, final String nro_serial){
        boolean acesso_liberado;
        // The key must have more than 9 characters and nro_serial at least 12, or substring
        // throws. Example: "…" followed by "1E240" is 123456, formatted "0123456", so fator
        // "01234" = 1234 and tipo "56" = 56.
        String SERIAL = chavedigitada.substring(9);
        int novo_nro_serial;
        try {
            novo_nro_serial = Integer.parseInt(SERIAL,16);
        }catch(NumberFormatException e){
            return false;
        }
        SERIAL = String.format("%07d",novo_nro_serial);
        int tam = SERIAL.length();
        String fator = SERIAL.substring(0,tam-2);
        String tipo = SERIAL.substring(tam-2);
        int f = Integer.parseInt(fator);
        int t = Integer.parseInt(tipo);
        // The hashed text is the check letter of f+t, then serial chars 2–5, the 7-digit number
        // and serial chars 8–11; the key is accepted only if it matches character for character.
        String texto = digito(f+t) + nro_serial.substring(2,6) + SERIAL + nro_serial.substring(8,12);
        String chave = sha1(texto,9);
        acesso_liberado = chave.equals(chavedigitada.substring(0, 9));
        if (acesso_liberado){
            _fator = f;
            _tipo = t;
        }
        return acesso_liberado;
    }

    private String sha1(String texto, int tamanho){
        String sha1 = texto;
        try {
            sha1 = AeSimpleSHA1.sha1(texto);
            sha1 = sha1.substring(0, tamanho);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return sha1;
    }

    /**
     * Weighted digit sum mod 26 mapped to a lowercase letter: 123 gives 1·1+2·2+3·3 = 14, and
     * 14+97 is 'o'.
     */
    private String digito(int num){
        String texto = String.valueOf(num);
        int x = 0;
        int prod = 0;
        char c1;
        while (x < texto.length()){
            c1 = texto.charAt(x);
            prod = prod + Character.getNumericValue(c1) * (x + 1);
            x++;
        }
        prod %= 26;
        return String.valueOf((char)(prod + 97));
    }
}
