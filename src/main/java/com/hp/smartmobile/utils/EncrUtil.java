package com.hp.smartmobile.utils;

import java.math.BigInteger;

public class EncrUtil {
	private static final String SEED = "0933910847463829232312312";
	private static final int RADIX = 16;

	/*
	 * In Brief: Encrypt the password
	 * Input param: "password" - the password to be encrypted
	 * Output: the encrypted password
	 */
	public static final String encrypt(String password) {
		if (password == null) { 
			return "";
		} 
		if (password.length() == 0) {
			return "";
		} 		
		final BigInteger bi_passwd = new BigInteger(password.getBytes());
		final BigInteger bi_r0 = new BigInteger(SEED);
		final BigInteger bi_r1 = bi_r0.xor(bi_passwd);

		return bi_r1.toString(RADIX);
	}

	/*
	 * In Brief: Decrypt the string
	 * Input param: "encrypted" - string to be decrypted
	 * Output: the decrypted string
	 */
	public static final String decrypt(String encrypted) {
		if (encrypted == null) {
			return "";
		} 
		if (encrypted.length() == 0) {
			return "";
		} 
		final BigInteger bi_confuse = new BigInteger(SEED);
		String retStr = "";
		try {
			final BigInteger bi_r1 = new BigInteger(encrypted, RADIX);
			final BigInteger bi_r0 = bi_r1.xor(bi_confuse);
			retStr = new String(bi_r0.toByteArray());
		} catch (Exception e) {			
		} 
		return retStr;
	}	
}
