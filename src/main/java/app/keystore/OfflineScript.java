package app.keystore;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.List;

/** A server script of APDUs run on the Seos applet without the server. */
public class OfflineScript {
    private final List<ApduCommand> apduCommands;

    public OfflineScript(List<ApduCommand> apduCommands) {
        this.apduCommands = apduCommands;
    }

    public List<ApduCommand> getApduCommands() { return apduCommands; }
}
