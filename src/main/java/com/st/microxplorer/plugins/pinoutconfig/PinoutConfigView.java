/*
 * Pinout configuration plugin view: it builds a "Pinout" menu and toolbar when constructed, and
 * builds a split pane with the peripherals panel on the left and the pin diagram on the right on
 * the first call to getUI. It listens to property change events from the Mcu singleton. Those
 * events record or reset undo/redo snapshots, refresh the find panel, resync the keep-placement
 * checkbox, and re-enable menu entries. It also writes text, CSV and PDF pinout reports. getUI
 * must run before activatePlugin, resize or any Mcu event that touches the find panel, because
 * those use the panels that getUI creates.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.IconsList;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Peripheral;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.pinoutconfig.engine.UndoRedoManager;
import com.st.microxplorer.plugins.pinoutconfig.gui.FindPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralsPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.ResetGpioDialog;
import com.st.microxplorer.plugins.pinoutconfig.gui.SetGpioDialog;
import com.st.microxplorer.plugins.pinoutconfig.gui.SetLabelOnPin;
import com.st.microxplorer.util.CommandLineListener;
import com.st.microxplorer.util.CommandLineManager;
import com.st.microxplorer.util.GuiUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

/**
 * Registers itself with Mcu in the constructor, so propertyChange is the single entry point
 * through which model changes reach the menus, toolbar and undo history.
 */
public class PinoutConfigView extends PluginView implements PropertyChangeListener, McuChangeEvents {


    private static final String Menu_PinoutCte = "Pinout";
    /**
     * Both addToToolBar and addToMenuBar pass this index, so the Pinout menu and the Pinout
     * toolbar sit at the same position in their bars.
     */
    private static final int PinoutMenuPositionCte = 2;
    private static final String Menu_UndoCte = "Undo";
    private static final String Menu_RedoCte = "Redo";
    private static final String Menu_ClearPinoutCte = "Clear Pinouts";
    private static final String Menu_ClearSingleMappedSignals = "Clear Single Mapped Signals";
    private static final String Menu_SetUnusedGpioCte = "Set unused GPIOs";
    private static final String Menu_ResetUsedGpioCte = "Reset used GPIOs";
    private static final String Menu_GenCvsReportCte = "Generate CSV pinout text file";
    private static final String Menu_PinSignalOptionsCte = "Pins/Signals Options...";
    private static final String Title_SaveCSVFile = "Save As CSV File";

    /**
     * Label of the toolbar checkbox whose state mirrors the Mcu keep-user-placement flag and the
     * stored preference.
     */
    private static final String CheckBox_KeepUserPlaceCte = "Keep Current Signals Placement";
    private static final String ToolTips_KeepUserPlaceCte = "When checked, signals of already selected IP(s) won't be moved";
    private static final String ToolTips_UndoCte = "undoes the last action";
    private static final String ToolTips_RedoCte = "redoes the previous undone action";
    private static final String ToolTips_ClearPinoutCte = "Reset the pinout configuration";
    private static final String ToolTips_ClearSingleMappedSignals = "Clear Signals that have no associated mode";
    private static final String ToolTips_SetUnusedGpioCte = "Set part or all unused GPIOs at the same time";
    private static final String ToolTips_ResetUsedGpioCte = "Reset part or all used GPIOs at the same time";
    private static final String ToolTips_GenCvsReportCte = "Generate a CSV text file dump of pins";
    
    /** Plugin menu item */
    private JMenu m_clPinoutMenu;

    /** Plugin toolbar */
    private JToolBar m_clPinoutToolBar;

    /** Undo menu */
    private JMenuItem m_clUndoMenu;

    /** Redo menu */
    private JMenuItem m_clRedoMenu;

    /** Clear all pinout */
    private JMenuItem m_clClearPinoutMenu;
    
    /** Clear Single mapped signals */
    private JMenuItem m_clClearSingleMapSig;

    /** Set unused GPIO */
    private JMenuItem m_clSetUnusedGpioMenu;

    /** Reset used GPIO */
    private JMenuItem m_clResetUsedGpioMenu;

    /** Generate report */
    private JMenuItem m_clGenCvsReportMenu;
    
    /** Pins/Signals Options menu */
    private JMenuItem m_clPinSignalOptionsMenu;

    /** Undo button */
    private JButton m_clUndoButton;

    /** Redo button */
    private JButton m_clRedoButton;

