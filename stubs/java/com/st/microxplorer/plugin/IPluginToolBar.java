/*
 * Stand-in for the host application (not part of the plug-in): the host tool bar area.
 */
package com.st.microxplorer.plugin;

import javax.swing.JToolBar;

public interface IPluginToolBar {
    void addCustomToolBar(JToolBar toolBar, int position);
}
