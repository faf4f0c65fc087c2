package com.by.happydogup;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * External storage as on a phone: a public directory is the folder of that name on external
 * storage, and asking for it creates nothing (Robolectric's shadow creates it, elsewhere).
 * Registered for every run in robolectric.properties.
 */
@Implements(Environment.class)
public class PhoneEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        // Only builds the path. A caller that needs the folder has to create it, as on a phone.
        return new File(Environment.getExternalStorageDirectory(), type);
    }
}
