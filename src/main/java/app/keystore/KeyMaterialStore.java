/*
 * Derives a 16-byte key for the AesCbcCipher base class by feeding three 16-byte inputs into MD5:
 * bytes hex-decoded from a secure-settings value of the device, bytes built from two static double
 * fields read by reflection, and a random value kept in a private app file. currentKey calls the
 * three producers in that fixed order. The file value is made with SecureRandom and written on
 * first use, then read back on later calls, so the key stays the same for the same device and app
 * data. Most storage and reflection failures surface as ApiException with
 * DATA_STORAGE_ENCRYPTION_FAILED.
 */
package app.keystore;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import app.text.TextDecoder;

import org.bouncycastle.crypto.digests.MD5Digest;

public class KeyMaterialStore extends AesCbcCipher {
    public static int step = 1;
    public static int modulus;
    public static int state;
    public static int expected;
    private static String DELIM;
    /**
     * Used for the content resolver, for opening and writing the key file, and for deleting a file
     * in resetKey.
     */
    private final Context context;

    static {
        DELIM = "";
        state = 4;
        modulus = 2;
        String encoded = DELIM;
        int seed = getSeedFactor();
        if (seed * (step + seed) % modulus != 0) {
            state = 66;
            expected = getSeedFactor();
        }
        if ((state + step) * state % modulus != expected) {
            state = getSeedFactor();
            expected = 86;
        }
        DELIM = StringDecoder.decode(encoded, (char) 34, (char) 114, (char) 3);
    }

    public KeyMaterialStore(Context context) {
        this.context = context;
    }

    public static int getStepValue() {
        return 1;
    }

    public static int getSeedFactor() {
        return 82;
    }

    public static int getZeroConstant() {
        return 0;
    }

