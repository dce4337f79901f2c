/*
 * Drives the three multi-pin dialogs through the menus and then checks the pins. Set unused GPIOs
 * and Reset used GPIOs change the chosen number of pins in pin order, and one Undo takes each
 * change back. Pins/Signals Options writes only the labels confirmed with OK, including one still
 * being typed. Cancel is checked to change nothing in each dialog.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Jobs 12, 13 and 15: Set unused GPIOs, Reset used GPIOs, Pins/Signals Options */
class DialogsTest extends PinoutTestSupport {

    /** Opens the dialog of a menu entry, picks the signal and the number of pins */
    private static JDialog gpioDialog(String menu, String signal, int count) {
        clickMenu(menu);
        JDialog dialog = dialog();
        // Both controls are set in one edt block; the count is boxed as an Integer, the type the
        // dialog casts the spinner value to when OK is pressed.
        edt(() -> {
            find(dialog, JComboBox.class).setSelectedItem(signal);
            find(dialog, JSpinner.class).setValue(count);
        });
        return dialog;
    }

    private static long mapped(String signal) {
        return Mcu.getMcu().getPins().stream().filter(p -> p.getMappedSignal().equals(signal)).count();
    }

    @Test
    void setUnusedGpiosMapsTheChosenNumberOfFreePinsInOneStep() {
        chooseSignal("PA13", "SYS_SWDIO");
        gpioDialog("Set unused GPIOs", "GPIO_Output", 3);
        answer("Cancel");
        assertEquals(0, mapped("GPIO_Output"));
        // With three pins asked for, the count is used up before PA3, so PA3 stays free while PA0
        // and PA2 take the signal.
        gpioDialog("Set unused GPIOs", "GPIO_Analog", 3);
        answer("OK");
        assertEquals("GPIO_Analog", pin("PA0").getMappedSignal());
        assertEquals("GPIO_Analog", pin("PA2").getMappedSignal());
        assertTrue(pin("PA3").isFree());
        assertTrue(pin("PF0").isFree(), "PF0 offers no GPIO_Analog");
        // One Undo removes every GPIO_Analog pin together and leaves the earlier SYS_SWDIO choice
        // on PA13.
        edt(menuItem("Undo")::doClick);
        assertEquals(0, mapped("GPIO_Analog"));
        assertEquals("SYS_SWDIO", pin("PA13").getMappedSignal());
    }

    @Test
    void resetUsedGpiosFreesTheChosenNumberOfPinsInOneStep() {
        gpioDialog("Set unused GPIOs", "GPIO_Output", 23);
        answer("OK");
        assertEquals(23, mapped("GPIO_Output"));
        assertFalse(menuItem("Set unused GPIOs").isEnabled());
        gpioDialog("Reset used GPIOs", "GPIO_Output", 4);
        answer("Cancel");
        assertEquals(23, mapped("GPIO_Output"));
        gpioDialog("Reset used GPIOs", "GPIO_Output", 4);
        // Freeing four pins in pin order reaches PA1 but stops before PA2, so 23 - 4 = 19 pins
        // keep GPIO_Output.
        answer("OK");
        assertEquals(19, mapped("GPIO_Output"));
        assertTrue(pin("PA1").isFree());
        assertEquals("GPIO_Output", pin("PA2").getMappedSignal());
        edt(menuItem("Undo")::doClick);
        assertEquals(23, mapped("GPIO_Output"));
        // With All, any IO-mapped pin qualifies; after the undo, 23 pins are used again, so a
        // count of 23 frees them all and no mapped pin is left.
        gpioDialog("Reset used GPIOs", "All", 23);
        answer("OK");
        assertTrue(Mcu.getMcu().getMappedPins().isEmpty());
        assertFalse(menuItem("Reset used GPIOs").isEnabled());
    }

    @Test
    void pinsSignalsOptionsSetsTheLabelsEditedInTheTable() {
        assertFalse(menuItem("Pins/Signals Options...").isEnabled());
        chooseSignal("PA13", "SYS_SWDIO");
        chooseSignal("PA14", "SYS_SWCLK");
        assertTrue(menuItem("Pins/Signals Options...").isEnabled());
        clickMenu("Pins/Signals Options...");
        JTable table = find(dialog(), JTable.class);
        assertEquals(2, table.getRowCount());
        // setValueAt commits DATA to row 0, here PA13, but Cancel drops the table, so PA13 keeps
        // its empty label.
        edt(() -> table.setValueAt("DATA", 0, 3));
        answer("Cancel");
        assertEquals("", pin("PA13").getPinLabel());

        clickMenu("Pins/Signals Options...");
        JTable again = find(dialog(), JTable.class);
        edt(() -> {
            again.setValueAt("DATA", 0, 3);
            // Row 1 is left in edit mode with CLOCK typed but not committed; OK has to stop the
            // editor first for PA14 to get it.
            again.editCellAt(1, 3);
            ((javax.swing.text.JTextComponent) again.getEditorComponent()).setText("CLOCK");
        });
        answer("OK");
        Pin data = pin("PA13");
        assertEquals("DATA", data.getPinLabel());
        assertEquals("CLOCK", pin("PA14").getPinLabel(), "the label being typed is kept too");
    }
}
