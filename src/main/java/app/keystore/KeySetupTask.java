/*
 * Runs an invitation-based key setup against a remote server and delivers the outcome through a
 * CallbackResult. The first step either posts the device's properties or replays a request left in
 * the shared pendingActions queue. The task then loops: it parses each successful response into a
 * setup command, runs that command (a timed poll wait, or APDUs relayed to a reader session on the
 * secure element), and answers with a PUT acknowledgement. Acknowledgements and replayed requests
 * stay in the queue while they are being sent, so a failed send can be retried later. Each step
 * and outcome is passed to a SetupReporter.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests the invitation setup and answers the setup commands sent by the server.
 */
public class KeySetupTask implements ApiRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeySetupTask.class);

    private final ApplicationProperty[] applicationProperties;
    private final AccessContext accessContext;
    private final DeviceInfo deviceInfo;
    private final MobileKeysCallback callback;
    private final String invitationCode;

    private final HttpClient httpClient;
    /**
     * Queue shared with the caller and filled by sendRequest; an entry left here after a
     * communication failure is replayed by nextResponse in a later task built with the same queue.
     */
    private final Queue<PendingAction> pendingActions;
    /**
     * Opened lazily by processAke and reused across AKE commands while they ask to keep it; closed
     * through closeSession.
     */
    private ReaderSession readerSession;
    private final SetupReporter setupReporter;

    public KeySetupTask(Queue<PendingAction> pendingActions,
                        HttpClient httpClient,
                        String invitationCode,
                        MobileKeysCallback callback,
                        AccessContext accessContext,
                        SecureElementHandler secureElementHandler,
                        DeviceInfo deviceInfo,
                        ApplicationProperty... applicationProperties) {
        this.pendingActions = pendingActions;

        this.httpClient = httpClient;
        this.callback = callback;
        this.invitationCode = invitationCode;
        this.accessContext = accessContext;
        this.deviceInfo = deviceInfo;
        this.applicationProperties = applicationProperties;
        // The secure element handler is used only to build the reporter.
        this.setupReporter = new SetupReporter(secureElementHandler);
    }

    @Override
    public TaskResult execute() {
        try {
            HttpResponse httpResponse = nextResponse();
            // The loop stops at the first non-success response or when a successful response
            // announces no more commands; a non-success response is handled by the error branch
            // below.
            while (httpResponse.isSuccess() && httpResponse.hasMoreCommands()) {
                httpResponse = sendNextCommand(httpResponse);
            }

            if (httpResponse.isSuccess()) {
                // A null result, including a failed read, skips the environment and device saves
                // but does not fail the setup.
                final EndpointInfo endpointInfo = readEndpointInfo(accessContext.getSessionManager());
                if (endpointInfo != null) {
                    setupReporter.setEnvironment(ServerResolver.fromServer(endpointInfo.getServer()).name());

                    // The Seos id is stored together with the current wall-clock time in
                    // milliseconds.
                    deviceInfo.saveSeosId(endpointInfo.getSeosId(), System.currentTimeMillis());
                    deviceInfo.saveDirectDownloadUrl(endpointInfo.getDirectDownloadURL());
                }

                setupReporter.onSetupComplete();
                return new CallbackResult(callback);
            } else {
                // The error code is mapped from the HTTP status, and the message carries both the
                // status and the response body.
                final ApiException apiException = new ApiException(
                        InternalErrorCode.fromStatusCode(httpResponse.getStatusCode()),
                        "Request failed with status code " + httpResponse.getStatusCode() +
                                ", body: " + httpResponse.getBody());
                setupReporter.onError(apiException);
                return new CallbackResult(callback, apiException);
            }
        } catch (CommunicationException ce) {
            closeSession();
            // A communication failure leaves any in-flight entry in pendingActions because
            // sendRequest never reaches its clear.
            final ApiException apiException = new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, ce);
            setupReporter.onError(apiException);
            return new CallbackResult(callback, apiException);
        } catch (KeySetupException e) {
            closeSession();
            final ApiException apiException = new ApiException(KeySetupException.getErrorCode(e), e);
            setupReporter.onError(apiException);
            return new CallbackResult(callback, apiException);
        } finally {
            // Runs on every path, including success; closeSession does nothing when no session is
            // open.
            closeSession();
        }
    }

    private EndpointInfo readEndpointInfo(SeosSessionManager seosSessionManager) {
        EndpointInfo endpointInfo;
        try {
            endpointInfo = new EndpointInfoReader(seosSessionManager, deviceInfo).read();
        } catch (Exception e) {
            // Failure to read endpoint info does not fail the setup; it is logged and null is returned.
            LOGGER.warn("Failed to read endpoint info", e);
            endpointInfo = null;
        }

        return endpointInfo;
    }

    private HttpResponse nextResponse() throws KeySetupException, CommunicationException {
        // A non-empty queue means an earlier request never got its response, so that request is
        // resent instead of posting a new invitation.
        return pendingActions.isEmpty() ? requestInvitation() : sendQueuedRequest();
    }

    private HttpResponse sendNextCommand(HttpResponse httpResponse)
            throws KeySetupException, CommunicationException {
        // The parsed command decides both the work done below and the command id used in the
        // acknowledgement URL.
        SetupCommand setupCommand = SetupCommandParser.parse(httpResponse.getBody());
        try {
            SetupAcknowledge setupAcknowledge = processCommand(setupCommand);
            HttpResponse ackResponse = sendRequest(
                    commandUrl(invitationCode, setupCommand.getCommandId()),
                    new Gson().toJson(setupAcknowledge),
                    HttpClient.HttpMethod.PUT);
            setupReporter.onCommandAcknowledged(setupCommand, ackResponse.getStatusCode());
            return ackResponse;
        } catch (ApiException e) {
            // When a command fails with an ApiException, the server still receives a FAILED
            // acknowledgement before the error is rethrown as a KeySetupException with the same
            // code, ending the loop in execute.
            HttpResponse ackResponse = sendRequest(
                    commandUrl(invitationCode, setupCommand.getCommandId()),
                    new Gson().toJson(new SetupAcknowledge().withCommandStatus(CommandStatus.FAILED)),
                    HttpClient.HttpMethod.PUT);
            setupReporter.onCommandFailed(setupCommand, e.getErrorCode(), ackResponse.getStatusCode());
            final KeySetupException keySetupException = new KeySetupException(e.getMessage(), e.getErrorCode());
            throw keySetupException;
        }
    }

    private HttpResponse sendQueuedRequest() throws CommunicationException {
        // poll removes the head entry, and sendRequest adds it back before sending, so the request
        // stays queued until a response arrives.
        PendingAction pendingAction = pendingActions.poll();

        return sendRequest(pendingAction.getUrl(), pendingAction.getBody(), pendingAction.getMethod());
    }

    private HttpResponse requestInvitation() throws CommunicationException, KeySetupException {
        // Fetch an access token if none is stored yet.
        if (accessContext.getTokenStore().getAccessToken() == null) {
            // A token is fetched only when none is stored, because commandUrl later embeds it in
            // every command URL.
            accessContext.getTokenStore().fetchAccessToken();
        }

        Map<EndpointApiProperty, String> apiProperties = ApiPropertyBuilder.buildProperties(accessContext, applicationProperties);
        // This first request goes straight to the client and is never placed in pendingActions.
        HttpResponse httpResponse = httpClient.send(setupUrl(invitationCode), new Gson().toJson(apiProperties), HttpClient.HttpMethod.POST);
        setupReporter.onInvitationResponse(httpResponse.getStatusCode());
        // Status 404 or 400 is reported as an unknown invitation code; any other failing status is
        // returned to execute and handled by its error branch.
        if (httpResponse.getStatusCode() == 404 || httpResponse.getStatusCode() == 400) {
            final KeySetupException keySetupException = new KeySetupException("Invitation code invalid", InternalErrorCode.UNKNOWN_INVITATION_CODE);
            setupReporter.onInvitationError(httpResponse.getStatusCode(), KeySetupException.getErrorCode(keySetupException));
            throw keySetupException;
        }
        return httpResponse;
    }

    /**
     * Sends a HTTP request. Pending action is queued, and cleared after request.
     */
    private HttpResponse sendRequest(String url, String requestData, HttpClient.HttpMethod method)
            throws CommunicationException {
        // The entry is added before the send so that an exception leaves it queued, and clear
        // afterwards removes every entry, not only this one.
        pendingActions.add(new PendingAction(url, requestData, method));
        HttpResponse httpResponse = httpClient.send(url, requestData, method);
        pendingActions.clear();
        return httpResponse;
    }

    private SetupAcknowledge processCommand(SetupCommand setupCommand) {
        SetupAcknowledge response;
        switch (setupCommand.getCommandType()) {
            case POLL:
                pollWait(setupCommand);
                response = new SetupAcknowledge().withCommandStatus(CommandStatus.OK);
                break;

            case AKE:
                response = processAke((AkeCommand) setupCommand);
                break;

            default:
                // Only POLL and AKE commands are handled; any other type throws here.
                throw new IllegalArgumentException("Unhandled command type: " + setupCommand.getCommandType());
        }
        return response;
    }

    private SetupAcknowledge processAke(AkeCommand akeCommand) {
        if (readerSession == null || !readerSession.isSessionOpen()) {
            // A new session on the Seos applet is opened when none exists or the previous one was
            // closed.
            readerSession = accessContext.getSessionManager().openReaderSession(SeosConstants.getSeosAppletAid(), false);
        }

        List<String> responseApdus = new ArrayList<>();
        // APDUs run in the order the server sent them, and each response is stored at the same
        // position in responseApdus.
        for (String apdu : akeCommand.getCommands()) {
            ApduCommand apduCommand = ApduCommand.parseHexString(apdu);
            ApduResult apduResult = readerSession.process(apduCommand);
            if (!apduResult.isValidStatus()) {
                // The first invalid status word aborts the whole command, and responses already
                // collected are discarded.
                throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
            }

            responseApdus.add(apduResult.toHexString());
        }

        if (!akeCommand.isKeepSession()) {
            // The session stays open only when the command asks to keep it for a following AKE
            // command.
            closeSession();
        }

        SetupAcknowledge setupAcknowledge = new SetupAcknowledge();
        setupAcknowledge.setCommandStatus(CommandStatus.OK);
        setupAcknowledge.setResponseApdus(responseApdus);
        return setupAcknowledge;
    }

    private void closeSession() {
        if (readerSession != null && readerSession.isSessionOpen()) {
            readerSession.close();
        }
    }

    private String baseUrl() {
        // The server is chosen from the environment encoded in the invitation code, so the
        // invitation code alone decides where every request goes.
        return ServerResolver.fromEnvironment(InvitationCode.environmentFromCode(invitationCode)).getBaseUrl();
    }

    private void pollWait(SetupCommand setupCommand) {
        try {
            // The cast assumes every POLL command is a PollForMoreData; the thread sleeps for the
            // interval the server gave.
            Thread.sleep(((PollForMoreData) setupCommand).getPollIntervalMillis());
        } catch (InterruptedException e) {
            // An interruption ends the wait early and restores the interrupt flag, and the poll is
            // still acknowledged as OK.
            Thread.currentThread().interrupt();
        }
    }

    private String setupUrl(String invitationId) {
        // For an invitation code "X", this gives the base URL followed by "v1/invitation/X/setup".
        return baseUrl() + "v1/invitation/" + invitationId + "/setup";
    }

    private String commandUrl(String invitationId, String commandId) {
        StringBuilder accessUrl = new StringBuilder(baseUrl());
        accessUrl.append("v1/invitation/");
        accessUrl.append(invitationId);
        accessUrl.append("/setup/command");

        // A null command id drops the id segment; with id "7" the path ends in "/setup/command/7",
        // followed by the access token query.
        if (commandId != null) {
            accessUrl.append('/').append(commandId);
        }

        accessUrl.append("?accessToken=").append(accessContext.getTokenStore().getAccessToken());
        return accessUrl.toString();
    }

    /**
     * Carries the InternalErrorCode that execute copies into the ApiException it reports.
     */
    private static class KeySetupException extends Exception {
        private final InternalErrorCode errorCode;

        public static InternalErrorCode getErrorCode(KeySetupException keySetupException) {
            return keySetupException.errorCode;
        }

        public KeySetupException(String message, InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }
    }
}
