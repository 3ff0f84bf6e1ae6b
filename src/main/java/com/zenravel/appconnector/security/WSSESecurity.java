/*
 * Produces WSSE UsernameToken header strings from a login and password. These come either from the
 * settings arguments wsse_login and wsse_password, matched case-insensitively, or from the
 * two-string constructor. buildCredentials takes a GMT timestamp and a random hex nonce, hashes
 * nonce, timestamp and password together, and assembles the token text. getWsseAuthorize supplies
 * the fixed profile string. makeSecurity does nothing, so callers must place these strings on
 * requests themselves, and each buildCredentials call yields a fresh nonce and timestamp.
 */
package com.zenravel.appconnector.security;

import android.util.Base64;
import android.util.Log;

import com.zenravel.connector.exception.ServiceException;
import com.zenravel.connector.http.security.ISecurity;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.settings.Settings;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;

/**
 * WSSE UsernameToken authentication.
 */
public class WSSESecurity implements ISecurity {

	/**
	 * Default name.
	 */
	public static final String NAME = "WSSE";
	private static final int NONCE_LENGTH = 16;
	/**
	 * Evaluates to "X-WSSE".
	 */
	public static final String CREDENTIAL_KEY = "X-" + NAME;
	public static final String AUTHORIZATION_KEY = "Authorization";
	private String login;
	private String pwd;

	@Override
	public String getType() {
		return NAME;
	}

	public WSSESecurity(Settings settings) {
		super();
		if (settings != null) {
			List<ArgumentValue> values = settings.getArguments();
			if (values != null && !values.isEmpty()) {
				for (ArgumentValue value : values) {
					if ("wsse_login".equalsIgnoreCase(value.getName())) {
						this.login = value.getValue().toString();
					} else if ("wsse_password"
							.equalsIgnoreCase(value.getName())) {
						this.pwd = value.getValue().toString();
					}
				}
			}
		}
	}

	public WSSESecurity(String login, String password) {
		super();
		this.login = login;
		this.pwd = password;
	}

	/**
	 * Any failure, such as the SHA1 digest or SHA1PRNG generator being unavailable, is logged and
	 * an empty string is returned instead of an exception.
	 */
	public String buildCredentials() {
		String wsse = "";
		try {
			String timestamp = generateDate();
			String nonce = generateNonce();
			// The same nonce and timestamp go into both the digest and the token, so a receiver
			// can recompute the digest from the token fields.
			String digest = generatePasswordDigest(pwd, nonce, timestamp);
			wsse = getWsseToken(login, digest, nonce, timestamp);
		} catch (Exception e) {
			Log.e("WSSESecurity", "failed to build credentials", e);
		}
		return wsse;
	}

	public String getWsseAuthorize() {
		return "WSSE profile=\"UsernameToken\"";
	}

	private String getWsseToken(String username, String digest, String nonce,
			String created) {
		return "UsernameToken Username=\"" + username
				+ "\", PasswordDigest=\"" + digest + "\", Nonce=\"" + nonce
				+ "\", Created=\"" + created + "\"";
	}

	/**
	 * Current time in GMT, formatted as yyyy-MM-dd'T'HH:mm:ss'Z'.
	 * 
	 * @return the formatted date
	 */
	private String generateDate() {
		Date d = new Date();
		// The trailing Z is a literal, which is correct only because the zone is set to GMT on the
		// next line; the numeric pattern makes the locale irrelevant to the digits.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
				Locale.FRENCH);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(d);
	}

	private String generatePasswordDigest(String password, String nonce, String time)
			throws Exception {
		// The nonce is hashed as its hex text, not its raw bytes, and the string is encoded with
		// the platform default charset; a null password appends "null".
		String temp = nonce + time + password;
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] pwdByte = temp.getBytes();
		byte[] pwdByteSha1 = md.digest(pwdByte);
		// SHA-1 gives 20 bytes, or 40 hex characters; those hex characters, not the raw digest,
		// are Base64-encoded, yielding 56 characters.
		String hexSha1 = byteToHex(pwdByteSha1);
		byte[] hexbytes = hexSha1.getBytes();
		return new String(android.util.Base64.encode(hexbytes, android.util.Base64.NO_WRAP));
	}

	private String generateNonce() throws Exception {
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		// 16 random bytes become a 32-character lowercase hex nonce.
		byte[] temp = new byte[NONCE_LENGTH];
		sr.nextBytes(temp);
		return new String(Hex.encodeHex(temp));
	}

	private String byteToHex(byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// A negative byte prints as its unsigned value, so -1 becomes "ff", keeping every byte
			// at two characters.
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	@Override
	public void makeSecurity(HttpClient c, HttpMethodBase m)
			throws ServiceException {

	}
}
