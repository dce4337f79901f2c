/*
 * Stand-in for the host application (not part of the plug-in): dialog helpers and the host icon.
 */
package com.st.microxplorer.util;

import com.st.microxplorer.maingui.IconsList;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class GuiUtils {

    public static int showOptionDialog(Component parent, Object message, String title, int optionType,
            int messageType, Image icon) {
        return showOptionDialogWithCustomOptions(parent, message, title, optionType, messageType, icon, null, null);
    }

    public static int showOptionDialogWithCustomOptions(Component parent, Object message, String title,
            int optionType, int messageType, Image icon, Object[] options, Object initial) {
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType,
                icon == null ? null : new ImageIcon(icon), options, initial);
    }

    /** The host's icon (blank: the art is not here) */
    public static Image getMicroXplorerIcon() {
        return IconsList.BlackPin.getImage();
    }
}
