/*
 * Stand-in for the host application (not part of the plug-in): the user preferences, kept with
 * java.util.prefs so that they survive a restart.
 */
package com.st.microxplorer.maingui;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesAccessor {

    private final Preferences prefs = Preferences.userRoot().node("microxplorer/host");

    public String readString(String key, String defaultValue) {
        return prefs.get(key, defaultValue);
    }

    public void writeString(String key, String value) {
        prefs.put(key, value);
        try {
            prefs.flush();
        } catch (BackingStoreException ex) {
            System.err.println("Preferences not saved: " + ex.getMessage());
        }
    }
}
