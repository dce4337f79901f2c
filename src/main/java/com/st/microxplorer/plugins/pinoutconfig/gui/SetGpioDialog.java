package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;

/**
 * Set unused GPIOs: maps one GPIO signal on the chosen number of free pins offering it, in pin
 * order, as one change.
 */
public class SetGpioDialog extends GpioDialog {

    private static final long serialVersionUID = 1L;

    public SetGpioDialog(JFrame parent, boolean modal) {
        super(parent, "Set unused GPIOs", modal, freeGpioSignals(), Mcu.getMcu().getFreeGPIO());
    }

    /** The GPIO signals that the free pins offer */
    private static DefaultComboBoxModel<String> freeGpioSignals() {
        Mcu mcu = Mcu.getMcu();
        DefaultComboBoxModel<String> signals = new DefaultComboBoxModel<String>();
        for (Pin pin : mcu.getPins()) {
            if (pin.isFree()) {
                for (String sig : pin.getSignals()) {
                    if (mcu.getSignal(sig).isIOSignal() && signals.getIndexOf(sig) < 0)
                        signals.addElement(sig);
                }
            }
        }
        return signals;
    }

    @Override
    protected boolean changePin(Pin pin, String sig) {
        if (!pin.isFree() || !pin.getSignals().contains(sig))
            return false;
        pin.setSignal(sig);
        return true;
    }
}
