/*
 * Decrypts Base64 text with the fixed public key held in RsaUtils, reusing the chunked doFinal of
 * RSA.
 */
package com.fenronor.utils.data;

import javax.crypto.Cipher;

/** Opens what the matching private key encrypted, with RsaUtils.RSA_PUBLIC. */
public class RsaNew {

	public static String decryptByPublic(String encoded) throws Exception {
		byte[] data = RSA.doFinal(Cipher.DECRYPT_MODE, RSA.publicKey(RsaUtils.RSA_PUBLIC), Base64.decode(encoded));
		// The bytes become text in the platform default charset.
		return new String(data);
	}
}
