package com.zenravel.client.android.mobyk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils {

	/**
	 * Returns s decoded as UTF-8 URL text, or s itself when decoding changes nothing or s is not
	 * valid URL-encoded text (e.g. a lone "%").
	 */
	public static String isUrlEncoded(String s) {
		String res = s;
		try {
			String decoded = URLDecoder.decode(s, "UTF-8");
			// URLDecoder returns the same instance when nothing was decoded
			if(s != decoded) return decoded;
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return res;
	}
}
