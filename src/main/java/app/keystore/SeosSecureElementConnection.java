package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElementConnection implements SecureElementConnection {
  private static final Logger log = LoggerFactory.getLogger(SeosSecureElementConnection.class);

  private final Set<SecureElementListener> listeners = new HashSet<>();
  private final SeosFileSystemSession transport;
  private final Vault vault;
  private boolean connected;
  private PageReader store;
  private ApduResult lastResult;

  public SeosSecureElementConnection(SeosFileSystemSession transport, Vault vault) {
    this.transport = transport;
    this.vault = vault;
  }

  private byte[][] readFileChunks() {
    byte[][] chunks = null;
    if (vault != null) {
      int count = store.getNextPageIndex();
      chunks = new byte[count][];
      chunks[0] = new byte[512];
      store.readPage((short) 0, (short) 0, chunks[0]);  // read first chunk
      for (int i = 1; i < chunks.length; i++) {
        chunks[i] = new byte[32767];
        store.readPage((short) i, (short) 0, chunks[i]);
      }
    }
    return chunks;
  }

  private void notifyListenersIf(boolean condition) {
    if (condition) {
      notifyListeners();
    }
  }

  private void ensureOpen() {
    if (!isConnectionOpen()) {
      log.warn(StringDecoder.decode("", 'X', '\0'));
      throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
    }
  }

  private void resetAndNotify() {
    vault.resetSession();
    notifyListeners();
  }

  private void notifyListeners() {
    for (SecureElementListener listener : listeners) {
      listener.onSecureElementChange();
    }
  }

  private void ensureSessionStarted() {
    if (!transport.isOpen()) {
      transport.initializeFileSystem(SessionDefaults.initialState(), vault.getSession());
      store = transport.getFileSystemApplet();
    }
  }

  public boolean isReady() {
    return transport.isOpen();
  }

  @Override
  public void close() {
    final boolean chunksValid;
    synchronized (this) {
      if (!isConnectionOpen()) {
        throw new IllegalStateException(StringDecoder.decodeWithKey("", '\u00d0', '\u00f1', '\u0001'));
      }
      log.debug(StringDecoder.decodeWithKey("", 'X', '\u00ab', '\u0002'));
      transport.disconnect();
      connected = false;
      byte[][] fileContents = readFileChunks();
      chunksValid = vault.verifyChunks(fileContents);
    }
    notifyListenersIf(chunksValid);
  }

  @Override
  public String getName() {
    return StringDecoder.decodeWithKey("", '\u00d5', '\u00bb', '\u0001');
  }

  @Override
  public boolean isConnectionOpen() {
    return connected;
  }

  @Override
  public void open() {
    synchronized (this) {
      if (isConnectionOpen()) {
        throw new IllegalStateException(StringDecoder.decode("", '5', '\u0001'));
      }
      log.debug(StringDecoder.decode("", 'D', '\u0005'));
      ensureSessionStarted();
      connected = true;
    }
  }

  @Override
  public void registerListener(SecureElementListener listener) {
    listeners.add(listener);
  }

  @Override
  public boolean removeVault() {
    resetAndNotify();
    return true;
  }

  @Override
  public boolean requiresSelectAid() {
    return false;
  }

  @Override
  public ApduResult select(byte[] aid) throws IOException {
    ensureOpen();
    return select(aid, false);
  }

  @Override
  public ApduResult select(byte[] aid, boolean isLong) throws IOException {
    ensureOpen();
    log.debug(StringDecoder.decodeWithKey("", '\n', '\u00bf', '\u0003') + isLong);
    // 0x81 requests a long select, 0x00 a normal one
    byte b1 = isLong ? (byte) 0b10000001 : (byte) 0b00000000;
    transport.sendByte(b1);
    lastResult = transport.selectSeosApplet();
    return lastResult;
  }

  @Override
  public ApduResult send(ApduCommand command) throws IOException {
    ensureOpen();
    ApduResult trans;
    if (command.isSelectAid()) {
      // AID selects are answered locally: the Seos applet gets the cached select result
      if (Arrays.equals(SeosConstants.getSeosAppletAid(), command.getData())) {
        log.debug(StringDecoder.decode("", 'B', '\u0004'));
        trans = lastResult;
      } else {
        log.debug(StringDecoder.decodeWithKey("", '\u001e', '\u00c0', '\0'));
        trans = new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
      }
    } else {
      trans = transport.sendApdu(command);
      if (log.isDebugEnabled()) {
        log.trace(StringDecoder.decode("", '\u00ea', '\0'), command);
        log.debug(StringDecoder.decodeWithKey("", '\\', '\u00c6', '\u0002'), ApduDescriber.describeCommand(command));
        log.trace(StringDecoder.decodeWithKey("", '\u0085', 'K', '\0'), trans);
        log.debug(StringDecoder.decodeWithKey("", '*', 'k', '\u0001'), ApduDescriber.describeResponse(trans));
      }
    }
    return trans;
  }

  @Override
  public UninstallResult uninstall(AsynchronousUninstallParameters params) {
    try {
      transport.clearFileSystem();
      resetAndNotify();
      return UninstallResult.OK;
    } catch (IOException ex) {
      return UninstallResult.FAILED;
    }
  }

  @Override
  public void unregisterListener(SecureElementListener listener) {
    listeners.remove(listener);
  }
}
