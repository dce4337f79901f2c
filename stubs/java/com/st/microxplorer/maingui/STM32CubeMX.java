/*
 * Stand-in for the host application (not part of the plug-in): its main class, which builds the host
 * window, starts the typed-command reader and gives the preferences and the database path.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.util.CommandLineManager;

import java.io.File;

public class STM32CubeMX {

    private static MainWindow mainWindow;
    private static final PreferencesAccessor preferences = new PreferencesAccessor();

    /**
     * Builds the host window and returns. args[0], if given, is an MCU description file loaded
     * once a plug-in is registered.
     */
    public static void main(String[] args) {
        File mcuFile = args.length > 0 ? new File(args[0]) : null;
        MainWindow.onSwingThread(() -> mainWindow = new MainWindow(mcuFile));
        CommandLineManager.startReader(System.in);
    }

    public static MainWindow getMainWindow() {
        return mainWindow;
    }

    public static PreferencesAccessor getPreferencesAccessor() {
        return preferences;
    }

    /** The host's data folder: stubs/db of the working directory */
    public static String getDataBaseInstallationPath() {
        return new File("stubs/db").getAbsolutePath() + File.separator;
    }
}
