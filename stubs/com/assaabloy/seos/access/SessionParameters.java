/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;

public class SessionParameters {
    private final Select selection;
    private final DisabledPrivacyKeyset privacyKeyset;

    public SessionParameters() {
        this(null, null);
    }

    private SessionParameters(Select selection, DisabledPrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    /** Parameters of a session to one ADF: its selection and privacy keyset. */
    public static class Builder {
        private Select selection;
        private DisabledPrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(DisabledPrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
