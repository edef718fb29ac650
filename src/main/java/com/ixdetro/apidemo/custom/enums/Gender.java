/*
 * Three gender constants; updateProfile stores their ordinals: UNDEFINED 0, MALE 1, FEMALE 2.
 */
package com.ixdetro.apidemo.custom.enums;

public enum Gender {
    UNDEFINED, MALE, FEMALE
}
