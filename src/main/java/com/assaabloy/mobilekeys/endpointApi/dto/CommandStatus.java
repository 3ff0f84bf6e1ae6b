package com.assaabloy.mobilekeys.endpointApi.dto;

/** How the endpoint carried out a setup command. */
public enum CommandStatus { OK, FAILED }
