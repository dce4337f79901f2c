/*
 * Stand-in for the host application (not part of the plug-in): the host window as a plug-in sees it.
 */
package com.st.microxplorer.plugin;

import javax.swing.JFrame;

public interface IPluginMainPanel {
    JFrame getFrame();

    IPluginColorsManager getColorsManager();
}
