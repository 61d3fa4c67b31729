/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as 40 lowercase hex characters; sha1
 * encodes the text as ISO-8859-1 first, and convertToHex writes the high nibble, then the low
 * nibble, of each byte.
 */
package br.com.alnerel.dataserver;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

	public static String sha1(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    byte[] passwordBytes = password.getBytes("ISO-8859-1");
	    md.update(passwordBytes, 0, passwordBytes.length);
	    return convertToHex(md.digest());
	}
	private static String convertToHex(byte[] data) {
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) {
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        // The loop body runs twice per byte, first with the high nibble and then with the low
	        // one set at its end; for example, byte 0xA3 appends 'a' then '3'.
	        do {
	            if ((0 <= halfbyte) && (halfbyte <= 9)) {
	                buf.append((char) ('0' + halfbyte));
				} else {
	                buf.append((char) ('a' + (halfbyte - 10)));
				}
	            halfbyte = b & 0x0F;
	        } while(two_halfs++ < 1);
	    }
	    return buf.toString();
	}
}
