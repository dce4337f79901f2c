package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;

/**
 * Reset used GPIOs: frees the chosen number of pins mapped with one GPIO signal, or with any,
 * in pin order, as one change.
 */
public class ResetGpioDialog extends GpioDialog {

    private static final long serialVersionUID = 1L;

    private static final String AllSignalsCte = "All";

    public ResetGpioDialog(JFrame parent, boolean modal) {
        super(parent, "Reset used GPIOs", modal, usedGpioSignals(), Mcu.getMcu().getUsedGPIO());
    }

    /** "All", then the GPIO signals in use */
    private static DefaultComboBoxModel<String> usedGpioSignals() {
        DefaultComboBoxModel<String> signals = new DefaultComboBoxModel<String>();
        signals.addElement(AllSignalsCte);
        for (Pin pin : Mcu.getMcu().getPins()) {
            if (pin.isMappedWithIO() && signals.getIndexOf(pin.getMappedSignal()) < 0)
                signals.addElement(pin.getMappedSignal());
        }
        return signals;
    }

    @Override
    protected boolean changePin(Pin pin, String sig) {
        if (!pin.isMappedWithIO() || !(AllSignalsCte.equals(sig) || pin.getMappedSignal().equals(sig)))
            return false;
        pin.unsetSignal();
        return true;
    }
}
