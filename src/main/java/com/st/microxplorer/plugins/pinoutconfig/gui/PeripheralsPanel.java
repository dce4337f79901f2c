/*
 * The peripheral side panel: a scroll pane around a PeripheralContainerTreeView, plus Expand All,
 * Collapse All and Disable Modes actions offered both as menu items and as toolbar buttons that
 * share listeners. It listens for property changes on the Mcu: changeConfig rebuilds the tree and
 * enables the controls, mode and pin events refresh modes and the Disable Modes state, and
 * CloseConfig clears and disables. The controls are built in the constructor before the listener
 * is registered, so event handling can use them. addToMenuBar and addToToolBar place the controls
 * in the host's menu and toolbar.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.maingui.IconsList;
import com.st.microxplorer.maingui.TitleBorder;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.util.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class PeripheralsPanel extends JPanel implements TitleBorder, PropertyChangeListener,McuChangeEvents {

    /** Serial ID */
    private static final long serialVersionUID = 1L;

    //Tells if the GUI is already layout or not
    private boolean firstInit = false;
    
    /**
     * Menu labels; the tooltip texts below are shared by each menu item and its matching button.
     */
    private static final String Menu_ExpandAllCte          = "Expand All";
    private static final String Menu_CollapseAllCte        = "Collapse All";
    private static final String Menu_DisableAllModesCte    = "Disable Modes";
    private static final String ToolTips_ExpandAllCte      = "Expand all IPs (Middlewares) tree nodes";
    private static final String ToolTips_CollapseAllCte    = "Collapse all IPs (Middlewares) tree nodes";
    private static final String ToolTips_DisableAllModesCte= "Disable all IPs (Middlewares) modes";

    /** Menu items */
    private JMenuItem m_clExpandAllMenu, m_clCollapseAllMenu, m_clDisableAllModesMenu;
    
    /** Tool bar buttons */
   
    private JButton m_clExpandAllButton, m_clCollapseAllButton, m_clDisableAllModesButton;


    /**
     * Icons are loaded once at 15x15 and shared between each menu item and its button.
     */
    private Icon m_clExpandAllIcon, m_clCollapseAllIcon, m_clDisableAllModesIcon;

    
    private IPluginMainPanel parentPanel;
    
    /**
     * View of the scroll pane; it owns the tree and sizes the viewport.
     */
    private PeripheralContainerTreeView treeviewcontainer;
    private JScrollPane peripheralScrollPane;

    private boolean bWizzardMode;
    
    /**
     * Order matters: the view and controls are built first, and the Mcu listener is registered
     * last.
     */
    public PeripheralsPanel( IPluginMainPanel parent ) {
        super();
        parentPanel = parent;
        setLayout(new BorderLayout());
        
        treeviewcontainer = new PeripheralContainerTreeView(parentPanel);
        
        peripheralScrollPane = new JScrollPane(treeviewcontainer); 
        peripheralScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // No horizontal scrolling; width is handled by the viewport sizing in the tree view.
        peripheralScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Each viewport resize makes the tree adjust its size, through treeviewcontainer.resizing.
        peripheralScrollPane.getViewport().addComponentListener(new ComponentListener() {
            
            @Override
            public void componentResized(ComponentEvent e) {
                treeviewcontainer.resizing();
            }     
            @Override
            public void componentMoved(ComponentEvent arg0) {
            }
            @Override
            public void componentShown(ComponentEvent arg0) {
            }
            @Override
            public void componentHidden(ComponentEvent arg0) {
            }
        });
        // Must run before the Mcu listener is added, because events call updateMenuAndToolBar on
        // these controls.
        initMenuAndToolBar();
        
        add( peripheralScrollPane, BorderLayout.CENTER);
        
        setBackground(Color.WHITE);
        
        clearPeriph();
        
        Mcu.getMcu().addPropertyChangeListener(this);
    }

    /**
     * The incoming border argument is overwritten, so its value is never used; the new titled
     * border wraps pan's current border and has a red title at the top left. When layout is true,
     * pan also gets a vertical BoxLayout.
     */
    @Override
    public void createTitleBorder(TitledBorder border, JPanel pan, String title, boolean layout) {
        border = BorderFactory.createTitledBorder(pan.getBorder(), title,TitledBorder.LEFT, TitledBorder.TOP);   
        border.setTitleColor( Color.RED );
        pan.setBorder(border);
        if (layout) {
            pan.setLayout( new BoxLayout(pan, BoxLayout.Y_AXIS));
        }
    }

    /**
     * Refreshes this panel, empties the tree view and keeps the scroll pane visible.
     */
    public void clearPeriph() {
        //Clear the panel                
        updateUI();
        // Update GUI
        revalidate();
        treeviewcontainer.clearPeriph();
        
        peripheralScrollPane.setVisible(true);
    }

    /**
     * Forwarded to the tree, which ignores it when none exists.
     */
    public void setWizzardMode(boolean bSet) {
        this.bWizzardMode = bSet;
        treeviewcontainer.enableActions(bSet);
    }
    
    /**
     * Rebuilds the tree, then on the first rebuild inside a split pane moves the divider to the
     * left component's preferred width plus one, e.g. 310 becomes 311. Later rebuilds leave the
     * divider where it is and scroll back to the top.
     */
    public void updatePeriphalsList() {
        clearPeriph();
        peripheralScrollPane.setVisible(true);

        treeviewcontainer.updatePeriphList();
        peripheralScrollPane.revalidate();
        
        
        
        Container cmp = getParent();
        // firstInit is set only when the parent is a split pane, so without one the divider check
        // repeats on each rebuild.
        if ( (cmp instanceof JSplitPane) && (firstInit == false))
        {
            JSplitPane sp = (JSplitPane) cmp;
            sp.setDividerLocation( sp.getLeftComponent().getPreferredSize().width+1);
            firstInit = true;
        }
        peripheralScrollPane.getVerticalScrollBar().setValue(0);
    }

    public void expandAllPerpherals() {
        treeviewcontainer.expandAll();
    }

    public void collapseAllPeripherals() {
        // The scroll pane is revalidated after collapsing so its scroll range follows the smaller
        // tree.
        treeviewcontainer.collapseAll();

        peripheralScrollPane.revalidate();
    }
    
    /**
     * Asks for confirmation, and only YES disables anything; the view itself is refreshed in
     * propertyChange when a disableAllPeripherals event arrives.
     */
    public void disableAllPeripherals() {
        if(GuiUtils.showOptionDialog(
                parentPanel.getFrame(),
                "All IPs (Middlewares) will be disabled:\nwould you like to continue anyway ?",
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                parentPanel.getFrame().getIconImage()
                )==JOptionPane.YES_OPTION) {
            Mcu.getMcu().disableAllPeripherals();
        }
    }

    /**
     * Disable Modes is enabled exactly when the tree reports an IP in use; with no tree, both
     * controls are disabled.
     */
    public void updatePeripheralsModes() {
        treeviewcontainer.updatePeriphModes();

        if (treeviewcontainer.isAnIPUsed() == false) {
            m_clDisableAllModesMenu.setEnabled(false);
            m_clDisableAllModesButton.setEnabled(false);


        } else {
            m_clDisableAllModesMenu.setEnabled(true);
            m_clDisableAllModesButton.setEnabled(true);

        }
    }

    /**
     * Adds the items in the order Collapse, Disable Modes, Expand, the same order as the toolbar.
     */
    public void addToMenuBar(JMenu clMenu) {
     
        clMenu.add(m_clCollapseAllMenu);
     //Add disable modes
     
        clMenu.add(m_clDisableAllModesMenu);
        clMenu.add(m_clExpandAllMenu);
      
        
    }

    public void addToToolBar(JToolBar clToolBar) {
      
        clToolBar.add(m_clCollapseAllButton);
     //Add disable modes
      
        clToolBar.add(m_clDisableAllModesButton);

        clToolBar.add(m_clExpandAllButton);
     
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events from Mcu count. changeConfig rebuilds and enables the controls (disable-modes
        // only while a mode is active), mode-related events refresh modes, CloseConfig clears and
        // disables.
        if(evt.getSource() instanceof Mcu) {
            // updateMenuAndToolBar(true) enables Disable Modes, and the following
            // updatePeripheralsModes turns it back off when no IP is used, so this order must be
            // kept.
            if(evt.getPropertyName().equals("changeConfig")) {
                updatePeriphalsList();
                updateMenuAndToolBar(true);
                updatePeripheralsModes();
           }
            // These checks are separate ifs, but the names differ, so any one event runs at most
            // one branch.
            if( ( evt.getPropertyName().equals("disableAllPeripherals")||
                    evt.getPropertyName().equals("restorePinOut")||
                    evt.getPropertyName().equals("changeMode") ||
                    evt.getPropertyName().equals("changePin")||
                    evt.getPropertyName().equals("lockPin")||
                    evt.getPropertyName().equals("updateIPParameters")||
                    evt.getPropertyName().equals("ChangeKeepUser")||
                    evt.getPropertyName().equals("importProject"))
              ) {
                updatePeripheralsModes();
            }
            // All six controls are disabled, including Disable Modes, until the next changeConfig.
            if( evt.getPropertyName().equals("CloseConfig")) {
                clearPeriph();
                updateMenuAndToolBar(false);
            }
        }
    }


    /**
     * Accelerators are Alt+X for expand, Alt+E for collapse and Ctrl+D for disable modes; they are
     * set on the menu items only, while each button reuses the same listener.
     */
    private void initMenuAndToolBar()
    {
      //Expand all menu
        m_clExpandAllIcon = IconsList.Expand.getIcon(15, 15);
        m_clCollapseAllIcon = IconsList.Collapse.getIcon(15, 15);
        m_clDisableAllModesIcon = IconsList.DisableModes.getIcon(15, 15);

        m_clExpandAllMenu = new JMenuItem(Menu_ExpandAllCte, m_clExpandAllIcon);
        m_clExpandAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK));
        m_clExpandAllMenu.setToolTipText(ToolTips_ExpandAllCte);
        m_clExpandAllMenu.addActionListener(clExpandAllListener);
        m_clCollapseAllMenu = new JMenuItem(Menu_CollapseAllCte, m_clCollapseAllIcon);
        m_clCollapseAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK));
        m_clCollapseAllMenu.setToolTipText(ToolTips_CollapseAllCte);
        m_clCollapseAllMenu.addActionListener(clCollapseAllListener);
        m_clDisableAllModesMenu = new JMenuItem(Menu_DisableAllModesCte, m_clDisableAllModesIcon);
        m_clDisableAllModesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        m_clDisableAllModesMenu.setToolTipText(ToolTips_DisableAllModesCte);
        m_clDisableAllModesMenu.addActionListener(clDisableAllModesListener);
        m_clExpandAllButton = new JButton(m_clExpandAllIcon);
        m_clExpandAllButton.setToolTipText(ToolTips_ExpandAllCte);
        m_clExpandAllButton.addActionListener(clExpandAllListener);
      
        m_clCollapseAllButton = new JButton(m_clCollapseAllIcon);
        m_clCollapseAllButton.setToolTipText(ToolTips_CollapseAllCte);
        m_clCollapseAllButton.addActionListener(clCollapseAllListener);
        
        m_clDisableAllModesButton = new JButton(m_clDisableAllModesIcon);
        m_clDisableAllModesButton.setToolTipText(ToolTips_DisableAllModesCte);
        m_clDisableAllModesButton.addActionListener(clDisableAllModesListener); 
    }
    
     /**
      * Enables or disables all six controls together; the Disable Modes state may then be refined
      * by updatePeripheralsModes.
      */
     private void updateMenuAndToolBar( boolean bEnable)
        {
            m_clCollapseAllMenu.setEnabled(bEnable);
            m_clCollapseAllButton.setEnabled(bEnable);

            
            m_clDisableAllModesMenu.setEnabled(bEnable);
            m_clDisableAllModesButton.setEnabled(bEnable);
            
            m_clExpandAllMenu.setEnabled(bEnable);
            m_clExpandAllButton.setEnabled(bEnable);
         
        }
     
     /**
      * These listeners are instance field initializers, which Java runs before the constructor
      * body, so they already exist when initMenuAndToolBar attaches them, even though they are
      * declared below it.
      */
     private ActionListener clExpandAllListener = new ActionListener() {
         
         @Override
         public void actionPerformed(ActionEvent clActionEvent)
         {
             expandAllPerpherals();
         }
     };
     
     private ActionListener clCollapseAllListener = new ActionListener() {
         
         @Override
         public void actionPerformed(ActionEvent clActionEvent)
         {
             collapseAllPeripherals();
         }
     };
     
     private ActionListener clDisableAllModesListener = new ActionListener() {
         
         @Override
         public void actionPerformed(ActionEvent clActionEvent)
         {
             disableAllPeripherals();
         }
     };
   
}
