// Stand-in for the Xiaomi MiMo ad mediation SDK (the SDK can't be had here): its settings.
package com.xiaomi.ad.mediation.mimonew;

public class MIMOAdSdkConfig {
    final boolean debug;

    MIMOAdSdkConfig(boolean debug) {
        this.debug = debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) { this.debug = debug; return this; }

        /** Staging servers are the SDK's; there is none here. */
        public Builder setStaging(boolean staging) { return this; }

        public MIMOAdSdkConfig build() { return new MIMOAdSdkConfig(debug); }
    }
}
