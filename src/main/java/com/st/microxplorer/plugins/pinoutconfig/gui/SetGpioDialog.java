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
 * Maps one GPIO signal on several unused pins at once: the signal and the number of pins are
 * chosen, and OK maps the signal on that many free pins offering it, in pin order, as one change.
 */
public class SetGpioDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** GPIO signals offered by the free pins */
    private JComboBox<String> m_clSignalCombo;

    /** Number of pins to set */
    private JSpinner m_clCountSpinner;

    public SetGpioDialog(JFrame parent, boolean modal) {
        super(parent, "Set unused GPIOs", modal);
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
        m_clSignalCombo = new JComboBox<String>(signals);
        // All the unused GPIOs by default
        int freeGpio = mcu.getFreeGPIO();
        m_clCountSpinner = new JSpinner(new SpinnerNumberModel(freeGpio, Math.min(1, freeGpio), freeGpio, 1));

        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("GPIO mode"));
        fields.add(m_clSignalCombo);
        fields.add(new JLabel("Number of pins (max " + freeGpio + ")"));
        fields.add(m_clCountSpinner);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setGpio();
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
    private void setGpio() {
        String sig = (String) m_clSignalCombo.getSelectedItem();
        int count = (Integer) m_clCountSpinner.getValue();
        if (sig == null)
            return;
        Mcu mcu = Mcu.getMcu();
        mcu.refreshing(true);
        for (Pin pin : mcu.getPins()) {
            if (count == 0)
                break;
            if (pin.isFree() && pin.getSignals().contains(sig)) {
                pin.setSignal(sig);
                count--;
            }
        }
        mcu.refreshing(false);
    }
}
