/*
 * Immutable record of one step in a reader connection. It can only be built through three
 * factories, each filling just the fields its state uses and leaving the rest null. opened carries
 * the opening type, closed carries the OpeningResult, and failed carries the opening type and an
 * OpeningStatus. Check getState() first to know which getters can return null.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

public class ReaderConnectionEvent {

    public enum ConnectionState {
        CONNECTION_OPENED,
        CONNECTION_CLOSED,
        CONNECTION_FAILED;

        /**
         * Needs the exact constant name; Enum.valueOf throws IllegalArgumentException for an
         * unknown name and NullPointerException for null.
         */
        public static ConnectionState parse(String name) {
            return Enum.valueOf(ConnectionState.class, name);
        }
    }

    private final ConnectionState state;
    private final Reader reader;
    private final OpeningResult result;
    private final OpeningType openingType;
    private final OpeningStatus status;

    private ReaderConnectionEvent(
            ConnectionState state,
            Reader reader,
            OpeningType type,
            OpeningStatus status,
            OpeningResult result) {
        this.state = state;
        this.reader = reader;
        this.result = result;
        this.openingType = type;
        this.status = status;
    }

    public static ReaderConnectionEvent opened(Reader reader, OpeningType openingType) {
        return new ReaderConnectionEvent(ConnectionState.CONNECTION_OPENED, reader, openingType, null, null);
    }

    public static ReaderConnectionEvent closed(Reader reader, OpeningResult result) {
        return new ReaderConnectionEvent(ConnectionState.CONNECTION_CLOSED, reader, null, null, result);
    }

    public static ReaderConnectionEvent failed(Reader reader, OpeningType openingType, OpeningStatus status) {
        return new ReaderConnectionEvent(ConnectionState.CONNECTION_FAILED, reader, openingType, status, null);
    }

    public ConnectionState getState() {
        return state;
    }

    public Reader getReader() {
        return reader;
    }

    public OpeningResult getResult() {
        return result;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    public OpeningStatus getStatus() {
        return status;
    }
}
