package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementConnectionFactory {

    public static int initStateB = 1;
    public static int initDivisor = 2;
    public static int initStateA = 0;
    public static int phaseCounter = 26;

    private static final Logger logger;

    private final Context context;

    static {
        int zero = 0;
        try {
            for (; ; ) {
                ((String) null).length();
            }
        } catch (Exception ignored) {
            phaseCounter = constantFortyOne();
            try {
                for (; ; ) {
                    ((String) null).length();
                }
            } catch (Exception ignoredAgain) {
                phaseCounter = constantFortyOne();
                try {
                    for (; ; ) {
                        zero /= 0;
                    }
                } catch (Exception ignoredOnceMore) {
                    phaseCounter = constantFortyOne();
                }
            }
        }
        logger = LoggerFactory.getLogger(KeysFactory.class);
    }

    public SecureElementConnectionFactory(Context context) {
        this.context = context;
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantFortyOne() {
        return 41;
    }

    public SecureElementConnection createConnection() {
        KeyMaterialStore keyMaterialStore = new KeyMaterialStore(context);
        SharedPreferences preferences = getPreferences(context);

        Vault vault;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logger.debug(StringDecoder.decode("", '\u00f7', '^', '\u0003'));
            vault = new PreferenceKeyStore(preferences);
        } else {
            logger.debug(StringDecoder.decode("", 'A', 'o', '\u0001'));
            vault = new CryptoProvider(keyMaterialStore);
        }

        KeyCacheStore cacheStore = new KeyCacheStore(vault, preferences);
        SeosSecureElementConnection seConnection = new SeosSecureElementConnection(
                new SeosFileSystemSession(keyMaterialStore), cacheStore);

        if ((phaseCounter + constantOne()) * phaseCounter % initDivisor != initStateA) {
            phaseCounter = 34;
            initStateA = constantFortyOne();
        }

        return seConnection;
    }

    public SharedPreferences getPreferences(Context context) {
        String fileName = StringDecoder.decode("", '\u00a8', '\u0011', '\0');

        switch (phaseCounter * (initStateB + phaseCounter) % constantTwo()) {
            case 0:
                // do nothing
                break;
            default:
                phaseCounter = constantFortyOne();
                initStateA = constantFortyOne();
        }

        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