    /** Generate report */
    private JButton m_clGenCvsReportButton;

    /** Undo icon */
    private Icon m_clUndoIcon;

    /** Redo icon */
    private Icon m_clRedoIcon;

    /** Clear pinout icon */
    private Icon m_clClearPinoutIcon;

    /** Generate report icon */
    private Icon m_clGenCvsReportIcon;

    /** Main panel */
    private JSplitPane mainPanel;
    
    /** Peripherals panel */
    private PeripheralsPanel periphPanel;

    /** Pinout Panel */
    private PinOutPanel pinOut;

    /**
     * Toolbar toggle for keeping signal placement; it is resynced from Mcu on changeConfig and
     * restorePinOut events and after each command line, and unchecked on CloseConfig.
     */
    private JCheckBox bijReqCheckBox;

    /**
     * Created in getUI and appended to the toolbar; propertyChange reinitialises it on a new
     * configuration and refreshes its combo box after pin, mode or label changes.
     */
    FindPanel searchPanel;

    /**
     * Snapshot history driven only from propertyChange and the undo/redo actions; each change
     * updates the enabled state of the undo and redo widgets.
     */
    private UndoRedoManager undoRedoMgr;
    
    private final String KEEP_USER_PLACEMENT_KEY = "KeepUserPlacement";

    /**
     * Constructor of class
     */
    public PinoutConfigView(){
        undoRedoMgr = new UndoRedoManager();
        // The history is capped at 8 undo steps.
        undoRedoMgr.setUndoLimit(8);
        // The menus, toolbar and checkbox must exist before the listener is registered, since any
        // Mcu event reaches checkUndoRedoActions and the checkbox.
        initMenuToolBar();
        Mcu mcu = Mcu.getMcu();
        mcu.addPropertyChangeListener(this);
        // The preference-driven flag change below is bracketed between refreshing(true) and
        // refreshing(false).
        mcu.refreshing(true);
        initCommandLines();
        // The stored value defaults to "false"; Boolean.valueOf yields true only for "true" in any
        // letter case, so a missing or malformed entry turns the option off.
        String userPlacement = STM32CubeMX.getPreferencesAccessor().readString("Pinout.KeepUserPlacement","false");
        // This sets the Mcu flag and writes the preference back; the checkbox itself is only
        // synced later, when a changeConfig event arrives.
        setBijectiveRequest(Boolean.valueOf(userPlacement));
        mcu.refreshing(false);
    }

    @Override
    public String getName() {
        return "Pinout";
    }

    @Override
    public Component getUI() {
        // The panels are built once; later calls return the same split pane.
        if (mainPanel == null) {
            periphPanel = new PeripheralsPanel(parentPanel);
            periphPanel.clearPeriph();
            periphPanel.setWizzardMode(true);

            /* Init the pinout panel */
            pinOut = new PinOutPanel(parentPanel);
            // The pinout panel is given the "Pinout" preference key, the same name used by this
            // view.
            pinOut.setPrefKey("Pinout");
            pinOut.unloadPackage();
            pinOut.setWizzardMode(true);
            // The pin panel is shown inside a bare viewport, with no scroll pane, as the right
            // side of the split.
            JViewport viewport =new JViewport();
            viewport.setView(pinOut);

            mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            mainPanel.setLeftComponent(periphPanel);
            mainPanel.setRightComponent(viewport);
            // Order matters: the peripherals panel entries are appended after the
            // undo/redo/clear/GPIO/report items from initMenuToolBar, then a separator, then the
            // pinout panel entries, so the menu reads in that sequence.
            periphPanel.addToMenuBar(m_clPinoutMenu);
            periphPanel.addToToolBar(m_clPinoutToolBar);
            m_clPinoutMenu.addSeparator();
            // The find panel searches the pin panel and goes after the peripherals panel controls
            // on the toolbar.
            searchPanel=new FindPanel(pinOut);
            m_clPinoutToolBar.add( searchPanel );
            pinOut.addToMenuBar(m_clPinoutMenu);
            pinOut.addToToolBar(m_clPinoutToolBar);

        }
        return mainPanel;
    }

    @Override
    public void addToToolBar(IPluginToolBar clToolBar) { clToolBar.addCustomToolBar(m_clPinoutToolBar, PinoutMenuPositionCte); }

    @Override
    public void addToMenuBar(IPluginMenuBar clMainMenu) {
        clMainMenu.addCustomMenu(m_clPinoutMenu, PinoutMenuPositionCte);
    }

