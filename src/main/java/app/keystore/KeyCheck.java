package app.keystore;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/** One local check that KeyCheckTask runs: true when the check passed. */
public interface KeyCheck {
    boolean verify() throws ApiException;
}
