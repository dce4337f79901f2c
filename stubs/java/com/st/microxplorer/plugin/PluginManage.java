/*
 * Stand-in for the host application (not part of the plug-in): registration of a plug-in view in the host
 * window.
 */
package com.st.microxplorer.plugin;

import com.st.microxplorer.maingui.MainWindow;
import com.st.microxplorer.maingui.STM32CubeMX;

public class PluginManage {

    /**
     * Gives the view the host window, adds its menu, tool bar and UI, activates it, shows the
     * window, then loads the MCU file given to the host main, if any.
     */
    public static void addDebugPluginView(PluginView view) {
        MainWindow window = STM32CubeMX.getMainWindow();
        MainWindow.onSwingThread(() -> {
            view.parentPanel = window;
            window.addPluginView(view);
        });
    }
}
