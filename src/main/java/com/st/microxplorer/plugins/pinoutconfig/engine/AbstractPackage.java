/*
 * Base class for a drawable chip package. It holds the fonts, shared flags and images that
 * subclasses use, and declares the drawing, hit-testing, pin-mapping and alternate-block
 * operations that each concrete package must provide. Setup goes through the abstract init,
 * initGraphics and setPinOut methods and drawing through Draw; their order is left to callers and
 * subclasses. One static helper, getNumberOfPins, extracts the pin count from the end of a package
 * name.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.maingui.IconsList;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractPackage {

    /**
     * Toggled through setColored and read by subclasses.
     */
    protected boolean bColored;
    final Font fontPins = new Font("Tahoma", Font.PLAIN, 11);
    final Font fontMcuName = new Font("Arial", Font.BOLD,  15);
    final Font fontPinsName = new Font("Arial", Font.BOLD | Font.ITALIC,  15);
    final int refimgChipWidth=200;
    final int refimgChipHeight=127;
    /**
     * Static, so setDisplayLabel on any instance changes it for every package.
     */
    protected static boolean displayLabel = false;
    /**
     * Flipped on each timerTick call, so two calls restore its value.
     */
    protected boolean fillempty = false;
    /**
     * HTML img tag for the locked-pin icon. It stays empty when the icon file is missing or its
     * URL cannot be formed.
     */
    protected String htmlForLockedPin = "";
    protected final BufferedImage lockedPin = IconsList.BlackPin.getImage(24, 24);
    protected final BufferedImage STLogo = IconsList.STLogo.getImage();



    /**
     * Looks for the 48-pixel icon under the database installation path. If the file is present, it
     * builds a tag that shows the icon at 24 by 24, using the path part of the file's URL after
     * "file:".
     */
    public AbstractPackage() {
        // get the icon url
        String path = STM32CubeMX.getDataBaseInstallationPath() +   "plugins/pinoutconfig/images/black_pin_48" + ".png";
        File file = new File(path);
        if(file.exists()) {
          // icon displayed at 24x24 in the tooltip html
              try {
                  htmlForLockedPin = " <img src=file:" + file.toURI().toURL().getPath() +
                                " align=bottom width=\"24\" height=\"24\">";
              } catch (MalformedURLException ex) {
                  Logger.getLogger(AbstractPackage.class.getName()).log(Level.SEVERE, null, ex);
              }
        }
    }

    public void setColored(boolean bSet) {
        bColored = bSet;
    }

    public void setDisplayLabel(boolean flag) {
        displayLabel = flag;
    }

    public abstract void showSearchPins(List<String> pin);

    public abstract void hideSearchPins();


    public void timerTick() {
        fillempty = !fillempty;
    }

    /**
     * Scans backwards over the trailing digits and returns them. For "LQFP100" the scan stops at
     * 'P' with i = 3 and returns "100". An empty name, or a name ending in a non-digit such as
     * "LQFP", returns an empty string.
     */
    public static String getNumberOfPins(String strPackage) {
        String sNb = "";
        if (strPackage.length() == 0) {
            return sNb;
        }
        int i = strPackage.length() - 1;
        while (i > 0) {
            if (strPackage.charAt(i) < '0' || strPackage.charAt(i) > '9') {
                break;
            }
            i--;
        }
        sNb = strPackage.substring(i+1,strPackage.length());
        return sNb;
    }

    abstract public void Draw(Graphics2D g2d, int wndWidth, int wndHeight);

    public abstract void init(String mcuName, String pkgName, int wndWidth, int wndHeight, boolean bColored);

    public abstract void initGraphics(FontMetrics fontMetrics, IPluginColorsManager colorsMgr);

    public abstract void setPinOut(List<Pin> pinOut);

    public abstract Dimension computeCoordinates(int wndWidth, int wndHeight);

    public abstract boolean onPinLocation(int x, int y);

    public abstract boolean onAlternatePinLocation(int x, int y);

    public abstract String getPinName(int x, int y);

    public abstract List<String> getSignalMappedOnPin(String sPinName);

    public abstract void setSignalOnPin(final String sPinName, final String sMappedSignal);

    public abstract void resetSignalOnPin(final String sPinName, final String sMappedSignal);

    public abstract void resetSignalOnPin(final String sPinName);

    public abstract List<String> getSignalsOnPin(final String sPinName);

    public abstract String getPinTooltipStatus(int x, int y);

    public abstract boolean isPinMapped(String sPinName);

    public abstract boolean isReservedPin(String sPinName);

    public abstract boolean isSingleMappedPin(String sPinName);

    public abstract boolean isPinLocked(String sPinName);

    public abstract Dimension getMcuCoreSize();

    public abstract int computeAlternateBlocks(String sPinName, final String sMappedSignal);

    public abstract void showAlternateBlock(int index);

    public abstract void showBlockBeingMoved(final String sMappedSignal);

    /**
     * @param sPinName the string name of the gpio
     */
    public abstract boolean showAlternatePins(final String sPinName);

    /**
     * @param sSignalName the name of the alternate function to move
     */
    public abstract void moveToCurrentAlternateBlock(final String sSignalName);

    public abstract void hideAlternatePins();

    public abstract void hideBlockBeingMoved();

    public abstract void hideAlternateBlock();

    public abstract Point getPinCenter(String sPinName);
}
