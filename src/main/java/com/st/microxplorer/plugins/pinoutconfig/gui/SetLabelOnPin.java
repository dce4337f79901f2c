package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Pins/Signals options: a table of the mapped pins whose user label can be edited. OK sets the
 * changed labels on the pins; Cancel changes nothing.
 */
public class SetLabelOnPin extends PinsDialog {

    private static final long serialVersionUID = 1L;

    private static final int LabelColumnCte = 3;

    /** Position, pin name, signals, user label */
    private DefaultTableModel m_clPinsModel;

    private JTable m_clPinsTable;

    /**
     * @param viewName name of the view that opens the dialog
     */
    public SetLabelOnPin(JFrame parent, boolean modal, String viewName) {
        super(parent, null, modal);
        setName(viewName);

        m_clPinsModel = new DefaultTableModel(new Object[] {"Position", "Pin Name", "Signals", "User Label"}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return column == LabelColumnCte;
            }
        };
        for (Pin pin : Mcu.getMcu().getMappedPins()) {
            String signals = "";
            for (Signal sig : pin.getMappedSignals())
                signals = signals.isEmpty() ? sig.getName() : signals + " " + sig.getName();
            m_clPinsModel.addRow(new Object[] {pin.getPosition(), pin.getName(), signals, pin.getPinLabel()});
        }
        m_clPinsTable = new JTable(m_clPinsModel);
        JScrollPane scroll = new JScrollPane(m_clPinsTable);
        scroll.setPreferredSize(new Dimension(500, 300));

        setContent(scroll);
    }

    /** The label being typed counts too */
    @Override
    protected void apply() {
        if (m_clPinsTable.isEditing())
            m_clPinsTable.getCellEditor().stopCellEditing();
        for (int row = 0; row < m_clPinsModel.getRowCount(); row++) {
            Pin pin = Mcu.getMcu().getPin((String) m_clPinsModel.getValueAt(row, 1));
            String label = (String) m_clPinsModel.getValueAt(row, LabelColumnCte);
            if (!pin.getPinLabel().equals(label))
                pin.setPinLabel(label);
        }
    }
}
