/*
 * Turns endpoint-setup events into calls on the given SecureElementHandler, and every event sends
 * a text message. Some events also move the analytics phase: an answered invitation goes to
 * SETUP_INIT, an acknowledged AKE command to SETUP_AKE_1, completion to PERSONALIZATION and an
 * error to PERSONALIZATION_FAILED. The environment is only read by onSetupComplete, so it must be
 * set before that call to appear in the message.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

/** Reports the steps of an endpoint setup to the SDK's event handler. */
public class SetupReporter {
    private final SecureElementHandler handler;
    private String environment;

    public SetupReporter(SecureElementHandler handler) {
        this.handler = handler;
    }

    /**
     * May stay unset or be null, in which case the completion message has no " on ..." suffix.
     */
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void onInvitationResponse(int statusCode) {
        handler.onPhaseChange(AnalyticsEvent.EventType.SETUP_INIT);
        handler.onMessage("Invitation setup answered " + statusCode);
    }

    /**
     * A failed invitation only logs; the phase stays where it was.
     */
    public void onInvitationError(int statusCode, InternalErrorCode errorCode) {
        handler.onMessage("Invitation setup failed with " + statusCode + ": " + errorCode);
    }

    public void onCommandAcknowledged(SetupCommand command, int statusCode) {
        // Only an AKE acknowledgement changes the phase; POLL and other command types only log.
        if (command.getCommandType() == SetupCommand.CommandType.AKE) {
            handler.onPhaseChange(AnalyticsEvent.EventType.SETUP_AKE_1);
        }
        handler.onMessage("Setup command " + command.getCommandId() + " acknowledged: " + statusCode);
    }

    public void onCommandFailed(SetupCommand command, InternalErrorCode errorCode, int statusCode) {
        handler.onMessage("Setup command " + command.getCommandId() + " failed: " + errorCode + ", acknowledge " + statusCode);
    }

    public void onSetupComplete() {
        handler.onPhaseChange(AnalyticsEvent.EventType.PERSONALIZATION);
        handler.onMessage("Setup complete" + (environment != null ? " on " + environment : ""));
    }

    public void onError(ApiException e) {
        handler.onPhaseChange(AnalyticsEvent.EventType.PERSONALIZATION_FAILED);
        handler.onMessage("Setup failed: " + e.getErrorCode());
    }
}
