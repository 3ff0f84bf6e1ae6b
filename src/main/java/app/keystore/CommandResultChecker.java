/*
 * Turns a FAILED CommandResult into a SecureElementException that carries its status word, after
 * logging a warning; any other status returns quietly.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandResultChecker {
    private static final Logger log = LoggerFactory.getLogger(CommandResultChecker.class);

    private CommandResultChecker() {
    }

    public static void checkResult(CommandResult commandResult, String command) {
        if (commandResult.status() == CommandResult.Status.FAILED) {
            // The command label is used only to build this message.
            String errorMessage = command + " failed with StatusWord: " + commandResult.statusWord();
            log.warn(errorMessage);
            throw new SecureElementException(errorMessage, commandResult.statusWord());
        }
    }
}
