/*
 * Derives a code of tamanho characters from base. The text and its reverse go through
 * Oper_String.intercalaStrings, then AeSimpleSHA1.sha1, and the first tamanho characters of the
 * hash are kept.
 */
package br.com.alnerel.dataserver;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/** The code that SalvaLicenca's "ultdata#" command must carry for a device. */
public class GeraSenhaMestra {

    public String geraSenha(String base, int tamanho) {
        String invertida = new StringBuilder(base).reverse().toString();
        try {
            return AeSimpleSHA1.sha1(Oper_String.intercalaStrings(base, invertida)).substring(0, tamanho);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