    /**
     * Update the view when a property of the MCU changes
     * 
     * @param evt event info
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from other sources are ignored; the name checks below are independent ifs, and
        // updateMenuAndToolbar runs after every Mcu event, whatever its name.
        if ((evt.getSource() instanceof Mcu)){
            // A new configuration resyncs the checkbox, reinitialises the search panel and clears
            // the history before starting a fresh undo session.
            if (evt.getPropertyName().equals("changeConfig")){
                updateBijReqCheckBox();
                bijReqCheckBox.setEnabled(true);
                searchPanel.init();
                searchPanel.updateComboBox();
                startUndoRedo();
            }
            
            // A restored pinout only resyncs the checkbox and search list; it leaves the undo
            // history as it is.
            if(evt.getPropertyName().equals("restorePinOut")) {
                updateBijReqCheckBox();
                searchPanel.updateComboBox();
            }
            // Closing a configuration unchecks the box without touching the Mcu flag or
            // preference, empties the history and disables undo/redo.
            if (evt.getPropertyName().equals("CloseConfig")){
                resetState();
                bijReqCheckBox.setEnabled(true);
                undoRedoMgr.clear();
                checkUndoRedoActions();
            }
            // Each of these events pushes a new undo step.
            if ((evt.getPropertyName().equals("ChangeKeepUser"))|| (evt.getPropertyName().equals("lockPin")))
                newUndoRedo();
            // Pin, mode, peripheral and import changes refresh the search list and then push a new
            // undo step.
            if((evt.getPropertyName().equals("disableAllPeripherals"))||(evt.getPropertyName().equals("changeMode"))||
                    (evt.getPropertyName().equals("changePin"))||(evt.getPropertyName().equals("importProject"))){
                searchPanel.updateComboBox();
                newUndoRedo();
            }
            // Label changes and configured pins call update() rather than add(), unlike the
            // step-recording events above.
            if (evt.getPropertyName().equals("setPinLabel")) {
                searchPanel.updateComboBox();
                undoRedoMgr.update();
            }
            if (evt.getPropertyName().equals("configuredPin"))
                undoRedoMgr.update();
            updateMenuAndToolbar();
        }
    }

    @Override
    public boolean isVisible() { return true; }

    /**
     * This uses the pinout panel created in getUI.
     */
    @Override
    public void resize() {
        /* Notify the resize */
        pinOut.fitInWindow();
    }
    
    @Override
    public Object getSpecificTask(int iTypeTask, Object clParamTask){
        // Only task type 1 is handled, and only when the parameter is a Boolean; it switches
        // undo/redo recording on or off. Any other type or parameter is ignored, and the result is
        // always null.
        switch (iTypeTask) {
            /* Enable or disable undo/redo recording */
            case 1:
                if (clParamTask instanceof Boolean) {
                    boolean set = ((Boolean)clParamTask).booleanValue();
                    undoRedoMgr.setRecordingState(set);
                }
                break;
        }
        return null;
    }
    
    @Override
    public int generatePdfReport(Document document, int chapterNb) {
        // PDF output is delegated to Report, which receives the pinout panel so it can draw from
        // it.
        return Report.generatePdf(document, chapterNb, pinOut);
    }
    
