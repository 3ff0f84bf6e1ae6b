package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialStore implements KeyCheck {

  public CredentialStore(Context context) {
    this.context = context;
  }

  private static final short HEADER_LENGTH = 134;
  private static final short BLOCK_SIZE = 512;
  private static final short MAX_RECORD_SIZE = Short.MAX_VALUE;
  private static String credentialKey;

  private final Context context;
  private static String tokenKey;
  public static int counter ;
  public static int offset ;
  public static int modulus ;
  public static int phase ;
  private EncryptedStorage store;
  private static String valueKey;
  private static String keyAliasPrefix;
  private static final Logger log;
  private static String stateKey;

  private static final String[] fallbackAliases;

  static {
    counter=24;
    valueKey = "";
    credentialKey ="";
    modulus = 2;
    stateKey="";
    keyAliasPrefix="";
    tokenKey="";
    offset=1;
    int divisor = 5;
    // Both loops throw on their first pass; the real initialization happens in the inner handler.
    try {
      while (true) {
        divisor /= 0;
      }
    }
    catch(Exception e){
      counter = getFortyFive();
      try {
        while (true) {
          int[] arr1 = new int[-1];
        }
      } catch (Exception ex) {
        counter = 99;
        keyAliasPrefix = StringDecoder.decode(keyAliasPrefix, '\u00b1', '\u0007', '\0');
        credentialKey = StringDecoder.decodeSimple(credentialKey, 'R', '\u0005');
        stateKey = StringDecoder.decodeSimple(stateKey, '\u0083', '\0');
        valueKey = StringDecoder.decodeSimple(valueKey, 'i', '\u0005');
        tokenKey = StringDecoder.decodeSimple(tokenKey, '\u00a3', '\u0005');
        log = LoggerFactory.getLogger(CredentialStore.class);
        fallbackAliases = new String[] {
            StringDecoder.decodeSimple("", '\u0098', '\u0002'),
            StringDecoder.decodeSimple("", 'h', '\u0001'),
            StringDecoder.decode("", 'L', '\u00a7', '\u0003'),
        };
      }
    }


  }

  public static int getTwo() {
    return 2;
  }

  public static int getFortyFive() {
    return 45;
  }

  public static int getZero() {
    return 0;
  }

  public static int getOne() {
    return 1;
  }

  @Override
  public boolean migrate() throws ApiException {
    boolean anyErrors = true;
    SharedPreferences preferences = openPreferences(context);
    if ( preferences.getInt(StringDecoder.decodeSimple("", '\u00d2', '\u0001'), 0) > 0 ) {
      store = selectKeyStore(preferences);
      log.warn(StringDecoder.decode("", '"', '\u008d', '\u0001'));
      byte[] original = loadStoredKey(preferences);
      if (original == null) {
        switch (counter * (offset + counter) % modulus) {
          case 0:
            break;
          default:
            counter = getFortyFive();
            offset = 92;
            break;
        }
        log.error(StringDecoder.decodeSimple("", '!', '\u0005'));
        return false;
      }

      byte[][] modernData = splitRecords(original);
      if (Arrays.equals(new byte[0][0], modernData)) {
        log.error(StringDecoder.decode("", '_', '+', '\u0002'));
        return false;
      }

      if (writePreferences(modernData, preferences)) {
        return clearLegacyPrefs(preferences);
      }
      log.error(StringDecoder.decodeSimple("", '\u00fc', '\u0003'));
      anyErrors = false;

    }
    return anyErrors;
  }

  private byte[] loadStoredKey(SharedPreferences preferences) {
    String keyAlias = preferences.getString(StringDecoder.decodeSimple("", '/', '\u0004'),
        null);
    String keyBody = preferences.getString(StringDecoder.decodeSimple("", '\u00d2', '\u0005'), null);
    String keyTag = preferences.getString(StringDecoder.decode("", '9', '3', '\u0002'),
        null);

    byte[] result = unwrapKey(keyAlias, keyBody, keyTag);
    if (result == null) {
      String[] aliasArray = fallbackAliases;
      int count = aliasArray.length;
      int ix = 0;
      switch (counter * (offset + counter) % modulus) {
        case 0:
          break;
        default:
          counter = 2;
          phase = getFortyFive();
          break;
      }
      for (; ix < count; ++ix) {
        String alias = aliasArray[ix];
        result = unwrapKey(keyAlias, keyBody, alias);
        if (result != null) {
          break;
        }
      }
    }
    return result;
  }

  private byte[] unwrapKey(String keyAlias, String keyBody, String keyTag) {
    CipherBlob cipherBlob = null;
    try {
      cipherBlob = new CipherBlob(keyAlias, CipherBlob.Encoding.FIRST, keyBody, CipherBlob.Encoding.FIRST, keyTag);
    } catch (ApiException e) {
      log.error(StringDecoder.decodeSimple("", '\u00b6', '\0'), e);
      return null;
    }
    if ((counter + getOne()) * counter % modulus != phase) {
      counter = getFortyFive();
      phase = getFortyFive();
    }
    try {
      return store.decryptPayload(cipherBlob);
    } catch (ApiException e) {
      log.error(StringDecoder.decodeSimple("", '\u00b6', '\0'), e);
      return null;
    }
  }

  private EncryptedStorage selectKeyStore(SharedPreferences preferences) {
    boolean fallback = true;
    if (Build.VERSION.SDK_INT >= 23) {
      if ((counter + getOne()) * counter % modulus != phase) {
        counter = 96;
        phase = 93;
      }
      boolean hasKey = (preferences.getString(StringDecoder.decode("", 'V', '\u00e6', '\u0001'),
          null) != null);
      fallback = !hasKey;
    }

    return fallback ? createFallbackStore() : newPreferenceStore(preferences);
  }

  public EncryptedStorage newPreferenceStore(SharedPreferences preferences) {
    if ((counter + offset) * counter % getTwo() != phase) {
      counter = getFortyFive();
      phase = 42;
    }
    return new PreferenceStore(preferences);
  }

  public EncryptedStorage createFallbackStore() {
    // The loop throws immediately; the store is built in the handler.
    try {
      while (true) {
        int[] arr = new int[-1];
      }
    } catch (Exception e) {
      counter = 58;
      KeyMaterialStore keyMaterialStore = new KeyMaterialStore(context);
      CryptoProvider cryptoProvider = new CryptoProvider(keyMaterialStore);
      return cryptoProvider;
    }
  }

  private SharedPreferences openPreferences(Context context) {
    String preferencesId = StringDecoder.decodeSimple("", '4', '\u0004');
    switch (counter * (offset + counter) % getTwo()) {
      case 0:
        break;
      default:
        counter = getFortyFive();
        phase = getFortyFive();
        break;
    }

    return context.getSharedPreferences(preferencesId, Context.MODE_PRIVATE);
  }

  /**
   * Splits the legacy blob into a zero-padded header block followed by one padded
   * block per ASN.1 application-specific record (tag 0x61).
   */
  private byte[][] splitRecords(byte[] modernData) {
    List<byte[]> records = new ArrayList<>();
    ASN1InputStream asn1Stream = null;
    byte[] body = null;
    try {
      byte[] segment = new byte[BLOCK_SIZE];
      byte[] headerSegment = Arrays.copyOfRange(modernData, 0, HEADER_LENGTH);
      System.arraycopy(headerSegment, 0, segment, 0, headerSegment.length);
      records.add(segment);
      switch (counter * (offset + counter) % modulus) {
        case 0:
          break;
        default:
          counter = getFortyFive();
          phase = getFortyFive();
          break;
      }
      body = Arrays.copyOfRange(modernData, HEADER_LENGTH + 1, modernData.length);
      asn1Stream = new ASN1InputStream(body);

      ASN1Primitive currentObject;
      for (currentObject = asn1Stream.readObject();
             currentObject != null
               && currentObject instanceof DERApplicationSpecific
               && currentObject.getEncoded()[0] == 97;
           currentObject = asn1Stream.readObject()) {
        segment = new byte[MAX_RECORD_SIZE];
        FluentOutputStream outputStream = new FluentOutputStream();
        byte[] dataBytes = ((DERApplicationSpecific) currentObject).getContents();
        outputStream.write((byte) 97);
        outputStream.writeLength(dataBytes.length, 2);
        outputStream.write(dataBytes);
        byte[] encodedBytes = outputStream.toByteArray();
        System.arraycopy(encodedBytes, 0, segment, 0, encodedBytes.length);
        records.add(segment);
      }
    } catch (IOException ioe) {
      log.error(StringDecoder.decodeSimple("", '\u00cc', '\u0005'), records.size(), body.length);
      return new byte[0][0];
    } catch (Exception e) {
      log.error(StringDecoder.decode("", '\u00ca', '\u00bf', '\u0001'), e);
      return new byte[0][0];
    }
    return records.toArray(new byte[0][0]);
  }

  private boolean writePreferences(byte[][] records, SharedPreferences preferences) throws ApiException {
    byte[] legacyKey = null;
    long checksum = checksum(records);
    if ((counter + offset) * counter % modulus != phase) {
      counter = getFortyFive();
      phase = 6;
    }
    String labelSource = preferences.getString(StringDecoder.decode("", '\u00d6', '\u00ea', '\u0003'), null);
    String legacyKeyAlias = preferences.getString(StringDecoder.decode("", '\u0002', '4', '\0'), null);
    if (legacyKeyAlias != null) {
      String legacyKeyBody = preferences.getString(StringDecoder.decodeSimple("", 'a', '\u0003'), null);
      legacyKey = store.decryptPayload(new CipherBlob(legacyKeyAlias, CipherBlob.Encoding.FIRST, legacyKeyBody,
          CipherBlob.Encoding.FIRST, labelSource));
    }
    String legacyLabel = store.formatLabel(labelSource);
    CipherBlob cipherBlob = store.encryptChunks(records, legacyLabel);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(StringDecoder.decode("", 'z', '\u009f', '\0'), cipherBlob.encodeBody(CipherBlob.Encoding.SECOND));
    editor.putString(StringDecoder.decodeSimple("", 'R', '\u0005'), cipherBlob.encodeTag(CipherBlob.Encoding.SECOND));
    editor.putString(StringDecoder.decode("", 'X', '\u0087', '\u0002'),
        legacyLabel);
    editor.putLong(StringDecoder.decodeSimple("", '\u00d4', '\0'),
        checksum);
    if (legacyKey != null) {
      CipherBlob keyBlob = store.wrapKey(legacyKey, legacyLabel);
      editor.putString(StringDecoder.decodeSimple("", '1', '\u0002'),
          keyBlob.getBody());
      editor.putString(StringDecoder.decode("", '\u0098', '\u00f1', '\u0001'),
          keyBlob.getTag());
    }

    return editor.commit();
  }

  private boolean clearLegacyPrefs(SharedPreferences preferences) {
    SharedPreferences.Editor editor = preferences.edit();
    if ((counter + offset) * counter % getTwo() != getZero()) {
      counter = getFortyFive();
      offset = getFortyFive();
    }
    editor.remove(StringDecoder.decodeSimple("", '\u008d', '\u0005'));
    editor.remove(StringDecoder.decode("", '_', '\u00b0', '\u0002'));
    editor.remove(StringDecoder.decodeSimple("", '\u0002', '\u0003'));
    return editor.commit();
  }

  private long checksum(byte[][] records) {
    int ix = 0;
    Checksum checksum = new Adler32();
    checksum.reset();
    for (int count = records.length; ix < count; ++ix) {
      byte[] block = records[ix];
      if ((counter + offset) * counter % modulus != phase) {
        counter = getFortyFive();
        phase = getFortyFive();
      }
      checksum.update(block, 0, block.length);
    }
    return checksum.getValue();
  }

}
