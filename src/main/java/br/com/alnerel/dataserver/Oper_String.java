/*
 * Static text helpers: one turns an object array into an array of its toString values, the other
 * pads two strings to equal length and concatenates the decimal sums of their paired character
 * codes.
 */
package br.com.alnerel.dataserver;

public class Oper_String {

    /**
     * A null array yields null; a null element stops the loop and leaves that entry and later ones
     * null, because the exception is swallowed.
     */
    public static String[] matrizObjectToString(Object[] mat_object) {
        String[] retorno = null;
        try {
            retorno = new String[mat_object.length];
            for (int i = 0; i < mat_object.length; i++) {
                retorno[i] = mat_object[i].toString();
            }
        } catch (Exception e) {
        }
        return retorno;
    }

    public static String intercalaStrings(String txt1, String txt2) {
        // completa a menor String com espaços e junta a soma numérica dos caracteres de mesma posição
        StringBuilder novaString = new StringBuilder();
        String nova1 = txt1;
        String nova2 = txt2;
        int tam1 = txt1.length();
        int tam2 = txt2.length();
        if (tam1 != tam2) {
            if (tam1 > tam2) {
                char[] spa = new char[tam1 - tam2];
                nova2 = nova2.concat(new String(spa).replace("\0", " "));
            } else {
                char[] spa = new char[tam2 - tam1];
                nova1 = nova1.concat(new String(spa).replace("\0", " "));
            }
        }
        for (int i = 0; i < nova1.length(); i++) {
            char c1 = nova1.charAt(i);
            char c2 = nova2.charAt(i);
            // char plus char is int arithmetic, so each sum is appended as digits: "ab" and "a"
            // pad to "a ", giving 97+97=194 and 98+32=130, so "194130".
            novaString.append(c1 + c2);
        }
        return novaString.toString();
    }
}
