package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Frees several pins mapped with GPIO signals at once: one of the used GPIO signals, or all of
 * them, and the number of pins are chosen, and OK frees that many pins, in pin order, as one
 * change.
 */
public class ResetGpioDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final String m_clAllSignals = "All";

    /** "All" then the GPIO signals in use */
    private JComboBox<String> m_clSignalCombo;

    /** Number of pins to free */
    private JSpinner m_clCountSpinner;

    public ResetGpioDialog(JFrame parent, boolean modal) {
        super(parent, "Reset used GPIOs", modal);
        Mcu mcu = Mcu.getMcu();

        DefaultComboBoxModel<String> signals = new DefaultComboBoxModel<String>();
        signals.addElement(m_clAllSignals);
        for (Pin pin : mcu.getPins()) {
            if (pin.isMappedWithIO() && signals.getIndexOf(pin.getMappedSignal()) < 0)
                signals.addElement(pin.getMappedSignal());
        }
        m_clSignalCombo = new JComboBox<String>(signals);
        // All the used GPIOs by default
        int usedGpio = mcu.getUsedGPIO();
        m_clCountSpinner = new JSpinner(new SpinnerNumberModel(usedGpio, Math.min(1, usedGpio), usedGpio, 1));

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("GPIO mode"));
        fields.add(m_clSignalCombo);
        fields.add(new JLabel("Number of pins (max " + usedGpio + ")"));
        fields.add(m_clCountSpinner);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetGpio();
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * The changes are made inside one refreshing bracket, so they make a single change event and
     * a single undo step.
     */
    private void resetGpio() {
        String sig = (String) m_clSignalCombo.getSelectedItem();
        int count = (Integer) m_clCountSpinner.getValue();
        Mcu mcu = Mcu.getMcu();
        mcu.refreshing(true);
        for (Pin pin : mcu.getPins()) {
            if (count == 0)
                break;
            if (pin.isMappedWithIO() && (m_clAllSignals.equals(sig) || pin.getMappedSignal().equals(sig))) {
                pin.unsetSignal();
                count--;
            }
        }
        mcu.refreshing(false);
    }
}
