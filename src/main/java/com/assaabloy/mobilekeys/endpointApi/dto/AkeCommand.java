package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.List;

/** Setup command carrying hex APDUs for the Seos applet (authenticated key exchange). */
public class AkeCommand extends SetupCommand {
    private List<String> commands;
    private boolean keepSession;

    public List<String> getCommands() { return commands; }

    public boolean isKeepSession() { return keepSession; }
}
