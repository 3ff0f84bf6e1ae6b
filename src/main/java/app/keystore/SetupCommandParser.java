/*
 * Parses the server's JSON in two passes with Gson. The first pass reads it as a plain
 * SetupCommand to learn its commandType, and the second reads the same text again as the subclass
 * that type selects, so POLL and AKE commands come back with their own fields.
 */
package app.keystore;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.google.gson.Gson;

/** Reads a setup command from the server's JSON as the type its commandType names. */
public final class SetupCommandParser {
    private SetupCommandParser() {
    }

    public static SetupCommand parse(String json) {
        Gson gson = new Gson();
        SetupCommand command = gson.fromJson(json, SetupCommand.class);
        // An empty input gives a null command, and a command with no type cannot be dispatched;
        // both fail with the raw JSON in the message.
        if (command == null || command.getCommandType() == null) {
            throw new IllegalArgumentException("Not a setup command: " + json);
        }
        switch (command.getCommandType()) {
            case POLL:
                return gson.fromJson(json, PollForMoreData.class);
            case AKE:
                return gson.fromJson(json, AkeCommand.class);
            // Any other type returns the base object from the first pass unchanged.
            default:
                return command;
        }
    }
}
