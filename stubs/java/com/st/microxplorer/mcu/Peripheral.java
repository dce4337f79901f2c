/*
 * Stand-in for the host application (not part of the plug-in): a peripheral instance and its
 * sub-peripherals.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class Peripheral {

    private final String instanceName;
    private final List<Mode> subPeripherals = new ArrayList<>();

    Peripheral(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    /** The sub-peripherals: a named one per "PERIPH:SUB", or one carrying the instance name */
    public List<Mode> getModes() {
        return subPeripherals;
    }
}
