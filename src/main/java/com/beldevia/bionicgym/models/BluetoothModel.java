/*
 * Mutable holder for one Bluetooth list entry: a device name, MAC address, pairing flags,
 * connection status text and the BluetoothDevice itself, with no behavior beyond getters and
 * setters.
 */
package com.beldevia.bionicgym.models;

import android.bluetooth.BluetoothDevice;

public class BluetoothModel {

    /**
     * All boolean flags default to false and the object fields to null; nothing here keeps
     * isHeader, isPairedGroup and isAlreadyPaired consistent with each other.
     */
    private boolean isPairedGroup;

    private boolean isHeader;

    private String deviceName;

    private String macAddress;

    private boolean isAlreadyPaired;

    /**
     * Status is free text; nothing here limits which values it may take.
     */
    private String connectStatus;

    private BluetoothDevice bluetoothDevice;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public boolean isPairedGroup() {
        return isPairedGroup;
    }

    public void setPairedGroup(boolean pairedGroup) {
        isPairedGroup = pairedGroup;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isAlreadyPaired() {
        return isAlreadyPaired;
    }

    public void setAlreadyPaired(boolean alreadyPaired) {
        isAlreadyPaired = alreadyPaired;
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }
}