    @Override
    public boolean generateTextReport(PrintWriter out) {
        // The output holds two tab-separated tables. The first has one row per signal of every
        // mode in each peripheral's modes set.
        out.println("PERIPHERALS\tMODES\tFUNCTIONS\tPINS");
        List<Peripheral> periphs = Mcu.getMcu().getPeripherals();

        for(Peripheral periph: periphs) {
            List<Mode> subPeriphs = periph.getModes();
            for(Mode subperiph : subPeriphs) {
                String periphName;
                // Fore-father modes are qualified with the instance name; for example instance
                // I2C1 with mode M gives "I2C1:M".
                if(subperiph.isForeFatherMode())
                    periphName = periph.getInstanceName()+":"+subperiph.getName();
                else
                    periphName = periph.getInstanceName();
                List<Mode> modes = subperiph.getModesSet();
                for(Mode mode : modes) {
                    List<Signal> functions = mode.getSignals();
                    for(Signal sig: functions) {
                        String sigName = sig.getName();
                        Pin pin = sig.getMappedPin();
                        // Every signal of a listed mode is expected to have a mapped pin, because
                        // its name is read without a check.
                        String pinName = pin.getName();
                        out.println(periphName+"\t"+mode.getName()+"\t"+sigName+"\t"+pinName);
                    }
                }
            }
        }
        // Three blank lines separate the peripheral table from the pin table.
        out.println();out.println();out.println();
        out.println("Pin Nb\tPINs\tFUNCTIONs\tLABELs");
        List<Pin> pins = Mcu.getMcu().getPins();
        for(Pin pin: pins) {
            // Free pins are skipped, so only used pins get a row.
            if (!pin.isFree()) {
                String pinName;
                // Single-mapped pins are flagged with a trailing star; for example "PA9" becomes
                // "PA9*".
                if (pin.isSingleMapped())
                    pinName = pin.getName()+"*";
                else
                    pinName = pin.getName();
                String pinPos = pin.getPosition();
                String allSignals = "";
                List<Signal> signals = pin.getMappedSignals();
                // Mapped signal names are joined with single spaces and no leading space; signals
                // A and B give "A B", and no signals give an empty column.
                for(Signal sig:signals) {
                    if (allSignals.isEmpty())
                        allSignals = sig.getName();
                    else
                        allSignals = allSignals + " "+sig.getName();
                }
                out.println(pinPos+"\t"+pinName+"\t"+allSignals+"\t"+pin.getPinLabel());
            }
        }
        // The report is always reported as written.
        return true;
    }
    
    @Override
    public void addToOutputTab(JTabbedPane outputTab) {}
    
    @Override
    public List<String> generateCode(String strPathFile) {
        // This view produces no generated files, so the list is always empty.
        return new ArrayList<>();
    }
    
    @Override
    public void skipToError(String error){}
    
    /** Undo operation */
    private void undo() { 
    	// After each undo or redo, the menu and button states are refreshed from the manager.
    	undoRedoMgr.undo();
    	checkUndoRedoActions();	
    }

    /** Redo operation */
    private void redo() { 
    	undoRedoMgr.redo(); 
    	checkUndoRedoActions(); 
    }
    
    private void startUndoRedo(){
    	// The history is cleared before the session starts, so a new configuration cannot undo
    	// back into the previous one.
    	undoRedoMgr.clear();
    	undoRedoMgr.startSession();
        checkUndoRedoActions();
    }
    
    private void newUndoRedo(){
    	// Records the current state as a new undo step, then refreshes the widgets.
    	undoRedoMgr.add();
    	checkUndoRedoActions();

    }
    
    private void checkUndoRedoActions(){
    	// The menu item and toolbar button share each availability flag, so they are always
    	// enabled together.
    	m_clUndoMenu.setEnabled(undoRedoMgr.isUndoAvailable());
        m_clUndoButton.setEnabled(undoRedoMgr.isUndoAvailable());
        m_clRedoMenu.setEnabled(undoRedoMgr.isRedoAvailable());
        m_clRedoButton.setEnabled(undoRedoMgr.isRedoAvailable());
    }
    
    private void setBijectiveRequest(boolean selected){
    	// Applies the flag to the model and stores it as "true" or "false" under the same key the
    	// constructor reads; the checkbox is not touched here.
    	Mcu.getMcu().enableKeepUserPlacement(selected);
    	STM32CubeMX.getPreferencesAccessor().writeString("Pinout.KeepUserPlacement",selected+"");
    }
    
    private void updateBijReqCheckBox(){
        bijReqCheckBox.setSelected(Mcu.getMcu().isKeepUserPlacementEnabled());
    }
    
    private void resetState(){
        // Only the checkbox is unchecked; the Mcu flag and stored preference stay unchanged.
        bijReqCheckBox.setSelected(false);
    }
    private void clearPinout() {

        // The pinout is cleared only when the user answers Yes; any other answer leaves it intact.
        if (GuiUtils.showOptionDialog(parentPanel.getFrame(),"The pinout configuration will be cleared:\n"+
                "would you like to continue anyway ?", "Warning",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,parentPanel.getFrame().getIconImage()) == JOptionPane.YES_OPTION) {
          Mcu.getMcu().clearPinout();
        }
    }

    private void setGpio() {
        SetGpioDialog dialog = new SetGpioDialog(parentPanel.getFrame(), true);
        dialog.setVisible(true);
    }

