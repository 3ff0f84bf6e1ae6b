package app.keystore;

import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.List;

/** The replies of an offline script, in order. */
public class OfflineScriptResult {
    private final List<ApduResult> results;

    public OfflineScriptResult(List<ApduResult> results) {
        this.results = results;
    }

    public List<ApduResult> getResults() { return results; }
}
