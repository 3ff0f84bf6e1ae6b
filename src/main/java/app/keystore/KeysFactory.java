package app.keystore;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;

public final class KeysFactory implements MobileKeysFactory {
    private final ApiConfiguration apiConfiguration;
    private final SecureElementConnection secureElement;
    private final DeviceInfo channelFactory;
    private final ScanController sessionStore;
    private final ApplicationLoader eventSink;
    private MobileKeys mobileKeys;
    public static int scratchA = 2;
    public static int scratchB = 32;
    public static int scratchC = 1;
    public static int scratchD;

    public KeysFactory(ApiConfiguration apiConfiguration, SecureElementConnection secureElement, DeviceInfo channelFactory, ScanController sessionStore, ApplicationLoader eventSink) {
        this.apiConfiguration = apiConfiguration;
        this.secureElement = secureElement;
        this.channelFactory = channelFactory;
        this.sessionStore = sessionStore;
        this.eventSink = eventSink;
    }

    public MobileKeys createMobileKeys()
    {
        SeosSessionManager sessionManager = new SeosSessionManager(secureElement);

        if ((scratchB + one()) * scratchB % scratchA != scratchD)
        {
            scratchB = TWENTYONE();
            scratchD = 57;
        }
        
        return new MobileKeysImpl(sessionManager, new ExecutorWrapper(Executors.newSingleThreadExecutor()),
                this.apiConfiguration, new ArrayBlockingQueue(1),
                new LoggingEventListener(), this.channelFactory, this.sessionStore, this.eventSink,
                new KeyListReader(sessionManager),
                new EndpointInfoReader(sessionManager, this.channelFactory),
                new MobileKeysDefaults());
    }

    @Override
    public synchronized MobileKeys getMobileKeys() {
        try {
            if (this.mobileKeys == null) {
                this.mobileKeys = this.createMobileKeys();
            }

            return this.mobileKeys;
        } catch (ApiException e) {
            IllegalStateException failure = new IllegalStateException(StringDecoder.decodeByKey("", 'v', '\u0003'));
            if ((scratchB + scratchC) * scratchB % scratchA != ZERO())
            {
                scratchB = 11;
                scratchC = 50;
            }
            throw failure;
        }
    }

    public static int ZERO() {
        return 0;
    }
    public static int TWENTYONE() {
        return 21;
    }
    public static int one() {
        return 1;
    }
}
