/*
 * Stand-in for the host application (not part of the plug-in): panels that put a titled border on a
 * sub-panel.
 */
package com.st.microxplorer.maingui;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public interface TitleBorder {
    void createTitleBorder(TitledBorder border, JPanel panel, String title, boolean layout);
}
