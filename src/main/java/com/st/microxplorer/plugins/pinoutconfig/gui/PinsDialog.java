package com.st.microxplorer.plugins.pinoutconfig.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base of the dialogs that change several pins at once: their content above OK and Cancel. OK
 * applies the change and closes; Cancel closes and changes nothing.
 */
abstract class PinsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    PinsDialog(JFrame parent, String title, boolean modal) {
        super(parent, title, modal);
    }

    /** Puts the content above the buttons and sizes the dialog */
    protected void setContent(Component content) {
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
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

        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getParent());
    }

    /** The change that OK makes */
    protected abstract void apply();
}
