/*
 * Static helpers for hex conversion, SHA-1 and MD5 digests, and RSA, AES, DES and triple-DES
 * encryption over byte arrays, built on the JCA Cipher, MessageDigest and SecretKeyFactory APIs.
 * The methods share no state, and each crypto method creates a fresh Cipher or MessageDigest per
 * call. Every method returns null when a required argument is null. The crypto methods also return
 * null when a checked crypto exception occurs, after printing its stack trace. The hex helpers
 * convert between the byte arrays these methods take and return and uppercase hex text.
 */
package com.melsavio.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	/**
	 * Parses pairs of hex digits into bytes, high nibble first, and returns null for null or
	 * odd-length input. For example "1F": '1' gives 1, 'F' gives 'F'-'A'+10 = 15, and (1 << 4) |
	 * 15 = 31.
	 */
	public static byte[] hexToBytes(String hex){
		byte[] bytes = null;
		if (hex != null && hex.length() % 2 == 0){
			bytes = new byte[hex.length() >> 1];
			int length = hex.length();
			byte b1, b2;
			for (int i = 0 ; i < length - 1; i += 2){
				// Characters at or above 'A' are read as letters counting from 10, and all others
				// as digits counting from '0'.
				b1 = (byte)(hex.charAt(i) >= 'A' ? hex.charAt(i) - 'A' + 10 : hex.charAt(i) - '0');
				b2 = (byte)(hex.charAt(i + 1) >= 'A' ? hex.charAt(i + 1) - 'A' + 10 : hex.charAt(i + 1) - '0');
				// Masking keeps only the low four bits, so each character contributes exactly one
				// nibble.
				b1 = (byte)(b1 & 0x0F); 
				b2 = (byte)(b2 & 0x0F);
				b1 = (byte) (b1 << 4);
				// The index i advances two characters per output byte, so i/2 is the byte
				// position.
				bytes[i/2] = (byte) (b1 | b2);
			}
		}
		return bytes;
	}
	
	/**
	 * Uses the "RSA" transformation with the provider's default mode and padding. Either half of a
	 * key pair is accepted, and any other Key type yields null without trying the cipher.
	 */
	public static byte[] rsaEncrypt(byte[] data, Key key){
		byte[] result = null;
		if (data != null && key != null && (key instanceof PublicKey || key instanceof PrivateKey)){
			try {
				Cipher cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Uses the provider's default AES mode and padding with no IV, so the output is decrypted by
	 * aesDecrypt given the same key bytes.
	 */
	public static byte[] aesEncrypt(byte[] data, byte[] key){
		byte[] result = null;
		if (data != null && key != null){
			int keyLength = key.length;
			byte[] realKey = key;
			// Keys shorter than 16 bytes are zero-filled to 16, so a 5-byte key keeps its 5 bytes
			// followed by 11 zeros. Longer keys pass unchanged, so lengths other than 16, 24 or 32
			// are rejected in init and return null.
			if (keyLength < 16){
				realKey = new byte[16];
				System.arraycopy(key, 0, realKey, 0, keyLength);
			}
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(realKey, "AES"));
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * CBC with PKCS5 padding always produces whole 16-byte blocks. A 16-byte input becomes 32
	 * bytes, because padding adds a full block when the length is already a multiple of 16. Use
	 * aesCbcDecrypt with the same key and IV bytes to reverse it.
	 */
	public static byte[] aesCbcEncrypt(byte[] data, byte[] key, byte[] iv){
		byte[] result = null;
		if (data != null && key != null && iv != null){
			byte[] realKey = key;
			int keyLength = key.length;
			if (keyLength < 16){
				realKey = new byte[16];
				System.arraycopy(key, 0, realKey, 0, keyLength);
			}
			byte[] realIv = iv;
			int ivLength = iv.length;
			// A short IV is zero-filled to 16 bytes. An IV longer than 16 bytes is passed
			// unchanged and rejected in init, giving null.
			if (ivLength < 16){
				realIv = new byte[16];
				System.arraycopy(iv, 0, realIv, 0, ivLength);
			}
			
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(realKey, "AES"), new IvParameterSpec(realIv));
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return null;
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				return null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalBlockSizeException e) {
				// This handler falls through to the final return, where result is still null
				// because doFinal threw.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the 20-byte SHA-1 digest of the whole array.
	 */
	public static byte[] sha1(byte[] data){
		byte[] result = null;
		if (data != null){
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				result = md.digest(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Reverses rsaEncrypt: data produced with one key of a pair is decoded with the matching key.
	 * A Key that is neither public nor private yields null.
	 */
	public static byte[] rsaDecrypt(byte[] data, Key key){
		byte[] result = null;
		if (data != null && key != null && (key instanceof PublicKey || key instanceof PrivateKey)){
			try {
				Cipher cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.DECRYPT_MODE, key);
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Pads short keys exactly as aesEncrypt does, so the same key bytes on both sides produce the
	 * same 16-byte AES key.
	 */
	public static byte[] aesDecrypt(byte[] data, byte[] key){
		byte[] result = null;
		if (data != null && key != null){
			int keyLength = key.length;
			byte[] realKey = key;
			if (keyLength < 16){
				realKey = new byte[16];
				System.arraycopy(key, 0, realKey, 0, keyLength);
			}
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(realKey, "AES"));
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Applies the same key and IV zero-fill as aesCbcEncrypt and strips the PKCS5 padding. Corrupt
	 * input or mismatched key or IV bytes make doFinal throw, which yields null.
	 */
	public static byte[] aesCbcDecrypt(byte[] data, byte[] key, byte[] iv){
		byte[] result = null;
		if (data != null && key != null && iv != null){
			byte[] realKey = key;
			int keyLength = key.length;
			if (keyLength < 16){
				realKey = new byte[16];
				System.arraycopy(key, 0, realKey, 0, keyLength);
			}
			byte[] realIv = iv;
			int ivLength = iv.length;
			if (ivLength < 16){
				realIv = new byte[16];
				System.arraycopy(iv, 0, realIv, 0, ivLength);
			}
			
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(realKey, "AES"), new IvParameterSpec(realIv));
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return null;
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
				return null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the 16-byte MD5 digest of the whole array.
	 */
	public static byte[] md5(byte[] data){
		byte[] result = null;
		if (data != null){
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				result = md.digest(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Emits two uppercase hex characters per byte, high nibble first, so the output is twice the
	 * input length. hexToBytes reads this form back.
	 */
	public static String bytesToHex(byte[] data){
		String hex = null;
		if (data != null){
			int length = data.length;
			StringBuilder sb = new StringBuilder();
			byte b1, b2;
			char h1, h2;
			for (int i = 0; i < length; i++){
				// The right shift sign-extends negative bytes, so the mask is needed. Byte 0xAB
				// (-85) >> 4 is -6, and -6 & 0x0F = 10, which prints as 'A'.
				b1 = (byte) ((data[i] >> 4) & 0x0F);
				b2 = (byte) (data[i] & 0x0F);
				h1 = b1 > 9 ? (char)(b1 - 10 + 'A') : (char)(b1 + '0');
				h2 = b2 > 9 ? (char)(b2 - 10 + 'A') : (char)(b2 + '0');
				sb.append(h1).append(h2);
			}
			hex = sb.toString();
		}
		return hex;
	}
	
	public static byte[] desDecrypt(byte[] data, byte[] key){
		byte[] result = null;
		// Only an exact 8-byte key is accepted, and any other length returns null without trying
		// the cipher.
		if (data != null && key != null && key.length == 8 ){
			try {
				// The key goes through SecretKeyFactory, and the provider's default DES mode and
				// padding are used.
				Cipher cipher = Cipher.getInstance("DES");
				SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Keys shorter than 24 bytes are zero-filled to 24. DESedeKeySpec uses only the first 24
	 * bytes, so extra bytes in a longer key are ignored.
	 */
	public static byte[] tripleDesDecrypt(byte[] data, byte[] key){
		byte[] result = null;
		if (data != null && key != null){
			int keyLength = key.length;
			byte[] realKey = key;
			// For example, a 16-byte key keeps its 16 bytes followed by 8 zero bytes.
			if (keyLength < 24){
				realKey = new byte[24];
				System.arraycopy(key, 0, realKey, 0, keyLength);
			}
			try {
				Cipher cipher = Cipher.getInstance("DESede");
				SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
				DESedeKeySpec tripleDESkey = new DESedeKeySpec(realKey);
				SecretKey secretKey = skf.generateSecret(tripleDESkey);
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Uses the same key padding and default DESede transformation as tripleDesDecrypt, so the same
	 * key bytes passed to both round-trip the data.
	 */
	public static byte[] tripleDesEncrypt(byte[] data, byte[] key){
		byte[] result = null;
		if (data != null && key != null){
			int keyLength = key.length;
			byte[] realKey = key;
			if (keyLength < 24){
				realKey = new byte[24];
				System.arraycopy(key, 0, realKey, 0, keyLength);
			}
			try {
				Cipher cipher = Cipher.getInstance("DESede");
				SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
				DESedeKeySpec tripleDESkey = new DESedeKeySpec(realKey);
				SecretKey secretKey = skf.generateSecret(tripleDESkey);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				
				result = cipher.doFinal(data);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				result = null;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				result = null;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				result = null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				result = null;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
}
