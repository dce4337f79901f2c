/*
 * Checks mapping from the chip view. Clicking a pin opens its signal list to map, unmap or reset
 * it, and hovering shows a tooltip. A right click opens the context menu for labels and locking,
 * and Ctrl+drag moves a signal to an alternate pin. Colours are read from the drawn pixels and
 * from the list's renderer.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.util.Popup;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 5: the signal list, the tooltip, the context menu and Ctrl+drag */
class PinMappingTest extends PinoutTestSupport {

    /**
     * The colour of a single-mapped pin; more than half of the pin's points must match it.
     */
    private static final Color ORANGE = new Color(255, 165, 0);

    private String tooltip(String pinName) {
        mouse(MouseEvent.MOUSE_MOVED, at(pinName), MouseEvent.NOBUTTON, 0);
        Popup popup = find(pinOut, Popup.class);
        assertTrue(popup.isVisible());
        return popup.getText();
    }

    /** Read on the Swing thread: the list repaints its other rows with the same renderer */
    @SuppressWarnings("unchecked")
    private static Color rowBackground(String entry) {
        JList<Object> list = (JList<Object>) signalList();
        return get(() -> {
            ListModel<Object> model = list.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                // The renderer is asked for the row as neither selected nor focused, so the colour
                // reflects the signal's own state, not the selection.
                if (model.getElementAt(i).equals(entry))
                    return list.getCellRenderer().getListCellRendererComponent(list, entry, i, false, false).getBackground();
            }
            return null;
        });
    }

    private static JMenuItem contextItem(String text) {
        return get(() -> {
            // The context menu may be in a window of its own, so every window is searched for a
            // showing item with that text; null means no menu showed it.
            for (Window w : Window.getWindows()) {
                JMenuItem item = find(w, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
                if (item != null)
                    return item;
            }
            return null;
        });
    }

    private static void rightClick(String pinName) {
        Point p = at(pinName);
        mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON3, 0);
    }

    @Test
    void theSignalListMapsUnmapsAndResetsPins() {
        chooseSignal("PA13", "SYS_SWDIO");
        assertEquals("SYS_SWDIO", pin("PA13").getMappedSignal());
        assertTrue(share("PA13", ORANGE::equals) > 0.5, "a single-mapped pin is orange");
        // Choosing the signal a pin already has frees the pin; Reset_State frees it too.
        chooseSignal("PA13", "SYS_SWDIO");
        assertTrue(pin("PA13").isFree());
        chooseSignal("PA9", "GPIO_Output");
        chooseSignal("PA9", "Reset_State");
        assertTrue(pin("PA9").isFree());

        chooseSignal("PA9", "USART1_TX");
        edt(() -> pin("PA9").setLocked(true));
        click("PB6");
        // USART1_TX is held by the locked PA9, so its row in PB6's list is red, and the row of
        // I2C1_SCL is not.
        assertEquals(Color.RED, rowBackground("USART1_TX"));
        JList<?> list = signalList();
        String tip = get(() -> {
            pinOut.validate();
            // validate lays the list out first; the tooltip is read at the centre of row 3 and
            // must name PA9.
            Rectangle cell = list.getCellBounds(3, 3);
            return list.getToolTipText(new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0,
                    (int) cell.getCenterX(), (int) cell.getCenterY(), 0, false));
        });
        assertTrue(tip.contains("PA9"), tip);
        assertFalse(rowBackground("I2C1_SCL").equals(Color.RED));

        click("NRST");
        assertFalse(get(() -> list.getParent().isVisible()), "a reserved pin opens no list");
    }

    @Test
    void theTooltipTellsPositionNameLabelSignalsModesAndLock() {
        // A tooltip starts with the position in brackets, the pin name, a colon and then the label
        // or the state: (8)-PA2 : Reset_State for the free PA2.
        assertTrue(tooltip("PA2").contains("(8)-PA2 : Reset_State"));
        switchMode("Asynchronous");
        edt(() -> pin("PA2").setPinLabel("TX_LINE"));
        String tip = tooltip("PA2");
        assertTrue(tip.contains("(8)-PA2 : TX_LINE"), tip);
        assertTrue(tip.contains("USART1_TX (Mode Asynchronous)"), tip);
        assertTrue(tip.contains("Ctrl+Click"), tip);
        // black_pin_48 appears in the tip only once PA2 is locked.
        assertFalse(tip.contains("black_pin_48"), tip);
        edt(() -> pin("PA2").setLocked(true));
        assertTrue(tooltip("PA2").contains("black_pin_48"));
        chooseSignal("PA13", "SYS_SWDIO");
        tip = tooltip("PA13");
        assertTrue(tip.contains("SYS_SWDIO (no mode)"), tip);
        // A signal placed with no mode gives no Ctrl+Click hint.
        assertFalse(tip.contains("Ctrl+Click"), tip);
    }

    @Test
    void theContextMenuEntersLabelsAndPinsSignals() {
        rightClick("PA13");
        assertEquals(null, contextItem("Enter User Label"), "no menu on a free pin");
        chooseSignal("PA13", "SYS_SWDIO");
        rightClick("PA13");
        edt(contextItem("Enter User Label")::doClick);
        JTextField field = find(pinOut, JTextField.class);
        edt(() -> {
            field.setText("SWD");
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("SWD", pin("PA13").getPinLabel());
        click("PA14");
        // Changing the label while PA14's list is open does not close that list.
        edt(() -> pin("PA13").setPinLabel("SWDIO"));
        assertTrue(get(() -> signalList().getParent().isVisible()), "a label set as the editor loses focus keeps the list");
        rightClick("PA13");
        edt(contextItem("Enter User Label")::doClick);
        edt(() -> {
            field.setText("DROPPED");
            // After Escape and then a focus loss the label is still SWDIO: Escape drops the typed
            // DROPPED, and the focus loss does not save it.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27));
            field.dispatchEvent(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_LOST));
        });
        assertEquals("SWDIO", pin("PA13").getPinLabel());

        rightClick("PA13");
        edt(contextItem("Signal Pinning")::doClick);
        assertTrue(pin("PA13").isLocked());
        rightClick("PA13");
        edt(contextItem("Signal Unpinning")::doClick);
        assertFalse(pin("PA13").isLocked());
    }

    @Test
    void ctrlDragMovesTheSignalToAnAlternatePin() {
        switchMode("Asynchronous");
        assertEquals("USART1_TX", pin("PA2").getMappedSignal());
        ctrlDrag("PA2", "PA9");
        assertEquals("USART1_TX", pin("PA9").getMappedSignal());
        assertTrue(pin("PA2").isFree());
        assertEquals("USART1_RX", pin("PA3").getMappedSignal());
        // The moved signal still belongs to the mode, so PA9 is not single mapped, and RX stays on
        // PA3.
        assertFalse(pin("PA9").isSingleMapped(), "the mode still holds the moved signal");
        ctrlDrag("PA9", "PA12");
        // PA12 is not an alternate pin for USART1_TX, so this drag leaves the signal on PA9.
        assertEquals("USART1_TX", pin("PA9").getMappedSignal(), "no move onto a pin that is no alternate");
    }
}
