/*
 * Stand-in for the host application (not part of the plug-in): a tooltip-like label that a panel shows
 * at a place of its own and that hides itself after a delay.
 */
package com.st.microxplorer.util;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class Popup extends JLabel {

    private final Timer hideTimer;

    public Popup(int delayMs) {
        setOpaque(true);
        setBackground(new Color(255, 255, 225));
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        hideTimer = new Timer(delayMs, e -> hidePopup());
        hideTimer.setRepeats(false);
    }

    /** Shows the html at x,y, moved so that it stays inside limit */
    public void showPopup(String html, int x, int y, Dimension limit) {
        setText("<html>" + html + "</html>");
        Dimension size = getPreferredSize();
        int px = Math.max(0, Math.min(x, limit.width - size.width));
        int py = Math.max(0, Math.min(y, limit.height - size.height));
        setBounds(px, py, size.width, size.height);
        setVisible(true);
        hideTimer.restart();
    }

    public void hidePopup() {
        hideTimer.stop();
        setVisible(false);
    }
}
