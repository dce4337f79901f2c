/*
 * Stand-in for the host application (not part of the plug-in): the host menu bar.
 */
package com.st.microxplorer.plugin;

import javax.swing.JMenu;

public interface IPluginMenuBar {
    void addCustomMenu(JMenu menu, int position);
}
