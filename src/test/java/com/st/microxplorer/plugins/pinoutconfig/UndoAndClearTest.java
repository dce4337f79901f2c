/*
 * Exercises undo and redo, Clear Pinouts, Clear Single Mapped Signals and the peripheral tree
 * commands through the menus. Items that open no dialog are clicked with menu(), which waits for
 * the action. Items that ask first go through clickMenu and then answer. Each test starts from the
 * sample MCU reloaded by the base class, and assertions read pin state straight from the MCU
 * model.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.peripheralpanel.PeripheralTree;

import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 11 and 17: undo/redo, clear pinouts, clear single-mapped signals, the peripheral tree */
class UndoAndClearTest extends PinoutTestSupport {

    /**
     * Ten pins, two more than the eight undo steps expected. After undoing everything, PF0 and PF1
     * keep GPIO_Output, and PA0, the third choice, is free again.
     */
    private static final String[] GPIO_PINS = {"PF0", "PF1", "PA0", "PA1", "PA4", "PA5", "PA6", "PA7", "PB0", "PB1"};

    private static void menu(String text) {
        // Clicks on the dispatch thread and waits, so it would hang on an item that opens a modal
        // dialog.
        edt(menuItem(text)::doClick);
    }

    @Test
    void eachChangeIsUndoneAndRedoneWithinEightSteps() {
        chooseSignal("PA13", "SYS_SWDIO");
        chooseSignal("PA14", "SYS_SWCLK");
        menu("Undo");
        assertTrue(pin("PA14").isFree());
        assertEquals("SYS_SWDIO", pin("PA13").getMappedSignal());
        menu("Undo");
        assertTrue(pin("PA13").isFree());
        // Both steps are undone, so the history is empty and Undo is disabled.
        assertFalse(menuItem("Undo").isEnabled());
        menu("Redo");
        menu("Redo");
        assertEquals("SYS_SWCLK", pin("PA14").getMappedSignal());
        assertFalse(menuItem("Redo").isEnabled());
        menu("Undo");
        chooseSignal("PB0", "GPIO_Output");
        assertFalse(menuItem("Redo").isEnabled(), "a new change drops what could be redone");

        // After this, Undo takes back both PB0's signal and the label, and Redo brings both back;
        // the label joins PB0's step rather than making one of its own.
        edt(() -> pin("PA13").setPinLabel("SWD"));
        menu("Undo");
        assertTrue(pin("PB0").isFree(), "a label is no step of its own");
        menu("Redo");
        assertEquals("GPIO_Output", pin("PB0").getMappedSignal());
        assertEquals("SWD", pin("PA13").getPinLabel(), "the label joins the current step");

        load(SAMPLE);
        for (String name : GPIO_PINS)
            chooseSignal(name, "GPIO_Output");
        // Counts how many steps can be undone before Undo turns disabled.
        int undone = 0;
        while (menuItem("Undo").isEnabled()) {
            menu("Undo");
            undone++;
        }
        assertEquals(8, undone);
        assertEquals("GPIO_Output", pin("PF1").getMappedSignal(), "the two oldest steps are gone");
        assertTrue(pin("PA0").isFree());

        load(SAMPLE);
        assertFalse(menuItem("Undo").isEnabled(), "a new MCU starts a new history");
        // Turns history recording off, so the PA13 change that follows cannot be undone. TRUE
        // turns it back on for PA14.
        edt(() -> view.getSpecificTask(1, Boolean.FALSE));
        chooseSignal("PA13", "SYS_SWDIO");
        assertFalse(menuItem("Undo").isEnabled());
        edt(() -> view.getSpecificTask(1, Boolean.TRUE));
        chooseSignal("PA14", "SYS_SWCLK");
        menu("Undo");
        assertTrue(pin("PA14").isFree());
    }

    @Test
    void clearPinoutsAsksFirst() {
        switchMode("Asynchronous");
        chooseSignal("PA13", "SYS_SWDIO");
        edt(() -> pin("PA13").setPinLabel("SWD"));
        clickMenu("Clear Pinouts");
        answer("No");
        // Three pins: PA2 and PA3 from the Asynchronous mode, plus PA13. Answering No leaves them
        // all.
        assertEquals(3, Mcu.getMcu().getMappedPins().size());
        clickMenu("Clear Pinouts");
        answer("Yes");
        assertTrue(Mcu.getMcu().getMappedPins().isEmpty());
        // Clearing also empties the label. A single Undo then restores all three mappings at once.
        assertEquals("", pin("PA13").getPinLabel());
        menu("Undo");
        assertEquals(3, Mcu.getMcu().getMappedPins().size());
    }

    @Test
    void clearSingleMappedSignalsKeepsModeSignalsAndGpios() {
        switchMode("Asynchronous");
        chooseSignal("PA13", "SYS_SWDIO");
        chooseSignal("PB0", "GPIO_Input");
        // Only PA13, a signal of no mode, is freed. The USART1 mode pins and the GPIO on PB0 keep
        // their signals.
        menu("Clear Single Mapped Signals");
        assertTrue(pin("PA13").isFree());
        assertEquals("USART1_TX", pin("PA2").getMappedSignal());
        assertEquals("USART1_RX", pin("PA3").getMappedSignal());
        assertEquals("GPIO_Input", pin("PB0").getMappedSignal());
    }

    @Test
    void theTreeExpandsCollapsesAndDisablesModes() {
        PeripheralTree tree = find(window, PeripheralTree.class);
        menu("Expand All");
        assertTrue(tree.getRowCount() > 20);
        menu("Collapse All");
        // Collapse All leaves five rows visible.
        assertEquals(5, tree.getRowCount());

        // Disable Modes is off while no mode is active and turns on once modes are chosen.
        assertFalse(menuItem("Disable Modes").isEnabled());
        switchMode("Asynchronous");
        switchMode("Full-Duplex_Master");
        chooseSignal("PA13", "SYS_SWDIO");
        assertTrue(menuItem("Disable Modes").isEnabled());
        clickMenu("Disable Modes");
        answer("No");
        assertEquals("USART1_TX", pin("PA2").getMappedSignal());
        clickMenu("Disable Modes");
        answer("Yes");
        for (Pin pin : Mcu.getMcu().getMappedPins())
            assertEquals("PA13", pin.getName(), "only the signal of no mode stays");
        assertFalse(menuItem("Disable Modes").isEnabled());
    }
}
