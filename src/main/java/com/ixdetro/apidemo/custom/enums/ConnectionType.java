/*
 * Declares three connection states: OFFLINE, WiFi and Mobile.
 */
package com.ixdetro.apidemo.custom.enums;

public enum ConnectionType {
    OFFLINE, WiFi, Mobile
}
