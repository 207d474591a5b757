/*
 * MD5 of the string's UTF-8 bytes, with each byte written as two uppercase hex digits. Masking
 * with 0xff turns byte -1 into 255, giving "FF". Any failure, including a null argument, is
 * rethrown as IllegalStateException.
 */
package com.garmetro.jsypj.base.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class AbMd5 {

	/** 返回字符串 UTF-8 编码的 MD5 摘要，32 位大写十六进制 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
