/*
 * Stand-in for the host application (not part of the plug-in): the host's colour table.
 */
package com.st.microxplorer.plugin;

import java.awt.Color;

public interface IPluginColorsManager {
    Color getColor(String key);
}
