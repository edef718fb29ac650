/*
 * Names five event kinds, from session start to purchase, plus NOVALUE.
 */
package com.ixdetro.apidemo.custom.enums;

public enum EventTypes {
    START_SESSION, SIMPLE_EVENT, FINISH_SESSION, PURCHASE, NOVALUE
}