    private void resetGpio() {
        ResetGpioDialog dialog = new ResetGpioDialog(parentPanel.getFrame(), true);
        dialog.setVisible(true);
    }
	 private void setPinOutOptions (String title) {
	        // Opens the label options dialog for the "Pinout" context, with the menu text as its
	        // title.
	        SetLabelOnPin pinoutOptiondlg = new SetLabelOnPin(parentPanel.getFrame(), true,"Pinout");
	        pinoutOptiondlg.setTitle(title);
	        pinoutOptiondlg.setVisible(true);
	    }
	 
    
    /** Update the menu and the toolbar */
    private void updateMenuAndToolbar() {
        // Pins/Signals Options is enabled only when at least one pin is mapped; Reset used GPIOs
        // needs a non-zero used count, and Set unused GPIOs needs a non-zero free count.
        Mcu mcu = Mcu.getMcu();
        /* Pins/Signals options */
        m_clPinSignalOptionsMenu.setEnabled(!mcu.getMappedPins().isEmpty());
        /* Reset used GPIO button and menu entry */
        m_clResetUsedGpioMenu.setEnabled(mcu.getUsedGPIO()==0 ? false : true);

        /* Set unused GPIO button and menu entry */
        m_clSetUnusedGpioMenu.setEnabled(mcu.getFreeGPIO()==0 ? false : true);
    }
    
