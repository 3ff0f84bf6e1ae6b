package com.telnodex.commons.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.telnodex.commons.exception.CommonsErrorCode;
import com.telnodex.commons.exception.SakErrorException;
import com.telnodex.commons.model.enums.CurrencyEnum;
import com.telnodex.commons.model.impl.Price;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class regrouping the tools for strings
 */
public class StringUtils {

    /**
     * The name is passed to both SecretKeySpec and Mac.getInstance.
     */
    private static final String HASH_ALGORITHM = "HmacSHA256";

    /**
     * Computes the HMAC of aLocation, keyed with discReference. Both strings go through
     * getBytes(), which uses the platform default charset, so the result depends on it. The output
     * is always 32 bytes.
     */
    private static byte[] encodeToData(String aLocation, String discReference) throws NoSuchAlgorithmException, SignatureException {
        byte[] crypted = null;
        try {
            Key sk = new SecretKeySpec(discReference.getBytes(), HASH_ALGORITHM);
            Mac mac = Mac.getInstance(sk.getAlgorithm());
            mac.init(sk);
            byte[] result = mac.doFinal(aLocation.getBytes());
            crypted = result;
        } catch (NoSuchAlgorithmException e1) {
            throw new SignatureException("error building signature, no such algorithm in device  SHA-256");
        } catch (InvalidKeyException e2) {
            throw new SignatureException("error building signature, invalid key SHA-256");
        }
        return crypted;
    }

    /**
     * Sign data using the given secret key with HMAC-SHA256.
     *
     * @param data      Data to be signed.
     * @param secretKey Secret key to be used in the signature's algorithm.
     * @return Returning the HMAC-SHA256 of the data as a hexadecimal string.
     */
    public static String encodeToString(String data, String secretKey) throws NoSuchAlgorithmException, SignatureException {
        return toHexString(encodeToData(data, secretKey));
    }

    /**
     * Sign data using the given secret key with HMAC-SHA256.
     *
     * @param data      Data to be signed.
     * @param secretKey Secret key to be used in the signature's algorithm.
     * @return Returning the HMAC-SHA256 of the data in Base64 format.
     */
    public static String encodeToBase64String(String data, String secretKey) throws NoSuchAlgorithmException, SignatureException {
        return toBase64(encodeToData(data, secretKey));
    }

    /**
     * NO_WRAP keeps the output on a single line, with no line breaks.
     */
    public static String toBase64(byte[] _data) {
        return Base64.encodeToString(_data, Base64.NO_WRAP);
    }

    private static String toHexString(final byte[] _bytes) {
        // Two hex digits per byte, so a 32-byte HMAC gives 64 characters.
        StringBuilder sb = new StringBuilder(_bytes.length * 2);

        Formatter formatter = new Formatter(sb);
        for (byte b : _bytes) {
            // The Formatter treats a byte as unsigned for %x, so (byte) -1 prints "ff" and 10
            // prints "0a".
            formatter.format("%02x", b);
        }

        return sb.toString();
    }

    /**
     * Builds language-country with the country in lowercase, e.g. fr_FR becomes "fr-fr". A locale
     * without a country gives "fr-".
     */
    public static String getLocale() {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return lang + "-" + country.toLowerCase(Locale.getDefault());
    }

    public static String generateUniqueKey() {
        return UUID.randomUUID().toString();
    }

    public static boolean isBlank(String value) {

        // Only null and "" count as blank. A whitespace-only string is not blank.
        return value == null || value.isEmpty();
    }

    /**
     * Formats with the device's default currency format. It then removes the local currency sign from
     * that output and appends the symbol of the named currency. For example, "12,50 €" becomes "12,50 "
     * followed by that symbol.
     */
    public static String formatPrice(float price, String currency) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();

        String priceWithoutCurrency = formatter.format(price);
        // On enleve le signe de la devise
        if (formatter instanceof DecimalFormat) {
            priceWithoutCurrency = priceWithoutCurrency.replace(((DecimalFormat) formatter).getDecimalFormatSymbols().getCurrencySymbol(), "");
        }

        return priceWithoutCurrency + CurrencyEnum.findCurrencyByName(currency).getSymbol();
    }

    /**
     * The amount is unboxed, so price.getAmount() must not be null.
     */
    public static String formatPrice(Price price) {
        return formatPrice(price.getAmount(), price.getCurrency());
    }

    /**
     * Only the language is checked, so every French locale counts, whatever its country.
     */
    public static boolean isFrench() {
        return "fr".equals(Locale.getDefault().getLanguage());
    }

    public static String getTitle() {
        return isFrench() ? "EN COURS DE TRAITEMENT" : "BEING PROCESSED";
    }

    public static String getMessage() {
        return isFrench() ? "Veuillez patientez..." : "Please wait...";
    }

    /**
     * Returns ANDROID_ID.appName.guestId, separated by dots. Both names must be non-null,
     * otherwise a settings exception is thrown.
     */
    public static String getAppIdentifier(Context appContext, String appName, String guestId) throws SakErrorException {
        if (appName == null) {
            throw CommonsErrorCode.generateSettingsException("Unable to get DeviceId, app name is null");
        }
        if (guestId == null) {
            throw CommonsErrorCode.generateSettingsException("Unable to get DeviceId, login is null");
        }
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId + "." + appName + "." + guestId;
    }
}
