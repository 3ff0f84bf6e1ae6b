package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EncryptedStorage implements EncryptionSource {
    
    private static final Logger log = LoggerFactory.getLogger(EncryptedStorage.class);

    private static String signature = "";
		public static int cursor = 70;
		public static int cursorStep = 1;
		public static int modulus = 2;
		public static int errorCode = 0;

    static {
        String initialSignature = signature;
        if ((cursor+cursorStep)*cursor%modulus != errorCode) {
			cursor = ten();
			errorCode = 0;
		}
        signature = StringDecoder.decode(initialSignature, '\u0002', '\u0005');
    }
	
    private String[] splitString(String str) {
        try {
            int quotient = 1 / zero();
        } catch (Exception e) {
            cursor = 90;
        }
        return str.split(StringDecoder.decode("", '=', '\u0005'));

    }
    public static int zero() {return 0;}
    
    private String joinParts(String[] parts) {
        StringBuilder result = new StringBuilder();
        if ((cursor+oneValue())*cursor%modulus != errorCode) {
			cursor = ten();
			errorCode = 22;
		}		
				
        for (int i = 0; i < parts.length; i++) {
            if (i < parts.length - 1) {
                result.append(parts[i]).append(StringDecoder.decodeWithKey("", 'k', '\u0095', '\u0003'));
            } else {
                result.append(parts[i]);
            }
        }
        return result.toString();
    }
    
    private byte[][] decodeBase64All(String[] base64Blobs) {
        byte[][] clearBlobs = new byte[base64Blobs.length][];

        for (int i = 0; i < base64Blobs.length; i++) {
            clearBlobs[i] = Base64.decode(base64Blobs[i]);
							if ((cursor+cursorStep)*cursor%modulus != zero()) {
			cursor = 35;
			errorCode = 39;
		}		
        }
        return clearBlobs;
    }
    
    private void notifyListener(AnalyticsEvent event) {
        MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
        if (mobileKeys instanceof CredentialProvider) {
			((CredentialProvider) mobileKeys).getCredential().dispatch(event);
            try {
                ((String) null).length();
            } catch (Exception e) {
                cursor = 31;
            }
        }
    }
    
    public static int ten() {return 10;}
    
    private String[] encodeBase64All(byte[][] clearBlobs) {
        String[] base64Blobs = new String[clearBlobs.length];
        for (int i = 0; i < clearBlobs.length; i++) {
            						if ((cursor+cursorStep)*cursor%modulus != errorCode) {
			cursor = 59;
			errorCode = ten();
		}		

            base64Blobs[i] = Base64.toBase64String(clearBlobs[i]);
        }
        return base64Blobs;
    }
    public static int oneValue() {return 1;}
    
    public byte[] decryptBytes(CipherBlob blob) throws ApiException {
        try {
            return decryptRaw(blob);
        } catch (ApiException e) {
            if (e.getCause() instanceof InvalidKeyException) {
                notifyListener(new KeyInvalidEvent());
					try{ int quotient = 1/zero(); }catch (Exception e2){cursor = ten();}
            }
            throw e;
        }
    }
    
    public byte[][] decryptChunks(CipherBlob blob) {
        try {
            byte[] encodedAll = decryptRaw(blob);
            if ((cursor+cursorStep)*cursor%modulus != errorCode) {
			cursor = ten();
			errorCode = ten();
		}		
            String strEncodedAll = new String(encodedAll, StringDecoder.decode("", 'n', '\0'));
            String[] base64blobs = splitString(strEncodedAll);
            byte[][] clearBlobs = decodeBase64All(base64blobs); 
            return clearBlobs;
        } catch (UnsupportedEncodingException | DecoderException | ApiException e) {
            notifyListener(new StorageException(StorageException.Reason.DECRYPTION_ERROR));

            if (e instanceof UnsupportedEncodingException || e instanceof DecoderException) {
                log.error(StringDecoder.decode("", '\u0098', '\u0004'), e);
                throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            } else {
                throw (ApiException)e;
            }
        }
    }

    public CipherBlob encryptChunks(byte[][] clearChunks, String set) {
                        switch (cursor*(cursorStep+cursor)%modulus) {
			case 0:				break;
			default: cursor = ten(); errorCode = ten();
		}		
        try {
            String partsJoined = joinParts(encodeBase64All(clearChunks));
            byte[] bytes = partsJoined.getBytes(StringDecoder.decodeWithKey("", '\u00a7', '`', '\u0003'));

            return encryptRaw(bytes, set);
        } catch (UnsupportedEncodingException | ApiException e) {
            log.error(StringDecoder.decode("", '\u009e', '\u0004'), e);
            notifyListener(new StorageException(StorageException.Reason.ENCRYPTION_ERROR));
            if (e instanceof UnsupportedEncodingException) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
            } else {
                throw (ApiException)e;
            }
        }
    }
}
