package com.assaabloy.mobilekeys.api.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/** Readable names of the numbers that Android's GATT callbacks report, for the logs. */
public final class GattErrors {

    private GattErrors() {
    }

    public static String connectionPriorityToString(int priority) {
        switch (priority) {
            case BluetoothGatt.CONNECTION_PRIORITY_BALANCED:
                return "BALANCED";
            case BluetoothGatt.CONNECTION_PRIORITY_HIGH:
                return "HIGH";
            case BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER:
                return "LOW_POWER";
            default:
                return "UNKNOWN_PRIORITY(" + priority + ")";
        }
    }

    public static String connectionStateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "UNKNOWN_STATE(" + state + ")";
        }
    }

    /** Status of onConnectionStateChange: the HCI reason of a connect or a lost link. */
    public static String gattConnectionStatusToMessage(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "SUCCESS";
            case 0x08:
                return "CONNECTION_TIMEOUT";
            case 0x13:
                return "REMOTE_USER_TERMINATED_CONNECTION";
            case 0x16:
                return "LOCAL_HOST_TERMINATED_CONNECTION";
            case 0x3E:
                return "CONNECTION_FAILED_TO_BE_ESTABLISHED";
            case 0x85:
                return "GATT_ERROR";
            default:
                return gattStatusToMessage(status);
        }
    }

    /** Status of the other GATT callbacks (discovery, writes, notifications). */
    public static String gattStatusToMessage(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "FAILURE";
            default:
                return "UNKNOWN_STATUS(" + status + ")";
        }
    }
}
