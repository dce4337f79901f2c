/*
 * A white panel, placed in a scroll viewport, that holds at most one PeripheralTree built from the
 * Mcu's IP list. updatePeriphList clears the panel and cleans up the old tree, builds a new tree
 * while holding a lock on that list, docks it on the west side and then sizes the parent viewport.
 * The other operations forward to the tree or its components, and do nothing while no tree exists.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.peripheralpanel.PeripheralTree;
import com.st.microxplorer.plugin.IPluginMainPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;

public class PeripheralContainerTreeView extends JPanel implements PeripherContainerInterface {
    
    /**  Serial ID */
    private static final long serialVersionUID = -6596105164148586984L;
    
    /** The tree view */
    private PeripheralTree tree = null;
    
    /**
     * Supplies the colors manager passed to each new tree.
     */
    private IPluginMainPanel parentPanel;
    
    /** Background color */
    final Color colorPeriphBackground = Color.WHITE;
    
    public PeripheralContainerTreeView( IPluginMainPanel parent) {
        super();
        ToolTipManager.sharedInstance().registerComponent (this);
        // The dismiss delay is set on the shared ToolTipManager, so the 10-second value applies to
        // tooltips across the application.
        ToolTipManager.sharedInstance().setDismissDelay (10000);
        
        parentPanel = parent;
        setBackground(colorPeriphBackground);
        
        // Starts empty; tree is still null here, so this only removes children and refreshes.
        clearPeriph();
    }
    
    @Override
    public void collapseAll() {
        Component comp;
        // Walks the child components rather than the tree field, collapsing every PeripheralTree
        // child.
        for( int i =0; i < getComponentCount(); i++) {
            comp = getComponent(i);
            if(comp instanceof PeripheralTree) {
                PeripheralTree periphTree = (PeripheralTree) comp;
                periphTree.collapseAll();
                comp.repaint();
            }
        }
    }
    
    @Override
    public void expandAll() {
        Component cp;
        for( int i =0; i < getComponentCount(); i++) {
            cp = getComponent(i);
            if(cp instanceof PeripheralTree) {
                PeripheralTree periphTree = (PeripheralTree) cp;
                // Expansion runs with the tree's expand listener off; if expandAll throws, the
                // listener stays off.
                periphTree.setExpandListener(false);
                periphTree.expandAll();
                periphTree.setExpandListener(true);
                resizing();
            }
        }
        Container comp = getParent();
        if (comp instanceof JViewport)
        {
          JViewport vp = (JViewport)comp;
          Rectangle rect = vp.getVisibleRect();
          // Sets the viewport's preferred size to its visible size plus one pixel of width, e.g.
          // 300x500 becomes 301x500.
          vp.setPreferredSize(new Dimension(rect.width+1, rect.height));       
        }
    }
    
    
    @Override
    public void clearPeriph() {
        //Clear the panel                
        removeAll();
        
        // The old tree is cleaned up before its reference is dropped, so it is handled only once.
        if(tree!= null) {
            tree.cleanUp();
            tree = null;
        }
        updateUI();
        
        // Update GUI
        revalidate();
    }
    
    @Override
    public void updatePeriphModes() {
        if(tree!= null) {
            tree.updateModes();
        }
    }
    
    @Override
    public void updatePeriphList() {
        clearPeriph();
        
        //Create the tree for the current project
        synchronized(Mcu.getMcu().getListOfIP()) {
            tree = new PeripheralTree(Mcu.getMcu().getListOfIP(), false, parentPanel.getColorsManager());
            tree.setName("Pinout");
        }
        
        // The layout is set on every rebuild because the tree goes into the WEST slot.
        setLayout(new BorderLayout());
        add(tree, BorderLayout.WEST);
        
        updatePeriphModes();
        
        Container comp = getParent();
        if (comp instanceof JViewport)
        {
          Dimension dim = getPreferredSize();
          JViewport vp = (JViewport)comp;
          Rectangle rect = vp.getVisibleRect();

          // A zero visible width means the viewport has not been laid out yet; the width falls
          // back to 310, giving a 310-wide preferred size.
          if(rect.getWidth() == 0) {
              dim.width = 310;
          }
          // The viewport gets the larger of its visible width and the tree's preferred width, e.g.
          // 250 visible and 280 preferred gives 280, while 400 visible gives 400.
          if(rect.width < dim.width) {
              vp.setPreferredSize(new Dimension(dim.width, rect.height));       
          } else {
              vp.setPreferredSize(new Dimension(rect.width, rect.height));
          }
        }
    }
    
    /**
     * Enable or disable periph actions
     * @param bSet
     */
    public void enableActions(boolean bSet) {
        if(tree != null) {
            tree.enableActions(bSet);
        }
    }

    public void resizing() {
        if(tree != null) {
            tree.adjustTreeSize();
        }
    }

    /**
     * Reports false while no tree exists, e.g. before the first configuration or after
     * clearPeriph.
     */
    boolean isAnIPUsed() {
        if(tree != null) {
            return tree.isAnIPUsed();
        }
        return false;
    }
}