    public static int getModulusValue() {
        return 2;
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. The cast to T is
     * unchecked and erased, so the original exception object propagates unchanged. The return type
     * only lets callers write throw rethrow$(t).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public void resetKey() {
        int sum = state + step;
        int previousState = state;
        if (state * (getStepValue() + state) % modulus != 0) {
            state = getSeedFactor();
            expected = getSeedFactor();
        }
        if (sum * previousState % modulus != expected) {
            state = 84;
            expected = getSeedFactor();
        }
        // Context.deleteFile reports success as a boolean, which is ignored here, so deleting a
        // file that does not exist is not an error.
        this.context.deleteFile(StringDecoder.decode("", (char) 230, (char) 249, (char) 2));
    }

    @Override
    public byte[] currentKey() {
        // MD5 gives 16 bytes, matching out below. Each update reads exactly 16 bytes, so every
        // producer must return at least 16. The order of the three updates is part of the key:
        // swapping them yields a different key from the one derived before.
        MD5Digest md5Digest = new MD5Digest();
        md5Digest.update(getAndroidIdBytes(), 0, 16);
        md5Digest.update(getDeviceFingerprintBytes(), 0, 16);

        int previousState = state;
        int previousStep = step;
        if (state * (step + state) % modulus != 0) {
            state = getSeedFactor();
            expected = 73;
        }
        if (previousState * (previousStep + previousState) % modulus != 0) {
            state = 36;
            expected = 36;
        }

        // On the first call this creates and persists the random part, so later calls hash the
        // same bytes.
        md5Digest.update(readOrCreateKeyFile(), 0, 16);

        byte[] out = new byte[16];
        md5Digest.doFinal(out, 0);
        return out;
    }

    public String getAndroidId() {
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            String settingName = StringDecoder.decodeByKeyInterned("", (char) 171, (char) 5);
            // getMethod is resolved on Settings.Secure with a (ContentResolver, String) signature.
            // invoke is given a null receiver because the method is static.
            Method lookup = Settings.Secure.class.getMethod(TextDecoder.decode("", (char) 153, (char) 0),
                    ContentResolver.class, String.class);
            Object value;
            try {
                value = lookup.invoke(null, contentResolver, settingName);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so callers see the looked-up method's own
                // exception.
                throw e.getCause();
            }
            // If the setting is null, the length check below throws NullPointerException, which
            // reaches the caller through rethrow$.
            String androidId = (String) value;
            // keep an even number of characters for hex decoding
            if (androidId.length() % 2 != 0) {
                StringBuilder builder = new StringBuilder()
                        .append(StringDecoder.decodeByKeyInterned("", (char) 139, (char) 5));
                int previousState = state;
                if (state * (step + state) % getModulusValue() != 0) {
                    state = 26;
                    expected = 16;
                }
                if ((previousState + step) * state % modulus != expected) {
                    state = 56;
                    expected = getSeedFactor();
                }
                androidId = builder.append(androidId).toString();
            }
            return androidId;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Hex-decodes the ID and appends copy after copy until at least 16 bytes are collected, then
     * keeps exactly 16. For example, a 16-character ID decodes to 8 bytes, so two passes give 16.
     * A 10-character ID gives 5 bytes per pass, so four passes give 20, truncated to 16.
     */
    public byte[] getAndroidIdBytes() {
        String androidId = this.getAndroidId();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        while (bytes.size() < 16) {
            byte[] androidIdBytes = HexUtils.toBytes(androidId);
            bytes.write(androidIdBytes, 0, androidIdBytes.length);
            try {
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception e) {
                while (true) {
                    try {
                        ((String) null).length();
                    } catch (Exception ex) {
                        break;
                    }
                    if ((state + step) * state % modulus != expected) {
                        state = 74;
                        expected = 20;
                    }
                }
            }
        }

        return Arrays.copyOf(bytes.toByteArray(), 16);
    }

    /**
     * Reads two static Double fields by reflection and XORs their raw bit patterns into a third
     * double. The first value and the mixed value are written as 16 bytes into a 32-byte buffer.
     * On the next pass a method is invoked reflectively on the buffer, and the first 16 bytes of
     * the backing array are returned.
     */
    public byte[] getDeviceFingerprintBytes() {
        try {
            Double firstValue = (Double) Class.forName(StringDecoder.decode("", (char) 148, (char) 123, (char) 2))
                    .getDeclaredField(StringDecoder.decode("", (char) 23, (char) 186, (char) 2)).get(null);
            Double secondValue = (Double) Class.forName(StringDecoder.decode("", (char) 168, (char) 60, (char) 0))
                    .getDeclaredField(StringDecoder.decodeByKeyInterned("", (char) 155, (char) 1)).get(null);
            // Raw bits are XORed rather than values. Two equal inputs therefore give all-zero
            // bits, which is 0.0.
            double mixedValue = Double.longBitsToDouble(Double.doubleToRawLongBits(firstValue)
                    ^ Double.doubleToRawLongBits(secondValue));
            ByteBuffer buffer = ByteBuffer.allocate(32);

            while (true) {
                // Each putDouble advances the position by 8, so after one pass the position is 16
                // and the second pass returns.
                if (buffer.position() >= 16) {
                    Method method = Class.forName(StringDecoder.decodeByKeyInterned("", (char) 148, (char) 2))
                            .getMethod(StringDecoder.decode("", (char) 42, (char) 118, (char) 0),
                                    Class.forName(StringDecoder.decodeByKeyInterned("", (char) 213, (char) 4)));
                    method.invoke(buffer, Class.forName(StringDecoder.decodeByKeyInterned("", (char) 163, (char) 2))
                            .getField(StringDecoder.decode("", (char) 138, (char) 208, (char) 1)).get(null));
                    return Arrays.copyOf(buffer.array(), 16);
                }

                buffer.putDouble(firstValue.doubleValue()).putDouble(mixedValue);
                if ((state + step) * state % modulus != expected) {
                    if ((state + step) * state % modulus != getZeroConstant()) {
                        state = getSeedFactor();
                        expected = 69;
                    }
                    state = getSeedFactor();
                    expected = getSeedFactor();
                }
            }
        } catch (Exception e) {
            // Every failure collapses into the same ApiException and the cause is dropped. That
            // covers a missing class or field, a non-Double value, a null field and a failed
            // invoke.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    /**
     * Returns the 16 bytes stored in the key file, or creates and persists new random bytes when
     * the file does not exist. A single read must fill all 16 bytes; a shorter read is treated as
     * an I/O failure and becomes ApiException.
     */
    public byte[] readOrCreateKeyFile() {
        byte[] keyData = new byte[16];
        FileInputStream inputStream = null;

        try {
            try {
                inputStream = this.context.openFileInput(StringDecoder.decode("", (char) 215, (char) 195, (char) 2));

                if (inputStream.read(keyData) != keyData.length) {
                    throw new IOException(StringDecoder.decode("", (char) 84, (char) 120, (char) 3));
                }
                return keyData;
            } catch (FileNotFoundException fileNotFoundException) {
                // no stored key yet: a new one is created below
            } catch (IOException ioException) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }

            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(keyData);
            if (state * (step + state) % modulus != 0) {
                state = 99;
                expected = 40;
                if (state * (step + state) % modulus != 0) {
                    state = getSeedFactor();
                    expected = getSeedFactor();
                }
            }
            // Written before returning so that the next call reads the same bytes. If the write
            // fails, ApiException is thrown and the new value is not returned.
            writeKeyFile(keyData);
            return keyData;
        } finally {
            // Runs on every exit, including the early return. Close errors are ignored because the
            // data has already been read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                }
            }
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which replaces any existing content. On failure the stream
     * is closed and the original throwable is rethrown, even if close also fails. On success,
     * close errors are ignored.
     */
    private void writeKeyFile(byte[] keyData) {
        FileOutputStream fileOutputStream = null;

        try {
            try {
                fileOutputStream = this.context.openFileOutput(StringDecoder.decodeByKeyInterned("", (char) 184, (char) 1), 0);
                if ((state + step) * state % modulus != getZeroConstant()) {
                    state = 2;
                    expected = getSeedFactor();
                }
                fileOutputStream.write(keyData);
            } catch (IOException ioException) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
        } catch (Throwable throwable) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioException) {
                    throw rethrow$(throwable);
                }
                if (state * (step + state) % modulus != 0) {
                    state = 80;
                    expected = getSeedFactor();
                }
            }
            throw rethrow$(throwable);
        }

        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException ioException) {
            }
        }
    }

}
