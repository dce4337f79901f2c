/*
 * Stand-in for the host application (not part of the plug-in): an editable combo box whose items
 * follow the typed text, taken from a StringSearchable.
 */
package com.st.microxplorer.util;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class AutocompleteComboBox extends JComboBox<String> {

    private final StringSearchable searchable;
    private boolean showPopup = true;
    /** True while the items are replaced: no action event then */
    private boolean updating;

    public AutocompleteComboBox(StringSearchable searchable) {
        this.searchable = searchable;
        setEditable(true);
        getEditorText().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private JTextComponent getEditorText() {
        return (JTextComponent) getEditor().getEditorComponent();
    }

    private void textChanged() {
        if (!updating)
            SwingUtilities.invokeLater(() -> filter(getEditorText().getText()));
    }

    /** The items become those containing the text; the editor keeps the text */
    private void filter(String text) {
        if (updating)
            return;
        updating = true;
        List<String> found = searchable.search(text);
        setModel(new DefaultComboBoxModel<>(found.toArray(new String[0])));
        setSelectedItem(null);
        getEditorText().setText(text);
        updating = false;
        if (showPopup && isShowing() && !found.isEmpty())
            showPopup();
    }

    @Override
    protected void fireActionEvent() {
        if (!updating)
            super.fireActionEvent();
    }

    public void showPopupOnUpdate(boolean show) {
        showPopup = show;
    }

    /** Puts the text in the editor and filters the items on it */
    public void force(String text) {
        filter(text);
    }

    /** All the items, empty editor */
    public void init() {
        filter("");
    }
}
