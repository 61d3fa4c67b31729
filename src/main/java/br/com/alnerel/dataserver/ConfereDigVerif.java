/*
 * Builds a check code from the first tamanho hex characters of the SHA-1 of ent, and digitoConfere
 * compares that code with the given digit string.
 */
package br.com.alnerel.dataserver;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class ConfereDigVerif {
	
	public static boolean digitoConfere(String ent, String digito, int tamanho) {
		String dv = digito(ent, tamanho);
		return dv.equals(digito);
	}

	public static String digito(String ent, int tamanho) {
		String sent = ent;
		// -----------
		try {
			sent = AeSimpleSHA1.sha1(sent);
			// The length cap keeps substring in range, so a tamanho of 50 yields all 40
			// characters.
			if ( tamanho > sent.length() ) {
				tamanho = sent.length();
			}
			sent = sent.substring(0, tamanho);
		} catch (NoSuchAlgorithmException er) {
			
		} catch (UnsupportedEncodingException er) {
			
		}
		// -------------
		return sent;
	}

}
