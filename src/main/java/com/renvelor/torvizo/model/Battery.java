/*
 * Holds a battery level taken from the first byte of a received payload, and formats it as a
 * readable string.
 */
package com.renvelor.torvizo.model;

public class Battery {
    public int mBatteryLevel;
    public Battery() {
    }

    public static Battery fromByte(byte[] data) {
        Battery battery = new Battery();
        battery.mBatteryLevel = data[0];
        return battery;
    }

    @Override
    public String toString() {
        return String.format("Battery Level: %s ", mBatteryLevel);
    }
}
