// Stand-in for com.calrolix.Debug, the debug hook of the Calrolix secure-element SDK (outside
// code, no registry serves it): only trace(), which the card manager calls around each APDU. It
// takes nothing to trace, so here it does nothing.
package com.calrolix;

public final class Debug {

    private Debug() {
    }

    public static void trace() {
    }
}
