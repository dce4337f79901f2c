package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;

import java.awt.GridLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the GPIO dialogs: a GPIO signal and a number of pins, all of them by default. OK changes
 * that many pins, in pin order.
 */
abstract class GpioDialog extends PinsDialog {

    private static final long serialVersionUID = 1L;

    /** GPIO signals to choose from */
    private JComboBox<String> m_clSignalCombo;

    /** Number of pins to change */
    private JSpinner m_clCountSpinner;

    GpioDialog(JFrame parent, String title, boolean modal, DefaultComboBoxModel<String> signals, int maxPins) {
        super(parent, title, modal);
        m_clSignalCombo = new JComboBox<String>(signals);
        m_clCountSpinner = new JSpinner(new SpinnerNumberModel(maxPins, Math.min(1, maxPins), maxPins, 1));

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("GPIO mode"));
        fields.add(m_clSignalCombo);
        fields.add(new JLabel("Number of pins (max " + maxPins + ")"));
        fields.add(m_clCountSpinner);
        setContent(fields);
    }

    /**
     * Changes one pin for the chosen signal.
     *
     * @return false when the pin takes no part in the change
     */
    protected abstract boolean changePin(Pin pin, String sig);

    /**
     * The changes are made inside one refreshing bracket, so they make a single change event and
     * a single undo step.
     */
    @Override
    protected void apply() {
        String sig = (String) m_clSignalCombo.getSelectedItem();
        int count = (Integer) m_clCountSpinner.getValue();
        if (sig == null)
            return;
        Mcu mcu = Mcu.getMcu();
        mcu.refreshing(true);
        for (Pin pin : mcu.getPins()) {
            if (count > 0 && changePin(pin, sig))
                count--;
        }
        mcu.refreshing(false);
    }
}
