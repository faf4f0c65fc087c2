/*
 * Stand-in for FastBle's BleException (not served): why a Bluetooth LE operation failed.
 */
package com.clj.fastble.exception;

/**
 * No code, unlike FastBle's.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "' }";
    }
}
