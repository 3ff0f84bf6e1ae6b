/*
 * Keeps the given list by reference; getApplications returns that same list, with elements of
 * unspecified type.
 */
package app.keystore;

import java.util.List;

/** The applications ApplicationLoader found to load. */
public class ApplicationLoadResult {
    private final List<?> applications;

    public ApplicationLoadResult(List<?> applications) {
        this.applications = applications;
    }

    public List<?> getApplications() { return applications; }
}
