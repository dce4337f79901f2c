/*
 * Stand-in for the host application (not part of the plug-in): the tree of the MCU's peripherals,
 * peripheral -> (named sub-peripheral) -> mode group -> modes. A click on a mode switches it on or
 * off through the Mcu while actions are enabled.
 */
package com.st.microxplorer.peripheralpanel;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Peripheral;
import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PeripheralTree extends JTree {

    private boolean actionsEnabled;
    private boolean expandListenerOn = true;

    private final MouseAdapter clickListener = new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
            TreePath path = getPathForLocation(e.getX(), e.getY());
            if (!actionsEnabled || path == null)
                return;
            Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (node instanceof Mode && ((Mode) node).getChildren().isEmpty()) {
                Mode mode = (Mode) node;
                Mcu.getMcu().setModeActive(mode, !mode.isActive());
                repaint();
            }
        }
    };

    private final TreeExpansionListener expandListener = new TreeExpansionListener() {
        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            if (expandListenerOn)
                adjustTreeSize();
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            if (expandListenerOn)
                adjustTreeSize();
        }
    };

    /**
     * @param peripherals the MCU's peripherals
     * @param readOnly true: clicks switch no mode until enableActions(true)
     * @param colors colour of the active modes
     */
    public PeripheralTree(List<Peripheral> peripherals, boolean readOnly, IPluginColorsManager colors) {
        super(new DefaultMutableTreeNode("Peripherals"));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for (Peripheral periph : peripherals) {
            DefaultMutableTreeNode periphNode = new DefaultMutableTreeNode(periph.getInstanceName());
            root.add(periphNode);
            for (Mode sub : periph.getModes()) {
                DefaultMutableTreeNode parent = periphNode;
                if (sub.isForeFatherMode()) {
                    parent = new DefaultMutableTreeNode(sub);
                    periphNode.add(parent);
                }
                addModes(parent, sub.getChildren());
            }
        }
        ((DefaultTreeModel) getModel()).reload();
        setRootVisible(false);
        setShowsRootHandles(true);
        actionsEnabled = !readOnly;
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                Object node = ((DefaultMutableTreeNode) value).getUserObject();
                if (node instanceof Mode && ((Mode) node).getChildren().isEmpty()) {
                    boolean active = ((Mode) node).isActive();
                    setText((active ? "[x] " : "[ ] ") + node);
                    if (active)
                        setForeground(colors.getColor("InUseColor").darker());
                }
                return this;
            }
        });
        addMouseListener(clickListener);
        addTreeExpansionListener(expandListener);
    }

    private static void addModes(DefaultMutableTreeNode parent, List<Mode> modes) {
        for (Mode mode : modes) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(mode);
            parent.add(node);
            addModes(node, mode.getChildren());
        }
    }

    public void enableActions(boolean enable) {
        actionsEnabled = enable;
    }

    public void expandAll() {
        for (int row = 0; row < getRowCount(); row++)
            expandRow(row);
    }

    public void collapseAll() {
        for (int row = getRowCount() - 1; row >= 0; row--)
            collapseRow(row);
    }

    public void setExpandListener(boolean on) {
        expandListenerOn = on;
    }

    /** Lets the enclosing panels follow the rows now shown */
    public void adjustTreeSize() {
        revalidate();
        repaint();
    }

    /** Re-reads the active modes from the Mcu */
    public void updateModes() {
        repaint();
    }

    public boolean isAnIPUsed() {
        for (Peripheral periph : Mcu.getMcu().getPeripherals()) {
            for (Mode sub : periph.getModes()) {
                if (!sub.getModesSet().isEmpty())
                    return true;
            }
        }
        return false;
    }

    public void cleanUp() {
        removeMouseListener(clickListener);
        removeTreeExpansionListener(expandListener);
    }
}
