package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** The endpoint's answer to a setup command. */
public class SetupAcknowledge {
    private CommandStatus commandStatus;
    private List<String> responseApdus;

    public SetupAcknowledge withCommandStatus(CommandStatus commandStatus) {
        this.commandStatus = commandStatus;
        return this;
    }

    public void setCommandStatus(CommandStatus commandStatus) { this.commandStatus = commandStatus; }

    public void setResponseApdus(List<String> responseApdus) { this.responseApdus = responseApdus; }
}
