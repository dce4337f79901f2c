/*
 * Checks the mapping rules the user jobs rest on, driven through the tree's modes and the signal
 * list. A mode places all its signals or none. A pin holds one signal, while IO signals may sit on
 * many pins. Locks and resets are also covered.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.mcu.Mcu;

import org.junit.jupiter.api.Test;

/** The mapping rules that the jobs rest on, driven through the tree and the signal list */
class MappingRulesTest extends PinoutTestSupport {

    @Test
    void modesPlaceAllTheirSignalsOrNothingChanges() {
        switchMode("Asynchronous");
        // Synchronous replaces Asynchronous in the same group: TX stays on PA2, CK goes on PA4,
        // and three pins end up mapped.
        switchMode("Synchronous");
        assertEquals("USART1_TX", pin("PA2").getMappedSignal());
        assertEquals("USART1_CK", pin("PA4").getMappedSignal(), "the other mode of the group is replaced");
        assertEquals(3, Mcu.getMcu().getMappedPins().size());

        chooseSignal("PA9", "GPIO_Output");
        chooseSignal("PB6", "GPIO_Output");
        boolean undo = menuItem("Undo").isEnabled();
        // With PA9 and PB6 taken, I2C1_SCL finds no pin, so the mode places nothing: five pins
        // stay mapped and Undo keeps the state it had before.
        switchMode("I2C");
        assertTrue(pin("PA10").isFree(), "no pin left for I2C1_SCL: nothing placed");
        assertEquals(5, Mcu.getMcu().getMappedPins().size());
        assertEquals(undo, menuItem("Undo").isEnabled());

        chooseSignal("PA4", "Reset_State");
        assertTrue(pin("PA2").isSingleMapped(), "a mode missing a signal is off, its other signals stay");
        assertTrue(pin("PA3").isSingleMapped());

        load(SAMPLE);
        switchMode("Asynchronous");
        ctrlDrag("PA2", "PA9");
        edt(() -> pin("PA9").setLocked(true));
        // The locked PA9 keeps USART1_TX through the switch to IN0, while ADC1_IN0 goes on PA0.
        switchMode("IN0");
        assertEquals("USART1_TX", pin("PA9").getMappedSignal(), "a locked pin keeps its signal");
        assertEquals("ADC1_IN0", pin("PA0").getMappedSignal());
    }

    @Test
    void onePinOneSignalAndANonIoSignalOnOnePin() {
        chooseSignal("PA9", "USART1_TX");
        chooseSignal("PB6", "USART1_TX");
        assertTrue(pin("PA9").isFree(), "the signal left its first pin");
        chooseSignal("PA9", "GPIO_Output");
        chooseSignal("PA10", "GPIO_Output");
        assertEquals("GPIO_Output", pin("PA9").getMappedSignal(), "IO signals sit on many pins");
        // getUsedGPIO counts pins mapped with an IO signal: 2 here, then 1 once the non-IO
        // I2C1_SCL replaces GPIO_Output on PA9.
        assertEquals(2, Mcu.getMcu().getUsedGPIO());
        chooseSignal("PA9", "I2C1_SCL");
        assertEquals("I2C1_SCL", pin("PA9").getMappedSignal());
        assertFalse(pin("PA9").isMappedWithIO());
        assertEquals(1, Mcu.getMcu().getUsedGPIO());

        edt(() -> pin("PA9").setLocked(true));
        chooseSignal("PA9", "Reset_State");
        assertFalse(pin("PA9").isLocked(), "a pin that becomes free is unlocked");
    }
}
