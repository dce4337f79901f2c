/*
 * Draws an exposed-pad package: the base Package drawing first, then a dashed, translucent pad
 * outline and a VSS label over the core area. drawPowerpad reads the core position and size and
 * the colours manager inherited from the base class. It saves and restores the stroke, composite
 * and font it changes.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Class dedicated to exposed-pad packages
 *
 */
public class PowerPadPackage extends Package {


    /**
     * Draw the package, then the power pad
     *
     * @param g2d the graphics context
     * @param wndWidth
     * @param wndHeight
     */
    @Override
    public void Draw(Graphics2D g2d, int wndWidth, int wndHeight) {
        super.Draw(g2d, wndWidth, wndHeight);

        drawPowerpad(g2d);
    }

    /**
     * The pad is half the core size and centered on it: for a 200 by 100 core at (10, 20), the pad
     * is 100 by 50 with its corner at (60, 45).
     */
    protected void drawPowerpad(Graphics2D g2d) {
        Stroke defaultStroke = g2d.getStroke();
        Composite oldComp = g2d.getComposite();


        Font oldfont = g2d.getFont();

        float epaisseur = 2;
        float[] style = {1, 5};
        // Dashes 2 wide, drawn 1 unit on and 5 units off, with square caps.
        g2d.setStroke(new BasicStroke(epaisseur, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, style, 0));

        int padWidth = iCoreWidth / 2;
        int padHeight = iCoreHeight / 2;

        int x = iCoreX + (iCoreWidth - padWidth) / 2;
        int y = iCoreY + (iCoreHeight - padHeight) / 2;

        // Five points: the top-left corner is cut by a 20-pixel diagonal from (x, y+20) to (x+20,
        // y).
        int xpoints[] = {x, x + 20, x + padWidth, x + padWidth, x};
        int ypoints[] = {y + 20, y, y, y + padHeight, y + padHeight};

        Polygon poly = new Polygon(xpoints, ypoints, 5);
        // Drawn at 40 percent opacity over what is already painted.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));
        g2d.drawPolygon(poly);


        // draw VSS on the exposed pad

        Font fontPad = new Font("Arial", Font.BOLD, 10);

        // -----> activate antialiasing
        RenderingHints rh = g2d.getRenderingHints();
        rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHints(rh);
        // <----- activate antialiasing

        g2d.setFont(fontPad);
        int fontHeight = g2d.getFontMetrics(fontPad).getHeight();
        String padName = "VSS";
        int padNameWidth = g2d.getFontMetrics(fontPad).stringWidth(padName);
        // Right-aligned to the pad's right edge, with the baseline half a line height above the
        // pad's top.
        g2d.drawString(padName, x + padWidth - padNameWidth, y - fontHeight / 2);

        g2d.setStroke(defaultStroke);
        g2d.setComposite(oldComp);
        g2d.setFont(oldfont);

        // -----> disable antialiasing
        rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Antialiasing is switched off afterwards, whatever its state before this method.
        g2d.setRenderingHints(rh);
        // <----- disable antialiasing

    }
}
