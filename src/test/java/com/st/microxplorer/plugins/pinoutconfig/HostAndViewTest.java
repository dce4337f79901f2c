/*
 * Checks the plug-in as a whole inside the main window. It covers the sample MCU loaded at start,
 * and MCU files written on the fly that must each be drawn with the right package class. It also
 * covers zoom and panning, user labels and their stored choice, closing, and deactivating and
 * reactivating the plug-in. Files are loaded through File > Load MCU... as a user would load them.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.PowerPadPackage;
import com.st.microxplorer.util.AutocompleteComboBox;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 6, 7, 20 and 21: start and load, zoom, labels, close, plug-in lifecycle */
class HostAndViewTest extends PinoutTestSupport {

    @TempDir
    Path dir;

    /** An MCU of n pins named P1.. at the given positions */
    private File mcu(String pkg, String extra, String... positions) throws IOException {
        // The file has a header of MCU name, package and one extra line, then one pin line per
        // position, named P1, P2 and so on, with type I/O and signal GPIO_Output.
        StringBuilder text = new StringBuilder("mcu TEST\npackage " + pkg + "\n" + extra + "\n");
        for (int i = 0; i < positions.length; i++)
            text.append("pin ").append(positions[i]).append(" P").append(i + 1).append(" I/O GPIO_Output\n");
        // The name joins the package with the length of the extra line, so the two UFQFPN28 files
        // become UFQFPN288.mcu for powerpad and UFQFPN280.mcu, and neither overwrites the other.
        return Files.writeString(dir.resolve(pkg + extra.length() + ".mcu"), text).toFile();
    }

    private static String[] numbers(int n) {
        String[] positions = new String[n];
        for (int i = 0; i < n; i++)
            positions[i] = String.valueOf(i + 1);
        return positions;
    }

    /** Loaded through File > Load MCU... */
    private Class<? extends AbstractPackage> drawnAs(File file) {
        clickMenu("Load MCU...");
        chooseFile(file);
        edt(() -> { });
        // The class of the package the view draws tells which drawing family was picked for the
        // file.
        return get(() -> pinOut.getPackage().getClass());
    }

    @Test
    void startLoadsTheSampleAndDrawsEachPackageFamily() throws IOException {
        // At start the menu and toolbar are shown, the tree has five rows, the sample is drawn as
        // a plain Package, the find box has items, and Undo becomes enabled only once a signal is
        // chosen.
        assertTrue(menuItem("Pinout").isVisible());
        assertTrue(find(window, JToolBar.class, t -> "Pinout".equals(t.getName())).isVisible());
        assertEquals(5, get(() -> find(window, PeripheralTree.class).getRowCount()));
        assertEquals(com.st.microxplorer.plugins.pinoutconfig.engine.Package.class, get(() -> pinOut.getPackage().getClass()));
        assertTrue(get(() -> find(window, AutocompleteComboBox.class).getItemCount()) > 0);
        assertFalse(menuItem("Undo").isEnabled());
        chooseSignal("PA13", "SYS_SWDIO");
        assertTrue(menuItem("Undo").isEnabled());

        // For the same UFQFPN28 package, the extra line decides the family: powerpad gives
        // PowerPadPackage, an empty line a plain Package.
        assertEquals(PowerPadPackage.class, drawnAs(mcu("UFQFPN28", "powerpad", numbers(28))));
        assertEquals(com.st.microxplorer.plugins.pinoutconfig.engine.Package.class, drawnAs(mcu("UFQFPN28", "", numbers(28))));
        assertEquals(com.st.microxplorer.plugins.pinoutconfig.engine.Package.class, drawnAs(mcu("TSSOP20", "", numbers(20))));
        String[] balls = new String[25];
        // Ball names come from the index i: row letter i / 5 and column i % 5 + 1, so i = 6 gives
        // B2, the ball of pin P7.
        for (int i = 0; i < 25; i++)
            balls[i] = "ABCDE".charAt(i / 5) + String.valueOf(i % 5 + 1);
        assertEquals(BGAPackage.class, drawnAs(mcu("WLCSP25", "", balls)));
        // Every sampled point of P7 is non-white, so the B2 ball is actually painted.
        assertTrue(share("P7", c -> !c.equals(Color.WHITE)) == 1, "ball B2 drawn");

        // Here the pin line has three fields after pin, where the generated ones have four; after
        // OK on the dialog that follows, the MCU named TEST is still the one loaded.
        File bad = Files.writeString(dir.resolve("bad.mcu"), "mcu BAD\npackage LQFP32\npin 1 PA0 Analog\n").toFile();
        clickMenu("Load MCU...");
        chooseFile(bad);
        answer("OK");
        assertEquals("TEST", Mcu.getMcu().getName());
    }

