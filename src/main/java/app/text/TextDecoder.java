package app.text;

import app.keystore.StringDecoder;

/** Hidden-string decoding of app.keystore: hands each call on to StringDecoder's matching method. */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(String encodedString, char sequenceSeed, char keyType) {
        return StringDecoder.decodeByKey(encodedString, sequenceSeed, keyType);
    }
}
