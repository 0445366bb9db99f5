/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * Retry counts and timeouts for one connect request.
 */
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    private final int connectRetry;
    private final int connectTimeout;
    private final int serviceDiscoverRetry;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        connectRetry = builder.connectRetry;
        connectTimeout = builder.connectTimeout;
        serviceDiscoverRetry = builder.serviceDiscoverRetry;
        serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    public int getConnectRetry() {
        return connectRetry;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceDiscoverRetry() {
        return serviceDiscoverRetry;
    }

    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public static class Builder {
        private int connectRetry = 0;
        private int connectTimeout = 30000;
        private int serviceDiscoverRetry = 0;
        private int serviceDiscoverTimeout = 30000;

        /** Extra attempts after a failed connect. */
        public Builder setConnectRetry(int retry) {
            connectRetry = Math.max(0, retry);
            return this;
        }

        /** Milliseconds one connect attempt may take. */
        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /** Extra attempts after a failed service discovery. */
        public Builder setServiceDiscoverRetry(int retry) {
            serviceDiscoverRetry = Math.max(0, retry);
            return this;
        }

        /** Milliseconds one service discovery may take. */
        public Builder setServiceDiscoverTimeout(int timeout) {
            serviceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
