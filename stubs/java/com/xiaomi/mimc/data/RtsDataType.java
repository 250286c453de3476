package com.xiaomi.mimc.data;

/**
 * Stand-in for the Xiaomi MIMC SDK's kind of real-time call data (the SDK is not served). The
 * app only names the type in a call listener it never registers, so it has no values here.
 */
public enum RtsDataType {
}
