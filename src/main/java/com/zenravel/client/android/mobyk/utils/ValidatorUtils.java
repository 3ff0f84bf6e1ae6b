/*
 * Checks user input strings against format rules and resolves the messages shown when a field is
 * required or fails validation. The format checks use regular expressions or Android's Patterns
 * and throw on null input.
 */
package com.zenravel.client.android.mobyk.utils;

import android.util.Patterns;

import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import org.json.JSONObject;

public class ValidatorUtils {

	public static boolean validateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean validateNumber(String number) {
		// At least one digit is required after the optional point, so "-.5" and "3.14" pass while
		// "5." fails.
		String regexStr = "[-+]?[0-9]*\\.?[0-9]+";
		return number.matches(regexStr);
	}

	public static boolean validateInteger(String ex) {
		// Because the digits are optional, an empty string or a lone sign also matches.
		String regexStr ="[-+]?[0-9]*";
		return ex.matches(regexStr);
	}

	public static boolean validateUrl(String url) {
		return Patterns.WEB_URL.matcher(url).matches();
	}

	public static boolean validateName(String name) {
		// Accepts letters of any script plus spaces, periods, apostrophes and hyphens, and needs
		// at least one character.
		String regexStr = "^[\\p{L} .'-]+$";
		return name.matches(regexStr);
	}

	/**
	 * Returns the error message to be used in case the field is required and missing.
	 * 
	 * @param requiredMessagePath
	 *            The path of the error message.
	 * */
	public static String getRequiredMessage(IContentAccessor contentAccessor, ContentPathVo requiredMessagePath, JSONObject locales) {
		String result = null;
		// The parser's accessor must be a RootContentAccessorFacade, or the cast throws
		// ClassCastException; its locales are set before parsing so the path resolves in those
		// locales.
		PathParser contentPathParser = new PathParser(contentAccessor);
		((RootContentAccessorFacade) contentPathParser.getContentAccessor()).setLocales(locales);
		result = contentPathParser.parseStringContentPath(requiredMessagePath);
		return result;
	}

	/**
	 * Resolves the message the same way as getRequiredMessage but returns it as an Object.
	 */
	public static Object getValidatorMessage(IContentAccessor contentAccessor, ContentPathVo validatorMessagePath, JSONObject locales) {
		Object result = null;
		PathParser contentPathParser = new PathParser(contentAccessor);
		((RootContentAccessorFacade) contentPathParser.getContentAccessor()).setLocales(locales);
		result = contentPathParser.parseStringContentPath(validatorMessagePath);
		return result;
	}

}
