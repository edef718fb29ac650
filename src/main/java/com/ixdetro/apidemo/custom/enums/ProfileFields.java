/*
 * Nine built-in profile names that setField switches on and addCustomField rejects.
 */
package com.ixdetro.apidemo.custom.enums;

public enum ProfileFields {
    email,
    phone,
    firstname,
    lastname,
    gender,
    age,
    height,
    weight,
    owlyAdID
}
