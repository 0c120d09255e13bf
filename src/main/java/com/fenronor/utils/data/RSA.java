/*
 * Encrypts and decrypts with RSA keys given as Base64 text. Each public method turns the key text
 * into a Key and passes it to doFinal. doFinal splits the data into chunks the key size allows and
 * joins the results. publicKey and doFinal are package-visible so that RsaNew can use them.
 */
package com.fenronor.utils.data;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding. Keys are Base64 text: public keys X.509, private keys PKCS#8. Data
 * longer than one block is handled block by block.
 */
public class RSA {

	private static final String KEY_ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, publicKey(publicKey), data);
	}

	public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, privateKey(privateKey), data);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, privateKey(privateKey), data);
	}

	static Key publicKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
	}

	private static Key privateKey(String key) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
	}

	static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		// a block holds the key size in bytes; encryption needs 11 of them for the padding
		int block = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8
				- (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With a 1024-bit key, encryption takes 117-byte chunks, so 300 bytes split into 117, 117
		// and 66 and give 3 × 128 = 384 bytes. Decryption takes 128-byte chunks, so its input must
		// be whole blocks. Empty data gives an empty result.
		for (int offset = 0; offset < data.length; offset += block) {
			// Cipher.doFinal returns the cipher to its initialized state, so the same cipher
			// serves every chunk.
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}
}
