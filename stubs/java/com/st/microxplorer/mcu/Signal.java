/*
 * Stand-in for the host application (not part of the plug-in): one signal of the loaded MCU.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class Signal {

    private final String name;

    Signal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** IO signals (GPIO_*) may sit on many pins */
    public boolean isIOSignal() {
        return name.startsWith("GPIO_");
    }

    /** First pin, in pin order, holding this signal, or null */
    public Pin getMappedPin() {
        for (Pin pin : Mcu.getMcu().getPins()) {
            if (pin.mapped == this)
                return pin;
        }
        return null;
    }

    /** Active modes using this signal */
    public List<Mode> getMappedModes() {
        List<Mode> modes = new ArrayList<>();
        for (Mode mode : Mcu.getMcu().activeModes) {
            if (mode.getSignals().contains(this))
                modes.add(mode);
        }
        return modes;
    }
}
