/*
 * Checks that two library classes can be loaded by name and throws an OwlyException naming the
 * missing dependency for the first one that can't be found.
 */
package com.ixdetro.apidemo.util;

import com.ixdetro.apidemo.custom.exception.OwlyException;

public class ZUnused {

    private static void verifyDependencies() {
        try {
            Class.forName("com.android.volley.toolbox.JsonObjectRequest");
        } catch (ClassNotFoundException e) {
            throw new OwlyException("Unable to initialize Buglife. Dependency `com.android.volley:volley` not found");
        }

        try {
            Class.forName("androidx.appcompat.app.ActionBar");
        } catch (ClassNotFoundException e) {
            throw new OwlyException("Unable to initialize Buglife. Dependency `com.android.support:appcompat-v7` not found");
        }
    }
}
