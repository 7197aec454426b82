/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, using Constant.key
 * and the shared ivBytes, and carries the ciphertext as Base64 text. It also turns a string into
 * an uppercase hex SHA-256 digest. AES_Decode only reverses AES_Encode while both read the same
 * key and IV bytes.
 */
package com.welrelio.apps.playstoreno2.common;

import android.util.Base64;

import com.welrelio.apps.playstoreno2.Constant;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
	/**
	 * Sixteen bytes, one AES block, which is the IV length CBC needs. Both methods read this
	 * public array, so changing it breaks decoding of text encoded before the change.
	 */
	public static byte[] ivBytes = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	public static String AES_Encode(String str) throws java.io.UnsupportedEncodingException, 
			NoSuchAlgorithmException, 
			NoSuchPaddingException, 
			InvalidKeyException, 
			InvalidAlgorithmParameterException, 
			IllegalBlockSizeException, 
			BadPaddingException {
		
		byte[] textBytes = str.getBytes("UTF-8");
		AlgorithmParameterSpec ivSpec= new IvParameterSpec(ivBytes);
		// The AES key size follows the UTF-8 byte length of Constant.key. Any length other than
		// 16, 24 or 32 bytes makes init throw InvalidKeyException.
		SecretKeySpec newKey = new SecretKeySpec(Constant.key.getBytes("UTF-8"), "AES");
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
		
		return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
	}
	
	public static String AES_Decode(String str) throws java.io.UnsupportedEncodingException, 
			NoSuchAlgorithmException, 
			NoSuchPaddingException, 
			InvalidKeyException, 
			InvalidAlgorithmParameterException, 
			IllegalBlockSizeException, 
			BadPaddingException {
		
		byte[] textBytes = Base64.decode(str, Base64.DEFAULT);
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		SecretKeySpec newKey = new SecretKeySpec(Constant.key.getBytes("UTF-8"), "AES");
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
		
		return new String(cipher.doFinal(textBytes), "UTF-8");
	}
	
	public static String makeSha256Key(String message) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// Without SHA-256 the result is not a digest but the message plus a millisecond
			// timestamp, so it differs from call to call.
			return message + "-" + System.currentTimeMillis();
		}
		try { md.update(message.getBytes("utf-8")); } catch (UnsupportedEncodingException e) { e.printStackTrace();}
		byte raw[] = md.digest();
		int len = raw.length;
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < len; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the first, so each byte
			// gives exactly two digits. For example, 0x0A gives 266, then "10a", then "0a", and
			// the 32 digest bytes give 64 characters.
			hexString.append(Integer.toString((raw[i]&0xff)+0x100,16).substring(1));
		}
		
	    return hexString.toString().toUpperCase();
	}
}
