/*
 * Empty progress type for the request-key callback, whose progress reports KeyHelper ignores.
 */
package ariane.keyhelper.intern;

public class RequestKeyProgress {
}
