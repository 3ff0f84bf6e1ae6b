package com.assaabloy.mobilekeys.endpointApi.dto;

/** A command of the server's setup exchange: its id and type. */
public class SetupCommand {
    public enum CommandType { POLL, AKE }

    private String commandId;
    private CommandType commandType;

    public String getCommandId() { return commandId; }

    public CommandType getCommandType() { return commandType; }
}
