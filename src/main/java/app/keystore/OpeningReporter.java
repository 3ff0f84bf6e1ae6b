/*
 * Turns the outcome of BLE reader sessions and NFC openings into success or failure events for a
 * SecureElementHandler. onSessionReport maps the session's disconnect state to a Phase and
 * measures the session length; reportOpening then adds scan-interval statistics from the reader's
 * scan history and picks a failure reason from the reader timeout type, the reader disconnect code
 * or the opening status, in that order. A static lastOpenTime, shared by all instances, records
 * the last successful opening and supplies the pause reported with failures. With a null listener,
 * no event is sent.
 */
package app.keystore;

import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.SessionState;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpeningReporter {
    private static final Logger log = LoggerFactory.getLogger(OpeningReporter.class);

    /**
     * Pauses since the last successful opening longer than this are reported as 0
     */
    private static final long MAX_REPORT_GAP_MS = 20000;

    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock; it stays 0 until the first success in
     * this process.
     */
    private static long lastOpenTime = 0;

    private final SecureElementHandler listener;

    public OpeningReporter(SecureElementHandler listener) {
        this.listener = listener;
    }


    public void notifyUnlockFailure() {
        if (listener != null) {
            // UNLOCK is always sent before UNLOCK_FAILED.
            listener.onPhaseChange(AnalyticsEvent.EventType.UNLOCK);
            listener.onPhaseChange(AnalyticsEvent.EventType.UNLOCK_FAILED);
        }
    }

    /**
     * Reports the outcome of a BLE session to the listener.
     *
     * @param report        SDK report
     * @param sessionOpened time of session opening as per SystemClock
     */
    public void onSessionReport(
            BleSessionReport report,
            long sessionOpened) {

        // The opening request supplies both the reader used for RSSI and scan history, and the
        // opening type.
        OpeningTriggerAction otr = report.getOpeningRequest();
        Reader reader = otr.reader();

        Phase phase = toPhase(report.getDisconnectState());
        // sessionOpened must come from SystemClock.elapsedRealtime for this difference to hold;
        // conversion truncates, so 1999 ms becomes 1 second.
        long sessionDurationMillis = SystemClock.elapsedRealtime() - sessionOpened;
        long sessionTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(sessionDurationMillis);

        reportOpening(
                reader,
                report.getOpeningStatus(),
                report,
                otr.openingType(),
                phase,
                sessionTimeSeconds
        );

    }


    /**
     * A null state gives UNKNOWN; TRANSMIT and RECEIVE both map to DATA_TRANSFER, and CONNECTED
     * and DISCOVERED both map to SERVICE_DISCOVERY.
     */
    private Phase toPhase(SessionState disconnectState) {
        Phase phase;
        if (disconnectState == null) {
            phase = Phase.UNKNOWN;
        } else {
            switch (disconnectState) {
                case SUBSCRIBING:
                    phase = Phase.SUBSCRIBE_TO_SERVICE;
                    break;
                case TIMEOUT:
                    phase = Phase.TIMEOUT;
                    break;
                case DISCONNECTED:
                    phase = Phase.DISCONNECTED;
                    break;
                case TRANSMIT:
                    phase = Phase.DATA_TRANSFER;
                    break;
                case RECEIVE:
                    phase = Phase.DATA_TRANSFER;
                    break;
                case CONNECTED:
                    phase = Phase.SERVICE_DISCOVERY;
                    break;
                case CONNECTING:
                    phase = Phase.CONNECT;
                    break;
                case DISCOVERED:
                    phase = Phase.SERVICE_DISCOVERY;
                    break;
                default:
                    phase = Phase.UNKNOWN;
                    break;
            }
        }
        return phase;
    }

    /**
     * Reports successful opening event to the listener.
     * On failure converts the report to the format listener expects.
     *
     * @param reader          Reader that initiated opening
     * @param status          Status/error code of the opening as reported by the handler
     * @param report          Optional BleSessionReport
     * @param openingType     Type of the opening interaction
     */
    private void reportOpening(
            Reader reader,
            OpeningStatus status,
            BleSessionReport report,
            OpeningType openingType,
            Phase disconnectPhase,
            long openingDurationSeconds) {
        if (listener != null) {
            // Key is the average gap and value the largest absolute gap, in the units of the scan
            // history timestamps.
            Map.Entry<Long, Long> scanIntervalEntry = computeIntervalStats(reader.scanHistory());
            long scanInterval = scanIntervalEntry.getKey();
            long scanIntervalMax = scanIntervalEntry.getValue();
            // The deviation is measured around the average just computed, over the same scan
            // history.
            long scanIntervalDev = computeIntervalDeviation(reader.scanHistory(), scanInterval);

            // Taken before lastOpenTime is updated, so it measures the gap back to the previous
            // success.
            long timeSinceLastReportMillis = SystemClock.elapsedRealtime() - lastOpenTime;
            // Example: a last success 5000 ms ago gives 5000, 25000 ms ago exceeds the 20000 limit
            // and gives 0, and a negative gap also gives 0; with no earlier success, the gap is
            // the whole elapsedRealtime value.
            long noticeablePauseMillis =
                    timeSinceLastReportMillis > MAX_REPORT_GAP_MS || timeSinceLastReportMillis < 0
                            ? 0
                            : timeSinceLastReportMillis;

            if (status == OpeningStatus.SUCCESS) {
                // Only successes move lastOpenTime, so a run of failures keeps measuring from the
                // same success.
                lastOpenTime = SystemClock.elapsedRealtime();
                // Success events carry no phase or pause; report text is empty when there is no
                // report.
                listener.onStateChange(new OpeningSuccessEvent(
                        OpeningKind.fromOpeningType(openingType),
                        reader.rssi(),
                        openingDurationSeconds,
                        report != null ? report.getReport() : "",
                        scanInterval,
                        scanIntervalDev,
                        scanIntervalMax));
            } else {
                // Without a report, the reason comes from the status and the report text is empty.
                if (report == null) {
                    listener.onStateChange(new OpeningFailureEvent(
                            OpeningKind.fromOpeningType(openingType),
                            reader.rssi(),
                            toStatusReason(status),
                            disconnectPhase,
                            openingDurationSeconds,
                            "",
                            scanInterval, scanIntervalDev, scanIntervalMax,
                            noticeablePauseMillis));
                } else if (report.getReaderTimeoutType() != BleSessionReport.TIMEOUT_TYPE.NONE) {
                    // A reader-side timeout takes priority over both the disconnect code and the
                    // status.
                    listener.onStateChange(new OpeningFailureEvent(
                            OpeningKind.fromOpeningType(openingType),
                            reader.rssi(),
                            toTimeoutReason(report.getReaderTimeoutType()),
                            disconnectPhase,
                            openingDurationSeconds,
                            report.getReport(),
                            scanInterval, scanIntervalDev, scanIntervalMax,
                            noticeablePauseMillis));
                } else {
                    // -1 stands for a missing disconnect code and, like any code other than 4, 5
                    // or 6, takes the default branch.
                    byte reasonCode = -1;
                    if (report.getReaderDisconnectCode() != null) {
                        reasonCode = report.getReaderDisconnectCode().getCode();
                    }
                    switch (reasonCode) {
                        case 4:
                        case 5:
                        case 6:
                            // Codes 4, 5 and 6 become DEVICE_TIMED_OUT_EARLY,
                            // DEVICE_TIMED_OUT_FRAGMENT and DEVICE_TIMED_OUT_APDU through
                            // toDisconnectReason.
                            listener.onStateChange(new OpeningFailureEvent(
                                    OpeningKind.fromOpeningType(openingType),
                                    reader.rssi(),
                                    toDisconnectReason(reasonCode),
                                    disconnectPhase,
                                    openingDurationSeconds,
                                    report.getReport(),
                                    scanInterval, scanIntervalDev, scanIntervalMax, noticeablePauseMillis));
                            break;
                        default:
                            // Here the reason falls back to the opening status, but the report
                            // text is still included.
                            listener.onStateChange(new OpeningFailureEvent(
                                    OpeningKind.fromOpeningType(openingType),
                                    reader.rssi(),
                                    toStatusReason(status),
                                    disconnectPhase,
                                    openingDurationSeconds,
                                    report.getReport(),
                                    scanInterval, scanIntervalDev, scanIntervalMax, noticeablePauseMillis));
                            break;
                    }

                }
            }
        }
    }

    public void reportNfcOpening() {
        if (listener != null) {
            // NFC has no RSSI, duration, report or scan data, so these are zero or empty, and
            // lastOpenTime is left unchanged.
            listener.onStateChange(new OpeningSuccessEvent(OpeningKind.NFC, 0, 0, "", 0, 0, 0));

        }
    }

    private OpeningFailureEvent.Reason toStatusReason(OpeningStatus status) {
        // The mapping goes by the OpeningStatus constant name, not its ordinal.
        return OpeningFailureEvent.Reason.parseReason(status.name());
    }


    private OpeningFailureEvent.Reason toDisconnectReason(byte disconnectCode) {
        OpeningFailureEvent.Reason reason;
        switch (disconnectCode) {
            case 5:
                reason = OpeningFailureEvent.Reason.DEVICE_TIMED_OUT_FRAGMENT;
                break;
            case 4:
                reason = OpeningFailureEvent.Reason.DEVICE_TIMED_OUT_EARLY;
                break;
            case 6:
                reason = OpeningFailureEvent.Reason.DEVICE_TIMED_OUT_APDU;
                break;
            default:
                reason = OpeningFailureEvent.Reason.TIMED_OUT;
        }
        return reason;
    }


    private OpeningFailureEvent.Reason toTimeoutReason(BleSessionReport.TIMEOUT_TYPE timeoutType) {
        OpeningFailureEvent.Reason reason;
        switch (timeoutType) {
            case READER_BLE:
                reason = OpeningFailureEvent.Reason.READER_TIMED_OUT_BLE;
                break;
            case READER_FRAGMENT:
                reason = OpeningFailureEvent.Reason.READER_TIMED_OUT_FRAGMENT;
                break;
            case READER_APDU:
                reason = OpeningFailureEvent.Reason.READER_TIMED_OUT_APDU;
                break;
            default:
                reason = OpeningFailureEvent.Reason.TIMED_OUT;
                break;
        }
        return reason;
    }

    /**
     * Returns the pair of average gap and largest absolute gap between consecutive timestamps in
     * iteration order, or (0, 0) for fewer than two. Example: 100, 300, 400 gives gaps 200 and
     * 100, so the average is 150 and the max is 200.
     */
    public static Map.Entry<Long, Long> computeIntervalStats(Collection<Long> timestamps) {
        AbstractMap.SimpleImmutableEntry<Long, Long> pair;

        if (timestamps.size() < 2) {
            pair = new AbstractMap.SimpleImmutableEntry<>(0L, 0L);
        } else {
            long err = 0L;
            long prev = 0L;
            long maxInterval = 0L;
            for (long ts : timestamps) {
                // prev starts at 0, so the first timestamp only seeds prev.
                if (prev == 0) {
                    prev = ts;
                } else {
                    long delta = ts - prev;
                    long abs = Math.abs(delta);
                    if (abs > maxInterval) {
                        maxInterval = abs;
                    }
                    err += delta;
                    prev = ts;
                }
            }
            // The summed gaps reduce to last minus first, so the example gives (400 - 100) / 2 =
            // 150; integer division truncates.
            long averageInterval = err / (timestamps.size() - 1);
            pair = new AbstractMap.SimpleImmutableEntry<>(averageInterval, maxInterval);
        }

        return pair;
    }

    /**
     * Root mean square of each gap's difference from averageInterval, divided by the number of
     * gaps. Example: gaps 200 and 100 around 150 give (2500 + 2500) / 2 = 2500, square root 50;
     * fewer than two timestamps give 0.
     */
    public static long computeIntervalDeviation(Collection<Long> timestamps, long averageInterval) {
        long result = 0L;

        if (timestamps.size() >= 2) {
            long err = 0L;
            long prev = 0L;
            for (long ts : timestamps) {
                if (prev == 0) {
                    prev = ts;
                } else {
                    long delta = ts - prev;
                    err += (long) Math.pow(delta - averageInterval, 2.0);
                    prev = ts;
                }
            }
            // The division is integer division before the square root, and the cast truncates the
            // root.
            long stdDev = (long) Math.sqrt(err / (timestamps.size() - 1));
            result = stdDev;
        }

        return result;
    }


    public enum Phase {
        CONNECT,
        SERVICE_DISCOVERY,
        SUBSCRIBE_TO_SERVICE,
        DATA_TRANSFER,
        DISCONNECTED,
        TIMEOUT,
        UNKNOWN;

        public static Phase parsePhase(String phase) {
            // Requires the exact constant name; any other string makes Enum.valueOf throw
            // IllegalArgumentException.
            return Enum.valueOf(Phase.class, phase);
        }
    }

}
