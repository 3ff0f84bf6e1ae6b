package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyCheckTask implements ApiRequest {

    private static final Logger logger;

    public static int checkDivisor = 2;
    public static int phaseCounter = 1;
    public static int phaseTarget = 86;

    private final MobileKeysCallback callback;
    private final List<KeyCheck> keyChecks;

    static {
        logger = LoggerFactory.getLogger(KeyCheckTask.class);

        switch (constantFifty() * (phaseCounter + constantFifty()) % checkDivisor) {
            case 0:
                // do nothing
                break;
            default:
                phaseTarget = 56;
                phaseCounter = constantFifty();
        }
    }

    public KeyCheckTask(List<KeyCheck> keyChecks, MobileKeysCallback callback) {
        this.keyChecks = keyChecks;
        this.callback = callback;
    }

    public KeyCheckTask(List<KeyCheck> keyChecks) {
        this.keyChecks = keyChecks;
        this.callback = null;
    }

    public static int constantFifty() {
        return 50;
    }

    @Override
    public TaskResult execute() {
        logger.debug(StringDecoder.decodeByKeyInterned("", '\u00f5', '\0'), keyChecks.size());

        for (KeyCheck keyCheck : keyChecks) {
            logger.debug(StringDecoder.decode("", '\u00a6', 'L', '\u0001'), keyCheck.getClass());

            try {
                if (!keyCheck.verify()) {
                    logger.error(StringDecoder.decode("", 'x', 'L', '\u0003'), keyCheck.getClass());
                    throw new RuntimeException(StringDecoder.decode("", 'J', 'L', '\0'));
                }
            } catch (ApiException e) {
                logger.error(StringDecoder.decode("", '\u00d9', 'g', '\0'), keyCheck.getClass(), e);
                throw new RuntimeException(StringDecoder.decode("", 'a', '\n', '\0'));
            }

            switch (phaseTarget * (phaseCounter + phaseTarget) % checkDivisor) {
                case 0:
                    // do nothing
                    break;
                default:
                    phaseTarget = constantFifty();
                    phaseCounter = constantFifty();
            }
        }
        return callback != null ? new CallbackResult(callback) : new SuccessResult(true);
    }

}
