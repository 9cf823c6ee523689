/*
 * Keeps a proxy user name and password as one "name:passwd" string in a resource bundle and
 * recovers the two parts when asked. The stored form is Base64 of a one-byte version prefix
 * followed by either the AES-CBC ciphertext or the plain bytes. getProxyUser and getProxyPass each
 * reload the bundle through getDecodedStrings, which Base64-decodes the sgdaccess entry and hands
 * it to dec. crypt builds both the 256-bit key and the 16-byte IV from the 32 bytes parsed out of
 * the sgdkey hex entry, so encoding and decoding must see the same sgdkey. main runs the reverse
 * path to produce the stored string.
 */
package com.lorranix.tta.webservices.client.views;

import com.jalnotor.cid.common.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SgdPasswd {
	private static final String BUNDLE    = "com.lorranix.tta.webservices.client.views.Resources";
	private static final String SGDACCESS = "sgdaccess";
	private static final String SGDKEY    = "sgdkey";
	private static final int    RANDLEN   = 32;

    /**
     * Holds whichever bundle getEncodedString loaded last; each lookup replaces it.
     */
    private static ResourceBundle sm_Resources = null;
    
    // simple command-line utility to encrypt or decrypt a "name:passwd" string
    // Usage: SgdPasswd [--encode|--decode] "plaintext"|"base64edtext"
    public static void main(String[] args) {
        if ((args.length == 2) && (args[0].equals("--encode"))) {
        	// The printed value starts with '1' after decoding when a usable sgdkey was found,
        	// otherwise '0' with the text stored unencrypted.
        	System.out.println(Base64.encode(enc(args[1].getBytes())));
        } else if ((args.length == 2) && (args[0].equals("--decode"))) {
        	System.out.println(new String(dec(Base64.decode(args[1]))));
        } else {
        	System.out.println("Usage: SgdPasswd --encode name:passwd");
        }
    }

    // retrieve user name and password from obfuscated string
    public static String getProxyUser() {
    	String[] fields = new String[2];
    	fields[0] = null;
    	fields[1] = null;

    	// Returns "" rather than null when the entry is missing, cannot be decrypted or has no
    	// name before the colon.
    	return (getDecodedStrings(fields) ? fields[0] : "");
    }
    
    public static String getProxyPass() {
    	String[] fields = new String[2];
    	fields[0] = null;
    	fields[1] = null;
    	
    	// Decodes again independently of getProxyUser, so each call re-reads the bundle and
    	// repeats the decryption.
    	return (getDecodedStrings(fields) ? fields[1] : "");
    }
    
    // retrieve encoded string from resource bundle
	private static String getEncodedString(String key) {
		String str = "";
    	boolean found = false;
		
        try {
    		sm_Resources = ResourceBundle.getBundle(BUNDLE);
            // Key names match ignoring case, and the loop stops at the first match, so among names
            // differing only in case the bundle's enumeration order decides.
            for (Enumeration keys = sm_Resources.getKeys(); (! found && keys.hasMoreElements()); ) {
                String k = keys.nextElement().toString();
                if (k.equalsIgnoreCase(key)) {
                	found = true;
                	str = sm_Resources.getString(k);
                }
            }
        } catch (MissingResourceException e) {
        	// A missing bundle leaves str as "", which callers treat the same as a missing key.
        	; 	// resource could not be found
        }
		
		return str;
	}

	// splits the decoded name:passwd string into fields; returns true on success
	private static boolean getDecodedStrings(String[] fields) {
		String encoded = getEncodedString(SGDACCESS);
		boolean stat = false;
    	
		if ((encoded != null) && (encoded.length() > 0)) {
			// string obfuscation is like so:
    		//   enc-string = base64(ver-byte + (aes(name:passwd) | name:passwd))
			//     ver-byte = "1" if encrypted, "0" if not.
			byte[] plain = dec(Base64.decode(encoded));
			if (plain != null) {
				String decoded = new String(plain);
		    	int offset = decoded.indexOf(":");
		    	
		    	// Splits at the first colon and requires a non-empty name: "bob:a:b" gives "bob"
		    	// and "a:b", while ":x" leaves stat false.
		    	if (offset > 0) {
		    		fields[0] = decoded.substring(0, offset);
		    		fields[1] = decoded.substring(offset+1);
		    		stat = true;
		    	}
			}
		}
		
		return stat;
	}
	
	// symmetric key derived from SGDKEY and RANDOM
	private static byte[] getKey(byte[] sgdkey) {
        byte[] sgdpart = new byte[23];
		// Copies bytes 3..25, then XORs the even positions with bytes counted from the end: i=0
		// with sgdkey[31], i=2 with sgdkey[30], up to i=22 with sgdkey[20].
		System.arraycopy(sgdkey, 3, sgdpart, 0, sgdpart.length);
        for (int i = 0; i < sgdpart.length; i+=2) {
        	sgdpart[i] = (byte) (sgdpart[i] ^ sgdkey[sgdkey.length-1-(i/2)]);
        }

        // hashed key mitigates insufficient SGDKEY length
		return digestSHA256(sgdpart);
	}

	// intialization vector derived from SGDKEY and RANDOM
	private static byte[] getIv(byte[] sgdkey) { // 16 bytes
        byte[] sgdpart = new byte[19];
		// Copies bytes 9..27, then XORs the odd positions with the leading bytes: i=1 with
		// sgdkey[0], i=3 with sgdkey[1], up to i=17 with sgdkey[8].
		System.arraycopy(sgdkey, 9, sgdpart, 0, sgdpart.length);
        for (int i = 1; i < sgdpart.length; i+=2) {
        	sgdpart[i] = (byte) (sgdpart[i] ^ sgdkey[i/2]);
        }

        byte[] iv = new byte[16];
		// Bytes 11..26 of the 32-byte digest become the IV.
		System.arraycopy(digestSHA256(sgdpart), 11, iv, 0, 16);

        return iv;
	}

	// extract RANDOM as bytes from SGDKEY
	// 64 ASCII hex digits (32 bytes) required
	private static byte[] getSgdKey() {
		String key = getEncodedString(SGDKEY);
		byte[] bkey = key.getBytes();

		// At least 64 characters are needed, and any beyond 64 are ignored; a shorter or missing
		// entry gives null, so crypt returns null.
		if ((bkey != null) && (bkey.length >= (2*RANDLEN))) {
			byte[] skey = new byte[RANDLEN];
			for (int i = 0; i < RANDLEN; i++) {
				// Each pair of hex characters becomes one byte, first character as the high
				// nibble: "a7" gives 0xA7. A character counts as a digit up to '9', as lowercase
				// from 'a', and as uppercase otherwise.
				skey[i] = (byte) (bkey[i*2] - ((bkey[i*2] <= '9') ? '0' : ((bkey[i*2] >= 'a') ? ('a'-10) : ('A'-10))));
				skey[i] = (byte) (skey[i] << 4);
				skey[i] = (byte) (skey[i] | ((bkey[i*2+1] - ((bkey[i*2+1] <= '9') ? '0' : ((bkey[i*2+1] >= 'a') ? ('a'-10) : ('A'-10)))) & 0x0f));
			}
			return skey;
		}

		return null;
	}

	// SHA-256 hash
	private static byte[] digestSHA256(byte[] input) {
		byte[] digest = null;
		MessageDigest msgDigest = null;

		try {
			msgDigest = MessageDigest.getInstance("SHA-256");
			msgDigest.reset();
			digest = msgDigest.digest(input);
		} catch (NoSuchAlgorithmException e) {
		}

		// Null if SHA-256 is unavailable, which crypt checks before building the cipher.
		return digest;
	}

	// symmetric encrypt/decrypt with AES (256-bit key)
	private static byte[] crypt(byte[] input, boolean encrypt) { // 16 byte blocks
		byte[] output = null;

		try {
			// extract key, iv from 32 arbitrary bytes
			byte[] sgdkey = getSgdKey();
				if (sgdkey == null) { return null; }
			byte[] key = getKey(sgdkey);
			byte[] iv = getIv(sgdkey);

			if ((key != null) && (iv != null)) {
					SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

				if (cipher != null) {
						cipher.init(((encrypt) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), keyspec, new IvParameterSpec(iv));
						// Any crypto failure, such as bad padding from a different sgdkey, is
						// swallowed and leaves output null.
						output = cipher.doFinal(input);
				}
			}
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException e) {
		}

		return output;
	}

	private static byte[] enc(byte[] src) {
		byte[] obuf = crypt(src, true);
		byte[] enc = null;

		// Without key material the source bytes are stored as they are, behind the 0x30 prefix.
		if (obuf == null) {
			enc = new byte[1+src.length];
			enc[0] = 0x30; // '0'
			System.arraycopy(src, 0, enc, 1, src.length);
		} else {
			enc = new byte[1+obuf.length];
			enc[0] = 0x31; // '1'
			System.arraycopy(obuf, 0, enc, 1, obuf.length);
		}

		return enc;
	}

	private static byte[] dec(byte[] src) {
		byte[] dec = null;

		// Any first byte other than 0x30 is taken as ciphertext; a failed decryption returns null,
		// which getDecodedStrings checks.
		if (src[0] == 0x30) { // '0'
			dec = new byte[src.length-1];
			System.arraycopy(src, 1, dec, 0, src.length-1);
		} else {
			byte[] ibuf = new byte[src.length-1];
			System.arraycopy(src, 1, ibuf, 0, src.length-1);
			dec = crypt(ibuf, false);
		}

		return dec;
	}
}
