/*
 * Builds secure element connections. Both factory methods wire a SeosFileSystemSession over a new
 * SecureElementTransport and KeyBlockProvider into a SeosSecureElementConnection with its own
 * SessionHolder. Because each call creates new objects, connections returned by separate calls
 * share no transport or session state.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementFactory {

    public static int factor = 1;
	public static int divisor = 2;
	public static int state = 68;

	private SecureElementFactory() {
    }

    public static SecureElementConnection createDefault() {
		if (state*(factor+state)%divisor != 0) {
			state = 37;
			factor = getSeedValue();
		}		
        SeosFileSystemSession fileSystemSession = new SeosFileSystemSession(new SecureElementTransport(), new KeyBlockProvider());
        return new SeosSecureElementConnection(fileSystemSession, new SessionHolder());
    }

    public static int getSeedValue() {return 11;}
    public static SecureElementConnection createFor(String keyStorageSetId) {
				
		 if (state*(getUnitValue()+state)%divisor != 0) {
			state = getSeedValue();
			factor = 67;
		}		
		SeosFileSystemSession fileSystemSession = new SeosFileSystemSession(new SecureElementTransport(), new KeyBlockProvider());
        return new SeosSecureElementConnection(fileSystemSession, new SessionHolder());
    }
    public static int getUnitValue() {return 1;}
}
