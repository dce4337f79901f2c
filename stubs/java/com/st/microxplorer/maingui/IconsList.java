/*
 * Stand-in for the host application (not part of the plug-in): the host's icons. The art is not
 * here: every icon is a blank (transparent) image of the size asked.
 */
package com.st.microxplorer.maingui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum IconsList {
    Undo, Redo, ReportGeneration, BlackPin, STLogo, Expand, Collapse, DisableModes, ZoomIn, ZoomOut,
    NoZoom, CursorMove, CursorCopy;

    public Icon getIcon(int width, int height) {
        return new ImageIcon(getImage(width, height));
    }

    public BufferedImage getImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Natural size: 200x127 for the logo, 16x16 for the others */
    public BufferedImage getImage() {
        return this == STLogo ? getImage(200, 127) : getImage(16, 16);
    }
}
