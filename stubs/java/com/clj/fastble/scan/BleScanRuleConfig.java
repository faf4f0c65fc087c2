/*
 * Stand-in for FastBle's BleScanRuleConfig (not served): how long a scan lasts.
 */
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private boolean autoConnect;
    private long scanTimeOut = 10000;

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * Only auto connect and the scan timeout can be set here; FastBle's builder also takes service
     * UUID, name and MAC filters for the scan.
     */
    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
