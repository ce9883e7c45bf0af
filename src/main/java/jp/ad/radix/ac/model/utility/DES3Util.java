/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, carrying
 * ciphertext as Base64 text. cryptKey builds a 24-character key that changes every clock hour, so
 * decode only reverses encode when both use the same key, such as keys made within the same hour.
 * Both methods share the fixed IV field and the same key setup.
 */
package jp.ad.radix.ac.model.utility;

import android.util.Base64;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES暗号/復号ユーティリティ<br>
 */
public final class DES3Util {
	
	/**
	 * 設定文字セット
	 */
	private static final String encoding = "utf-8";

	
	/**
	 * キーを生成する<br>
	 * 1時間毎に変化する<br>
	 *
	 * @return キー(3DESは24byte)
	 * @throws Exception throws
	 */
	public static String cryptKey() throws Exception {
		Date date = new Date();
		// The pattern stops at the hour, so any moment from 10:00 to 10:59 hashes the same string
		// and gives the same key.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		// MD5生成
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(sdf.format(date).getBytes());
		byte[] digest = md.digest();
		
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			int value = (int) (digest[i] & 0xff);
			// Zero-pads single-digit bytes, e.g. 0x0a becomes "0a" rather than "a", so 16 bytes
			// always give 32 hex characters.
			if (value < 16) {
				key.append("0");
			}
			key.append(Integer.toHexString(value));
		}
		// MD5は32桁あるので24桁にします(4byte捨て)
		return key.toString().substring(0, 24).toLowerCase();
	}
	
	/**
	 * initialization Vector<br>
	 * 8Byte
	 */
	private static final String iv = "01234567";
	
	/**
	 * 3DES暗号化<br>
	 * CBC/PKCS5<br>
	 *
	 * @param str 文字列
	 * @param key 秘密鍵(24byte)
	 * @return 暗号文
	 * @throws Exception 失敗時
	 */
	public static String encode(String str, String key) throws Exception {
		// DESedeKeySpec reads the first 24 bytes and throws if fewer are given; a key from
		// cryptKey is 24 ASCII characters, so exactly 24 bytes.
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key.getBytes());
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
		// Base64.DEFAULT wraps long output with line breaks, which Base64.decode in decode
		// accepts.
		String base64 = Base64.encodeToString(cipher.doFinal(str.getBytes(encoding)), Base64.DEFAULT);
		return base64;
	}
	
	/**
	 * 3DES復号化<br>
	 * CBC/PKCS5<br>
	 *
	 * @param str 暗号文
	 * @param key 秘密鍵(24byte)
	 * @return 平文
	 * @throws Exception 失敗時
	 */
	public static String decode(String str, String key) throws Exception {
		DESedeKeySpec desKeySpec = new DESedeKeySpec(key.getBytes());
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
		// A wrong key or altered text usually fails the padding check and throws.
		byte[] bytes = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));
		return new String(bytes, encoding);
	}
}