    /**
     * Standalone launcher: it starts the main application, instantiates this view by reflection
     * and registers it as a debug plugin view.
     */
    public static void main (String[] args)
    {
        Object clObject = null;
        
        /* Force creating stm32cubemx */
        STM32CubeMX.main(args);
        
        /* Instantiate the object */
        Class pluginClass = PinoutConfigView.class;
        
        try {
            clObject = pluginClass.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            // If instantiation fails, the error is logged at SEVERE level and nothing is
            // registered.
            Logger.getLogger(STM32CubeMX.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        /* Check if the object is not NULL */
        if (clObject != null) { 
            /* Add ST plugin */
            PluginManage.addDebugPluginView ((PluginView)clObject);
        }
    }

  private void initCommandLines() {
    // Both commands set the flag and preference through setBijectiveRequest, then sync the
    // checkbox from Mcu; each reports success by returning true.
    CommandLineManager.addCommand("pinout check keep user placement", "pinout check keep user placement", 0, new CommandLineListener() {
      public boolean onCommandEntered(String[] args) {
        setBijectiveRequest(true);
        updateBijReqCheckBox();
        return true;
      }
    });
    CommandLineManager.addCommand("pinout uncheck keep user placement", "pinout uncheck keep user placement", 0, new CommandLineListener() {
      public boolean onCommandEntered(String[] args) {
        setBijectiveRequest(false);
        updateBijReqCheckBox();
        return true;
      }
    });
  }
  
  @Override
  public void activatePlugin() {
      // The menu and toolbar start hidden and are shown only while the plugin is active; the
      // peripherals panel from getUI is refreshed on every activation.
      m_clPinoutMenu.setVisible(true);
      m_clPinoutToolBar.setVisible(true);
      periphPanel.updatePeripheralsModes();
      pinOut.repaint();
  }

  @Override
  public void deactivatePlugin() {
      // Deactivation only hides the menu and toolbar; the panels and history are kept.
      m_clPinoutMenu.setVisible(false);
      m_clPinoutToolBar.setVisible(false);
  }
  
  /**
   * Init menu and toolbar content
   */
  private void initMenuToolBar()
  {
        /* Load undo icons */
        m_clUndoIcon = IconsList.Undo.getIcon(15,15);
        
        /* Load redo icon */
        m_clRedoIcon = IconsList.Redo.getIcon(15,15);
 
        /* Load report icon */       
        m_clGenCvsReportIcon = IconsList.ReportGeneration.getIcon(15,15);

        /* Create the menu of the plugin */
        m_clPinoutMenu = new JMenu(Menu_PinoutCte);
        // Hidden until activatePlugin shows it.
        m_clPinoutMenu.setVisible(false);
        
        /* Create undo menu */
        m_clUndoMenu = new JMenuItem(Menu_UndoCte,m_clUndoIcon);
        m_clUndoMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        m_clUndoMenu.setToolTipText(ToolTips_UndoCte);
        m_clUndoMenu.addActionListener(clUndoListener);
        m_clPinoutMenu.add(m_clUndoMenu);

        /* Create redo menu */
        m_clRedoMenu = new JMenuItem(Menu_RedoCte,m_clRedoIcon);
        m_clRedoMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
        m_clRedoMenu.setToolTipText(ToolTips_RedoCte);
        m_clRedoMenu.addActionListener(clRedoListener);
        m_clPinoutMenu.add(m_clRedoMenu);

        /* Add a separator */
        m_clPinoutMenu.addSeparator();

        /* Create clear pinout menu */
        m_clClearPinoutMenu = new JMenuItem(Menu_ClearPinoutCte,m_clClearPinoutIcon);
        m_clClearPinoutMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK));
        m_clClearPinoutMenu.setToolTipText(ToolTips_ClearPinoutCte);
        m_clClearPinoutMenu.addActionListener(clClearPinoutListener);
        m_clPinoutMenu.add(m_clClearPinoutMenu);
        
        m_clClearSingleMapSig =new JMenuItem(Menu_ClearSingleMappedSignals,m_clClearPinoutIcon);
        m_clClearSingleMapSig.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK));
        m_clClearSingleMapSig.setToolTipText(ToolTips_ClearSingleMappedSignals);
        // Unlike Clear Pinouts, this runs immediately and asks for no confirmation.
        m_clClearSingleMapSig.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Mcu.getMcu().clearSingleMappedSignals();
            }
        });
        m_clPinoutMenu.add(m_clClearSingleMapSig);
               
        /* Create set unused GPIO menu and button */
        m_clSetUnusedGpioMenu = new JMenuItem(Menu_SetUnusedGpioCte);
        m_clSetUnusedGpioMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
        m_clSetUnusedGpioMenu.setToolTipText(ToolTips_SetUnusedGpioCte);
        m_clSetUnusedGpioMenu.addActionListener(clSetUnusedGpioListener);
        m_clPinoutMenu.add(m_clSetUnusedGpioMenu);
        
        /* Create reset used GPIO menu and button */
        m_clResetUsedGpioMenu = new JMenuItem(Menu_ResetUsedGpioCte);
        m_clResetUsedGpioMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_G, KeyEvent.ALT_DOWN_MASK));
        m_clResetUsedGpioMenu.setToolTipText(ToolTips_ResetUsedGpioCte);
        m_clResetUsedGpioMenu.addActionListener(clResetUsedGpioListener);
        m_clPinoutMenu.add(m_clResetUsedGpioMenu);

        /* Create generate csv report menu */        
        m_clGenCvsReportMenu = new JMenuItem(Menu_GenCvsReportCte,m_clGenCvsReportIcon);
        m_clGenCvsReportMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK));
        m_clGenCvsReportMenu.setToolTipText(ToolTips_GenCvsReportCte);
        m_clGenCvsReportMenu.addActionListener(clGenCvsReportListener);
        m_clPinoutMenu.add(m_clGenCvsReportMenu);
        /* Create Pins/Signals Options menu */
        m_clPinSignalOptionsMenu =   new JMenuItem(Menu_PinSignalOptionsCte, IconsList.BlackPin.getIcon(15, 15));
        m_clPinSignalOptionsMenu.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
        m_clPinSignalOptionsMenu.setToolTipText("option settings for pins/signals (User label management");
        m_clPinSignalOptionsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed (ActionEvent evt) {
                setPinOutOptions(Menu_PinSignalOptionsCte);
            }
        });
        m_clPinoutMenu.add(m_clPinSignalOptionsMenu);
 
        /* Add a separator */
        m_clPinoutMenu.addSeparator();

        /* Create pinout toolbar */
        m_clPinoutToolBar = new JToolBar("Pinout");
        // Hidden until activatePlugin; getUI appends the peripherals, search and pinout controls
        // after the items added here.
        m_clPinoutToolBar.setVisible(false);
        
        // The checkbox is the first toolbar control, followed by undo, redo and the report button.
        bijReqCheckBox = new JCheckBox(CheckBox_KeepUserPlaceCte);
        bijReqCheckBox.setToolTipText(ToolTips_KeepUserPlaceCte);
        bijReqCheckBox.addActionListener(clKeepUserPlaceListener);
        m_clPinoutToolBar.add(bijReqCheckBox);
                
        /* Create undo button */
        m_clUndoButton = new JButton(m_clUndoIcon);
        m_clUndoButton.setToolTipText(ToolTips_UndoCte);
        m_clUndoButton.addActionListener(clUndoListener);
        m_clPinoutToolBar.add(m_clUndoButton);
        
        /* Create redo button */
        m_clRedoButton = new JButton(m_clRedoIcon);
        m_clRedoButton.setToolTipText(ToolTips_RedoCte);
        m_clRedoButton.addActionListener(clRedoListener);
        m_clPinoutToolBar.add(m_clRedoButton);

        /* Create generate report button */
        m_clGenCvsReportButton = new JButton(m_clGenCvsReportIcon);
        m_clGenCvsReportButton.setToolTipText(ToolTips_GenCvsReportCte);
        m_clGenCvsReportButton.addActionListener(clGenCvsReportListener);
        m_clPinoutToolBar.add(m_clGenCvsReportButton);
       
  }
  
    /** Undo listener */
    private ActionListener clUndoListener =new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            undo();
        }
    };
   
    /** Redo listener */
    private ActionListener clRedoListener=new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            redo();
        }
    };

    /** Clear pinout listener */
    private ActionListener clClearPinoutListener =new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            clearPinout();
        }
    };

    /** Set unused GPIO listener */
    private ActionListener clSetUnusedGpioListener =new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            setGpio();
        }
    };

    /** Reset used GPIO listener */
    private ActionListener clResetUsedGpioListener =new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            resetGpio();
        }
    };

    /** Generate CSV report listener */
    private ActionListener clGenCvsReportListener =new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            // ask for the output file
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setDialogTitle(Title_SaveCSVFile);
            if (fc.showSaveDialog(parentPanel.getFrame()) == JFileChooser.APPROVE_OPTION) {
                // Only the file name is checked for an extension. "pins" becomes "pins.csv" and
                // "pins." becomes "pins.csv", while any other name containing a dot, such as
                // "pins.txt" or "my.pins", is kept as typed.
                String path = fc.getSelectedFile().getName();
                System.out.println("CSV file before='"+path+"'");
                if (!path.contains("."))
                    path = path + ".csv";
                else if (path.endsWith("."))
                    path = path +"csv";
                // The full path is rebuilt from the parent folder; with no parent, the bare name
                // is used.
                String parent = fc.getSelectedFile().getParent();
                if (parent != null)
                    path = parent + File.separator +path;
                System.out.println("CSV file after='"+path+"'");

                File csvFile = new File(path);
                if (csvFile.exists()) {
                    String options[] ={"    Yes    ","    No    "};
                    int answer = GuiUtils.showOptionDialogWithCustomOptions(parentPanel.getFrame(),csvFile.getAbsolutePath() + " already exists, would you like to overwrite it ?","CSV file generation", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,GuiUtils.getMicroXplorerIcon(),options,options[0]);
                    
                    // Only the first option, Yes, proceeds; No or closing the dialog cancels
                    // without writing.
                    if(answer!=0) return;
                }
                // When csvDump returns false, no message is shown here.
                if (Mcu.getMcu().csvDump(path)) {
                    String options[] ={"Open folder","Close"};
                    int answer = GuiUtils.showOptionDialogWithCustomOptions(parentPanel.getFrame(),csvFile.getAbsolutePath() + " has been successfully generated","CSV file generation", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,GuiUtils.getMicroXplorerIcon(),options,options[0]);
                    
                    // "Open folder" opens the folder of the chosen file with the desktop browser;
                    // without desktop support nothing happens, and a browse failure shows an error
                    // dialog.
                    if(answer== 0) {
                        Desktop desktop = null;
                        if (Desktop.isDesktopSupported())
                            desktop = Desktop.getDesktop();
                        if (desktop != null){
                            try {
                                desktop.browse(fc.getSelectedFile().getParentFile().toURI());
                            } catch (Exception ex) {              
                                GuiUtils.showOptionDialog(parentPanel.getFrame(),"Can't browse " + fc.getSelectedFile().getParent(),"Error",JOptionPane.CLOSED_OPTION,JOptionPane.OK_OPTION,GuiUtils.getMicroXplorerIcon());
                            }
                        }
                    }
                }
            }
        }
    };
    
    /** Keep user placement listener */
    private ActionListener  clKeepUserPlaceListener =new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent clActionEvent) {
            JCheckBox ckb = (JCheckBox) clActionEvent.getSource();
            // The new checkbox state is pushed to the Mcu flag and saved to the preference.
            setBijectiveRequest(ckb.isSelected());
        }
    };
}