    @Test
    void zoomStepsStayAboveTheMinimumAndBestFitComesBack() {
        double fit = pinOut.getDrawZoom();
        menuItem("Zooming in").doClick();
        edt(() -> { });
        assertEquals(fit + 0.1, pinOut.getDrawZoom(), 1e-9);
        // Thirty steps of 0.1 down end at 0.4, the lowest zoom reached.
        for (int i = 0; i < 30; i++)
            edt(() -> menuItem("Zooming out").doClick());
        assertEquals(0.4, pinOut.getDrawZoom(), 1e-9);
        edt(() -> menuItem("Best fit").doClick());
        assertEquals(fit, pinOut.getDrawZoom(), 1e-9);

        Point p = at("PA0");
        // One wheel notch with rotation -1 over PA0 zooms in by the same 0.1 step as the menu.
        edt(() -> pinOut.dispatchEvent(new MouseWheelEvent(pinOut, MouseEvent.MOUSE_WHEEL, 0, 0, p.x, p.y, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        assertEquals(fit + 0.1, pinOut.getDrawZoom(), 1e-9);

        Point before = get(() -> pinOut.getParentViewport().getViewPosition());
        Point from = new Point(before.x + 300, before.y + 300);
        mouse(MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, new Point(from.x - 40, from.y - 20), MouseEvent.NOBUTTON, MouseEvent.BUTTON1_DOWN_MASK);
        Point after = get(() -> pinOut.getParentViewport().getViewPosition());
        // Dragging with button 1 down by (-40, -20) moves the viewport by (+40, +20): the view
        // scrolls opposite to the drag.
        assertEquals(new Point(before.x + 40, before.y + 20), after);
        mouse(MouseEvent.MOUSE_RELEASED, from, MouseEvent.BUTTON1, 0);
    }

    @Test
    void userLabelsReplaceSignalsAndTheChoiceIsKept() {
        chooseSignal("PA13", "SYS_SWDIO");
        // The label is set and the dirty region is read in one get call, so a non-empty region
        // shows that the repaint was queued at once.
        Rectangle dirty = get(() -> {
            pin("PA13").setPinLabel("SWD_DATA");
            return RepaintManager.currentManager(pinOut).getDirtyRegion(pinOut);
        });
        assertFalse(dirty.isEmpty(), "a new label repaints the chip at once");
        JCheckBox box = find(window, JCheckBox.class, b -> b.getText().startsWith("Show user Label"));
        if (!box.isSelected())
            edt(box::doClick);
        BufferedImage labels = snapshot();
        edt(box::doClick);
        assertFalse(same(labels, snapshot()), "the label is drawn in place of the signal");
        // Turning the box off stores false under Pinout.displaylabel, and reloading the sample
        // keeps it off; turned on again, it survives the next reload too.
        assertEquals("false", STM32CubeMX.getPreferencesAccessor().readString("Pinout.displaylabel", ""));
        load(SAMPLE);
        assertFalse(box.isSelected());
        chooseSignal("PA13", "SYS_SWDIO");
        edt(box::doClick);
        load(SAMPLE);
        assertTrue(box.isSelected());
    }

    @Test
    void closeEmptiesTheViewsAndDisablesTheMenus() {
        chooseSignal("PA13", "SYS_SWDIO");
        menuItem("Close").doClick();
        edt(() -> { });
        assertEquals("", Mcu.getMcu().getName());
        assertNull(find(window, PeripheralTree.class));
        for (String item : new String[] {"Zooming in", "Best fit", "Expand All", "Undo", "Pins/Signals Options..."})
            assertFalse(menuItem(item).isEnabled(), item);
        BufferedImage empty = snapshot();
        assertTrue(empty.getRGB(empty.getWidth() / 2, empty.getHeight() / 2) == Color.WHITE.getRGB());
    }

    @Test
    void deactivateHidesActivateShowsAndResizeRefits() {
        JToolBar bar = find(window, JToolBar.class, t -> "Pinout".equals(t.getName()));
        edt(view::deactivatePlugin);
        assertFalse(menuItem("Pinout").isVisible());
        assertFalse(bar.isVisible());
        edt(view::activatePlugin);
        assertTrue(menuItem("Pinout").isVisible());
        assertTrue(bar.isVisible());

        double fit = pinOut.getDrawZoom();
        edt(() -> window.setSize(800, 560));
        // Best fit is recomputed after the resize; the loop polls up to 50 times at 50 ms, 2.5 s
        // in all, for the zoom to change.
        for (int i = 0; i < 50 && pinOut.getDrawZoom() == fit; i++)
            sleep(50);
        edt(() -> { });
        assertTrue(pinOut.getDrawZoom() < fit, "smaller window, smaller best fit");
        edt(() -> window.setSize(1200, 800));
        for (int i = 0; i < 50 && pinOut.getDrawZoom() != fit; i++)
            sleep(50);
        // Going back to 1200 by 800 gives the first best fit again.
        assertEquals(fit, pinOut.getDrawZoom(), 1e-9);
    }
}
