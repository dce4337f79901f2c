/*
 * Draws a microcontroller package pinout inside a scroll viewport and lets the user zoom, pan, map
 * signals to pins, pin or unpin signals and edit pin labels. The panel holds one AbstractPackage,
 * chosen by loadPackage from the package name. That package lays the pins out in a 10000x10000
 * virtual area and draws them under a Graphics2D scale of drawZoom. Mouse positions are divided by
 * drawZoom before every hit test, so the package always works in unscaled coordinates. Property
 * events from Mcu drive reloads and repaints. The two floating child panels, the signal list and
 * the label editor, are placed during painting at the last mouse-release point. A 500 ms Swing
 * timer makes searched pins blink.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.maingui.IconsList;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.PowerPadPackage;
import com.st.microxplorer.util.Popup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PinOutPanel extends JPanel implements MouseWheelListener, PropertyChangeListener, McuChangeEvents, PinSearch {
  private static final long serialVersionUID = 1L;
  private static final String Menu_ZoomInCte = "Zooming in";
  private static final String Menu_ZoomOutCte = "Zooming out";
  private static final String Menu_NoZoomCte = "Best fit";
  private static final String ToolTips_ZoomInCte = "Zooming In";
  private static final String ToolTips_ZoomOutCte = "Zooming Out";
  private static final String ToolTips_NoZoomCte = "Best fit";

  private JMenuItem m_clZoomInMenu;
  private JMenuItem m_clZoomOutMenu;
  private JMenuItem m_clNoZoomMenu;

  private JButton m_clZoomInButton;
  private JButton m_clZoomOutButton;
  private JButton m_clNoZoomButton;

  private Icon m_clZoomInIcon;
  private Icon m_clZoomOutIcon;
  private Icon m_clNoZoomIcon;

  private IPluginMainPanel parentPanel;

  /**
   * Sentinel used as both MCU and package name while nothing is loaded. The zoom, wheel and drag
   * handlers compare strPackName with it and do nothing on a match.
   */
  private final String noConfig = "No Configuration";
  private String strPackName;
  private String strMCUName;

  private AbstractPackage mcuPackage;
  /**
   * Scale applied to the drawing and used to convert mouse positions. Each zoom step rounds it to
   * one decimal with round, so repeated 0.1 steps do not drift (1.0 + 0.1 + 0.1 stays 1.2).
   */
  private double drawZoom = 1.0;
  /**
   * Only fitInWindow assigns this, with the zoom it computed when that zoom was accepted.
   */
  private double prettyZoom = 1.0;

  /**
   * Unscaled area the package is laid out in. The preferred size is this area times drawZoom.
   */
  private final Dimension virtualSize = new Dimension(10000, 10000);
  /**
   * Bounding size of the drawn pinout, as returned by computeCoordinates. It is 100x100 until a
   * package has been laid out. fitInWindow and getPinoutImage size from it.
   */
  private Dimension prettySize;
  /**
   * Cleared only while getPinoutImage renders, so paintComponent lays the package out in the image
   * size rather than the virtual area.
   */
  private boolean paintOnScreen = true;

  private SignalsList changePinSignalWnd;
  private InputLabel enterLabel;

  private String strPinName;
  private FontMetrics fontMetrics;
  /**
   * Last mouse-release point in component pixels. It anchors the signal list and label editor, and
   * displayInputControl may shift xMouseRelease left in place.
   */
  private int xMouseRelease;
  private int yMouseRelease;
  private Popup popup;

  /**
   * When set, a left click on a pin opens the signal list, and the package is drawn in colored
   * mode. loadPackage reapplies it to each new package object.
   */
  private boolean bWizzardMode;
  private static final String strPinDisable = "Reset_State";
  private Font font;
  private Cursor moveCursor;
  private Cursor copyCursor;
  private final double MIN_ZOOM = 0.4;


  private final String DISPLAY_LABEL_KEY = "displaylabel";
  /**
   * The most recently constructed panel; the constructor sets it and getPinOutPanel returns it.
   */
  private static PinOutPanel cur = null;
  /**
   * Image size for the current export. paintComponent reads it while paintOnScreen is false.
   */
  int outputImgWidth;
  int outputImgHeight;
  /**
   * While true, the setCursor override ignores every request, so the wait cursor set at load start
   * stays until changeConfig clears this flag.
   */
  private boolean duringLoad = false;
  /**
   * Prefix for the preference key "<mainKey>.displaylabel", set through setPrefKey.
   */
  private String mainKey;
  private JCheckBox showSignalCBox;
  private Timer blinkTimer = null;
  /**
   * True while a pin search is shown. paintComponent restarts blinkTimer after each paint while it
   * is set.
   */
  private boolean blinking ;
  /**
   * Set by the timer and consumed by the next paint, which advances the package's blink state
   * once.
   */
  boolean timerTick;


  /**
   * Right-click menu. Its actions act on popupmenuPinName, the pin under the click that opened it.
   */
  final JPopupMenu popupMenu ;
  private JMenuItem pinningMenu;
  private String popupmenuPinName;

  /**
   * Created inside the SignalsList constructor and shared with the cell renderer, the selection
   * model and the list's mouse handlers.
   */
  private JList<String> listValues ;

  /**
   * Construction order matters. The SignalsList constructor assigns listValues, and
   * hideInputControls needs both child panels. mcuPackage starts as a BGAPackage, so methods that
   * call into it work before any configuration is loaded.
   */
  public PinOutPanel(IPluginMainPanel parent) {
    cur = this;
    setName("PinoutPanel");
    setBackground(Color.white);

    strMCUName = "";

    // Init raw dimensions
    prettySize = new Dimension(100, 100);

    Font currentFont = getFont();
    font = new Font(currentFont.getFontName(),currentFont.getStyle(),currentFont.getSize());

    mcuPackage = new BGAPackage();

    // Store the link to the parent GUI window (needed to access Colors and
    // Images)
    parentPanel = parent;

    // Both input panels are children of this panel, so they float over the drawing. Their bounds
    // are set in displayInputControl during painting.
    changePinSignalWnd = new SignalsList();
    add(changePinSignalWnd);

    enterLabel = new InputLabel();
    add(enterLabel);
    hideInputControls();

    // Creation of the Popup GUI Object
    popup = new Popup(4000);
    add(popup);
    popup.hidePopup();

    // Default package description until the user selects them from the
    // MCU Tree
    strPackName = noConfig;

    // menu and toolbar
    initMenuAndToolbar();

    // Creation of the navigation mouse listener
    PinOutMouseListener mouseListener = new PinOutMouseListener();
    addMouseListener(mouseListener);
    addMouseMotionListener(mouseListener);
    addMouseWheelListener(this);

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    moveCursor = toolkit.createCustomCursor(IconsList.CursorMove
        .getImage(), new Point(0, 0),"MoveCursor");
    copyCursor = toolkit.createCustomCursor(IconsList.CursorCopy
        .getImage(), new Point(0, 0),"CopyCursor");

    // Subscribes to Mcu property events, which propertyChange dispatches by name.
    Mcu.getMcu().addPropertyChangeListener(this);

    // Each firing only flags a tick and repaints. paintComponent stops the timer, advances the
    // blink, and restarts it if blinking is still set, so each tick is handled by exactly one
    // paint.
    blinkTimer = new Timer(500, new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        timerTick = true;
        PinOutPanel.this.repaint();
      }
    });

    // Shows the label editor for the right-clicked pin. It is made visible before setPin, because
    // a Swing requestFocus has no effect on a hidden component. It is positioned in the repaint.
    JMenuItem setLabel = new JMenuItem("Enter User Label");
    setLabel.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        enterLabel.setVisible(true);
        enterLabel.setPin(popupmenuPinName);
        PinOutPanel.this.repaint();
      }
    });

    // Flips the lock state of the right-clicked pin. Its text and icon are set in mouseReleased to
    // match the current state.
    pinningMenu= new JMenuItem("Signal Pinning");
    pinningMenu.addActionListener(new ActionListener() {


      @Override
      public void actionPerformed(ActionEvent e) {
        boolean lock = Mcu.getMcu().getPin(popupmenuPinName).isLocked();
        Mcu.getMcu().getPin(popupmenuPinName).setLocked(!lock);
      }
    });

    popupMenu = new JPopupMenu();
    popupMenu.add(setLabel);
    popupMenu.add(pinningMenu);

  }


  public AbstractPackage getPackage(){
    return mcuPackage;
  }

  public static PinOutPanel getPinOutPanel(){
    return cur;
  }

  /*
   * Accessor
   */
  public static String getPinResetState() {
    return strPinDisable;
  }

  /**
   * Picks the package class and the pins per side from the package name. "QFPN" and "QFN" are
   * tested before "QFP" because "QFPN" also contains "QFP". Examples: "QFN48" gives 12 per side
   * with pins inside; "LQFP64" gives 16 per side; "TSSOP20" gives 0 by 10 (two rows); "BGA100"
   * gives a 10x10 grid, and a non-square count is truncated (90 gives 9). A name matching none of
   * the families leaves mcuPackage null.
   */
  public void loadPackage(String strMCU, String strPackage) {
    // Make the guess on the number of pins to display
    mcuPackage = null;
    if ((strPackage.lastIndexOf("QFPN") != -1)|| (strPackage.lastIndexOf("QFN") != -1)) {
      String pinNb = AbstractPackage.getNumberOfPins(strPackage);
      int iPinNb = Integer.valueOf(pinNb);
      int xPins = iPinNb / 4;
      int yPins = iPinNb / 4;

      
      // QFN-style packages use the power-pad variant only when the current MCU reports one.
      if(Mcu.getMcu().hasAPowerPad()){
        mcuPackage = new PowerPadPackage();
      }else{
        mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
      }
      setPackage(strMCU, strPackage, xPins, yPins, true);
      setWizzardMode(bWizzardMode);
    } else if (strPackage.lastIndexOf("QFP") != -1) {
      String pinNb = AbstractPackage.getNumberOfPins(strPackage);
      int iPinNb = Integer.valueOf(pinNb);
      int xPins = iPinNb / 4;
      int yPins = iPinNb / 4;

      mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
      setPackage(strMCU, strPackage, xPins, yPins, false);
      setWizzardMode(bWizzardMode);
    } else if (strPackage.lastIndexOf("SOP") != -1) {
      String pinNb = AbstractPackage.getNumberOfPins(strPackage);
      int iPinNb = Integer.valueOf(pinNb);
      int xPins =0;
      int yPins = iPinNb / 2;

      mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
      setPackage(strMCU, strPackage, xPins, yPins, false);
      setWizzardMode(bWizzardMode);
    } else if ((strPackage.lastIndexOf("BGA") != -1) || (strPackage.lastIndexOf("CSP") != -1)) {
      String pinNb = AbstractPackage.getNumberOfPins(strPackage);
      int iPinNb = Integer.valueOf(pinNb);

      int xPins = (int) Math.sqrt(iPinNb);
      int yPins = xPins;

      mcuPackage = new BGAPackage();
      setPackage(strMCU, strPackage, xPins, yPins, false);
      setWizzardMode(bWizzardMode);
    }
  }

  public int getNumberOfPins() {
    return Mcu.getMcu().getPinNumber();
  }

  public double getDrawZoom() {
    return drawZoom;
  }

  /**
   * Stores the mode and pushes it to the current package as its colored flag, then repaints.
   */
  public void setWizzardMode(boolean bSet) {
    bWizzardMode = bSet;
    mcuPackage.setColored(bSet);
    repaint();
  }

  /**
   * setPackage returns early for the sentinel pair, so this keeps the package object but resets
   * the zoom to 1.0 and hides the input panels.
   */
  public void unloadPackage() {
    // Reset current selection
    setPackage(noConfig, noConfig, 0, 0, false);
    repaint();
  }

  public void addToMenuBar(JMenu clMenu) {
    // add actions to menu
    clMenu.add(m_clZoomInMenu);
    clMenu.add(m_clNoZoomMenu);
    clMenu.add(m_clZoomOutMenu);
  }

  public void addToToolBar(JToolBar clToolBar) {
    // add actions to toolbar
    clToolBar.add(m_clZoomInButton);
    clToolBar.add(m_clNoZoomButton);
    clToolBar.add(m_clZoomOutButton);
    clToolBar.add(showSignalCBox);
  }

  /**
   * Renders the pinout to an image at zoom 1.0. The layout is recomputed for the image size, which
   * is prettySize plus 100 each way (800x600 gives 900x700). After painting, the previous zoom and
   * the virtual-area layout are restored. If the panel is hidden, paintComponent returns early and
   * the image stays white.
   */
  public RenderedImage getPinoutImage() {
    // keep current state
    double currZoom = drawZoom;
    // then switch to 1.0
    drawZoom = 1.0;

    // create an image
    outputImgWidth = prettySize.width + 100;
    outputImgHeight = prettySize.height + 100;

    // compute size
    mcuPackage.computeCoordinates(outputImgWidth, outputImgHeight);

    BufferedImage bufferedImage= new BufferedImage(outputImgWidth, outputImgHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = bufferedImage.createGraphics();

    // image background is white
    g2d.setBackground(Color.white);
    g2d.fillRect(0, 0, outputImgWidth, outputImgHeight);

    // render the pinout
    paintOnScreen= false;
    // paintComponent draws only this panel and not its children, so the popup and the input panels
    // do not appear in the image.
    paintComponent(g2d);
    paintOnScreen= true;
    g2d.dispose();

    // restore current state
    drawZoom = currZoom;
    mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);

    return bufferedImage;
  }


  /**
   * Method called by AWT to get this component preferred size
   *
   * @return A Dimension object
   */
  @Override
  public Dimension getPreferredSize() {
    // Works out to virtualSize times drawZoom, for example 1.3 gives 13000x13000 and 0.4 gives
    // 4000x4000.
    return new Dimension(
        (int) (virtualSize.width + virtualSize.width * (drawZoom - 1.0)),
        (int) (virtualSize.height + virtualSize.height * (drawZoom - 1.0)));
  }

  /**
   * Has no upper bound. After the step, the view is centred on the new preferred size, computed
   * before revalidate. For example, at 1.1 the width is 11000, and with an 800 px extent the view
   * x becomes 5100.
   */
  public void zoomIn() {
    if (strPackName.compareTo(noConfig) == 0)
      return;

    if (isVisible()) {
      popup.hidePopup();
      hideInputControls();

      drawZoom += 0.1;

      drawZoom = round(drawZoom, 1);
      Dimension pref = getPreferredSize();
      Dimension extent = getParentViewport().getExtentSize();
      getParentViewport().setViewPosition(new Point((pref.width - extent.width) / 2, (pref.height - extent.height) / 2));

      revalidate();
      repaint();
    }
  }

  /**
   * Refuses to step at or below MIN_ZOOM. A new zoom is kept only if the panel still overflows the
   * viewport in both directions; otherwise the old zoom is restored, with nothing recentred.
   */
  public void zoomOut() {
    if (strPackName.compareTo(noConfig) == 0)
      return;

    if (isVisible() && drawZoom > MIN_ZOOM) {
      double oldZoom = drawZoom;
      drawZoom -= 0.1;
      drawZoom = Math.max(0.1, drawZoom);
      drawZoom = round(drawZoom, 1);
      Dimension pref = getPreferredSize();
      Dimension extent = getParentViewport().getExtentSize();

      popup.hidePopup();
      hideInputControls();

      if ((extent.width < pref.width) && (extent.height < pref.height)) {
        getParentViewport().setViewPosition(new Point((pref.width - extent.width) / 2, (pref.height - extent.height) / 2));

        revalidate();
        repaint();
      } else
        drawZoom = oldZoom;
    }
  }

  /**
   * Chooses the largest one-decimal zoom at which prettySize fits the viewport, but not less than
   * MIN_ZOOM. With a 900x600 extent and a 1000x800 pinout, min(0.75, 0.9) gives 0.75, then
   * floor(7.5) / 10 gives 0.7. The view is recentred whether or not the zoom is accepted.
   */
  public void fitInWindow() {
    if (strPackName.compareTo(noConfig) == 0){
      drawZoom = 1;
      return;
    }
    // compute a global zoom value accepted by the window
    popup.hidePopup();
    hideInputControls();

    double oldZoom = drawZoom;
    JViewport viewport = getParentViewport();
    Dimension extent;
    // getParentViewport throws a ClassCastException when the parent is not a JComponent, and a
    // null viewport fails here. Both cases abandon the fit.
    try{
      extent = viewport.getExtentSize();
    }catch(Exception e){
      //in few case getParent doesn't work
      return;
    }


    // A 0x0 extent means the viewport has not been laid out yet. The fit queues itself again on
    // the event thread until a size exists.
    if(extent.height == 0 && extent.width == 0){
      //invalid case try later
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          try{
            fitInWindow();
          }
          catch(Exception e){// this exception is ignored
          }
        }
      });
      return;
    }
    double computedZoom = Math.min(
        ((double) extent.height) / prettySize.height,
        ((double) extent.width) / prettySize.width);
    // Rounding to three decimals before the floor keeps a value such as 6.9999999 at 7 instead of
    // dropping it to 6.
    computedZoom = Math.floor(round(computedZoom*10,3))/10;
    drawZoom = Math.max(computedZoom, MIN_ZOOM);

    Dimension pref = getPreferredSize();
    if ((extent.width < pref.width) && (extent.height < pref.height)) {
      System.out.println("fitInWindow Computed Zoom: " + computedZoom);
      prettyZoom = computedZoom;
      centerDisplay();
    } else {
      drawZoom = oldZoom;
      centerDisplay();
    }
  }

  /**
   * @brief mouse wheel motion
   */
  public void mouseWheelMoved(MouseWheelEvent e) {
    if ((e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) && (strPackName.compareTo(noConfig) != 0)) {
      popup.hidePopup();
      hideInputControls();

      double oldZoom = drawZoom;
      Point oldPos = getParentViewport().getViewPosition();
      Dimension oldPref = getPreferredSize();

      drawZoom -= 0.1 * e.getWheelRotation();
      drawZoom = Math.max(MIN_ZOOM, drawZoom);
      drawZoom = round(drawZoom, 1);

      Dimension pref = getPreferredSize();
      Dimension extent = getParentViewport().getExtentSize();

      if ((extent.width < pref.width)	&& (extent.height < pref.height)) {
        revalidate();
        repaint();
        getParentViewport().setViewPosition(new Point(oldPos.x + (pref.width - oldPref.width) / 2, oldPos.y
            + (pref.height - oldPref.height) / 2));
      } else
        drawZoom = oldZoom;

      System.out.println("Zoom: " + drawZoom);
    }
  }





  @Override
  public void setVisible( boolean aFlag ) {
    // Recentres the view every time visibility changes, whether shown or hidden.
    super.setVisible(aFlag);
    centerDisplay();
  }

  /**
   * Dispatches on the Mcu property name. Load start shows a wait cursor and locks it. changeConfig
   * reloads the package, fits and unlocks it. Pin-level changes only hide the input panels and
   * repaint.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getSource() instanceof Mcu) {
      if((evt.getPropertyName().equals("startNewConfig")) ||
          (evt.getPropertyName().equals("startLoadConfig"))){
        // The cursor is set before duringLoad becomes true, because the setCursor override ignores
        // calls while the flag is set.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        duringLoad  = true;
      }
      if(evt.getPropertyName().equals("loadConfigFail")){
        duringLoad = false;
      }
      if (evt.getPropertyName().equals("changeConfig")) {
        // remove old pin selection
        unloadPackage();

        // change the setup if new mcu or package is configured
        boolean isLabelUsed = Boolean.valueOf(STM32CubeMX.getPreferencesAccessor().readString(this.mainKey + "." + DISPLAY_LABEL_KEY,"true"));
        setDisplayLabel(isLabelUsed);
        showSignalCBox.setSelected(isLabelUsed);
        loadPackage(Mcu.getMcu().getName(), Mcu.getMcu().getPackage());
        refreshPinout();
        // Runs after loadPackage, so the fit uses the new package's prettySize.
        fitInWindow();
        updateMenuAndToolBar(true);
        // The flag must be cleared before the default cursor is set, or the override would drop
        // that call.
        duringLoad = false ;
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }

      if( (evt.getPropertyName().equals("disableAllPeripherals")) ||
          (evt.getPropertyName().equals("changeMode")) ||
          (evt.getPropertyName().equals("restorePinOut")) ||
          (evt.getPropertyName().equals("changePin")) ||
          (evt.getPropertyName().equals("lockPin")) ||
          (evt.getPropertyName().equals("ChangeKeepUser")) ||
          (evt.getPropertyName().equals("importProject")) ){

        refreshPinout();
      }

      // A new label is only redrawn: a label committed when its editor loses focus must not close
      // the signal list that the same click opened.
      if (evt.getPropertyName().equals("setPinLabel")) {
        repaint();
      }

      if( (evt.getPropertyName().equals("variantChanged"))){
        // Reassigns the pins to the existing package and recomputes its layout without rebuilding
        // the package object.
        mcuPackage.setPinOut(Mcu.getMcu().getPins());
        prettySize = mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
        refreshPinout();
      }

      if (evt.getPropertyName().equals("CloseConfig")) {
        // remove old pin selection
        unloadPackage();
        updateMenuAndToolBar(false);
      }
    }

    // Runs for every event, whatever its source. The checkbox stays enabled only while at least
    // one pin is mapped.
    showSignalCBox.setEnabled( ! Mcu.getMcu().getMappedPins().isEmpty() );
  }

  /***********************************************************************************************
   *
   * Private Functions
   *
   ***********************************************************************************************/

  /**
   *  Hide the controls used for pin configuration
   */
  private void hideInputControls() {
    changePinSignalWnd.setVisible(false);
    enterLabel.setVisible(false);
  }

  /**
   * Set up menu and toolbar
   */
  private void initMenuAndToolbar() {
    // --------------------------------------
    // ZoomIn action
    // --------------------------------------
    m_clZoomInIcon = IconsList.ZoomIn.getIcon(15,15);
    // The menu items and toolbar buttons share icons and listeners, so each pair calls the same
    // zoom method. The accelerators are Alt+I, Alt+B and Alt+O.
    m_clZoomOutIcon = IconsList.ZoomOut.getIcon(15,15);
    m_clNoZoomIcon = IconsList.NoZoom.getIcon(15,15);

    // create zoom in menu
    m_clZoomInMenu = new JMenuItem(Menu_ZoomInCte, m_clZoomInIcon);
    m_clZoomInMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.ALT_DOWN_MASK));
    m_clZoomInMenu.setToolTipText(ToolTips_ZoomInCte);
    // clZoomInListener and the other listeners are field initializers. Java runs those before the
    // constructor body, so they are already set when this method runs.
    m_clZoomInMenu.addActionListener(clZoomInListener);

    // create best fit menu
    m_clNoZoomMenu = new JMenuItem(Menu_NoZoomCte, m_clNoZoomIcon);
    m_clNoZoomMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_DOWN_MASK));
    m_clNoZoomMenu.setToolTipText(ToolTips_NoZoomCte);
    m_clNoZoomMenu.addActionListener(clNoZoomListener);

    // --------------------------------------
    // ZoomOut action
    // --------------------------------------
    // create zoom out menu
    m_clZoomOutMenu = new JMenuItem(Menu_ZoomOutCte, m_clZoomOutIcon);
    m_clZoomOutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.ALT_DOWN_MASK));
    m_clZoomOutMenu.setToolTipText(ToolTips_ZoomOutCte);
    m_clZoomOutMenu.addActionListener(clZoomOutListener);

    m_clZoomInButton = new JButton(m_clZoomInIcon);
    m_clZoomInButton.setToolTipText(ToolTips_ZoomInCte);
    m_clZoomInButton.addActionListener(clZoomInListener);

    m_clNoZoomButton = new JButton(m_clNoZoomIcon);
    m_clNoZoomButton.setToolTipText(ToolTips_NoZoomCte);
    m_clNoZoomButton.addActionListener(clNoZoomListener);

    m_clZoomOutButton = new JButton(m_clZoomOutIcon);
    m_clZoomOutButton.setToolTipText(ToolTips_ZoomOutCte);
    m_clZoomOutButton.addActionListener(clZoomOutListener);

    // Checkbox for display of signal name instead of user label on chip view
    showSignalCBox = new JCheckBox("Show user Label ");
    showSignalCBox.setToolTipText("Show User Label instead of Signal");
    // The stored state is read again on every changeConfig, which also re-syncs this checkbox.
    boolean state = Boolean.valueOf( STM32CubeMX.getPreferencesAccessor().readString(this.mainKey + "." + DISPLAY_LABEL_KEY,"true"));
    showSignalCBox.setSelected(state);
    // Applies the new choice to the package, repaints, and writes it back as "true" or "false"
    // under the same key.
    showSignalCBox.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        JCheckBox ckb =(JCheckBox)e.getSource();
        setDisplayLabel(ckb.isSelected());
        repaint();
        STM32CubeMX.getPreferencesAccessor().writeString(mainKey + "." + DISPLAY_LABEL_KEY, ckb.isSelected()+"");
      }
    });
  }

  /**
   * Enable or disable menu and toolbar
   * @param bEnable : set to true to enable, false to disable.
   */
  private void updateMenuAndToolBar(boolean bEnable) {
    // The show-label checkbox is not part of this switch; propertyChange enables it separately.
    m_clZoomInMenu.setEnabled(bEnable);
    m_clZoomInButton.setEnabled(bEnable);
    m_clNoZoomMenu.setEnabled(bEnable);
    m_clNoZoomButton.setEnabled(bEnable);

    m_clZoomOutMenu.setEnabled(bEnable);
    m_clZoomOutButton.setEnabled(bEnable);
  }

  /**
   * Painting order: handle the blink tick, scale, let the package draw, restore the transform,
   * then place any visible input panels. Those panels are children in unscaled component pixels,
   * which is why they are positioned after the transform is restored.
   */
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (!isVisible())
      return;

    // Consumes one timer firing: the timer is stopped here and restarted at the end of the paint
    // only while blinking holds.
    if (timerTick) {
      blinkTimer.stop();
      timerTick = false;
      mcuPackage.timerTick();
    }
    Graphics2D g2d = (Graphics2D) g;
    g2d.setFont(font);

    if (fontMetrics == null) {
      fontMetrics = g2d.getFontMetrics();
    }

    // zoom on .. this part
    AffineTransform aTOld = g2d.getTransform();
    // Scales from the origin, so the package lays out in virtualSize or in the image size, and the
    // scale maps that area onto the zoomed panel.
    g2d.scale(drawZoom, drawZoom);

    // X and Y are real component dimension
    if (strPackName.compareTo(noConfig) != 0) {
      if(paintOnScreen){
        mcuPackage.Draw(g2d, virtualSize.width, virtualSize.height);
      } else {
        //draw a pinout for an image
        mcuPackage.Draw(g2d, outputImgWidth, outputImgHeight);
      }
    }

    // Restore old zoom
    g2d.setTransform(aTOld);

    if (changePinSignalWnd.isVisible())
      displayInputControl(changePinSignalWnd);

    if (enterLabel.isVisible())
      displayInputControl(enterLabel);
    // Re-arms the single-tick cycle, so a pending tick triggers the next blink repaint.
    if (blinking) {
      blinkTimer.start();
    }

  }

  /**
   * Places a panel at the last release point, flipping it above the point when it would pass the
   * bottom of the visible area and to the left when it would pass the right. Example: with the
   * view top at 5000, a 600 px extent, a release at y 5500 and a 200 px panel, 5700 is greater
   * than 5600, so it is placed at 5300. The panel's size is kept.
   */
  private void displayInputControl(JPanel panel) {
    // Compute the display location for Signal Selection Panel
    Rectangle pinoutRect = getBounds();

    // Rigth edge of the area are used by MCU description and so hide the
    // signal selection
    if (xMouseRelease + panel.getWidth() > pinoutRect.width)
      xMouseRelease -= panel.getWidth();

    // Get display area
    JViewport viewport = getParentViewport();
    Dimension vportSize = viewport.getExtentSize();
    Point posView = viewport.getViewPosition();

    int posX = xMouseRelease;
    int posY = yMouseRelease;

    // Bottom edge of the area are available : show the popup above the click
    // location
    if (yMouseRelease + panel.getHeight() > posView.y + vportSize.height)
      posY = yMouseRelease - panel.getHeight();
    // else - default location selected

    // Rigth edge of the area are available : show the popup left the click
    // location
    if (xMouseRelease + panel.getWidth() > posView.x + vportSize.width)
      posX = xMouseRelease - panel.getWidth();
    // else - default location selected

    // Display control
    Rectangle siglistRect = panel.getBounds();
    siglistRect.setLocation(posX, posY);
    panel.setBounds(siglistRect);

    // The signal list re-centres its label and widens its list after each move.
    if(panel instanceof SignalsList){
      ((SignalsList)panel).adjustSize();
    }
    panel.repaint();
  }

  /**
   * Hides both input panels and the tooltip popup, then repaints; used after any change that
   * alters pin state.
   */
  private void refreshPinout() {
    hideInputControls();
    popup.hidePopup();
    repaint();
  }

  /**
   * prettySize scaled by the current zoom, in the same pixels as getPreferredSize.
   */
  private Dimension getPrettySize() {
    return new Dimension(
        (int) (prettySize.width + prettySize.width * (drawZoom - 1.0)),
        (int) (prettySize.height + prettySize.height * (drawZoom - 1.0)));
  }

  /**
   * The package core size scaled the same way; mouseDragged uses it for its pan margins.
   */
  private Dimension getMcuCoreSize() {
    Dimension dimCore = mcuPackage.getMcuCoreSize();
    return new Dimension(
        (int) (dimCore.width + dimCore.width * (drawZoom - 1.0)),
        (int) (dimCore.height + dimCore.height * (drawZoom - 1.0)));
  }

  /**
   * Returns null when the panel is not directly inside a JViewport.
   */
  public JViewport getParentViewport() {
    JViewport viewport = null;

    JComponent parent = (JComponent)this.getParent();

    if (parent instanceof JViewport) {
      viewport = (JViewport) parent;
    }

    return viewport;
  }

  /**
   * Centres the view on the whole panel using the current zoom; returns true in every case.
   */
  private boolean centerDisplay() {
    JViewport viewport = getParentViewport();

    if (viewport != null) {
      Dimension pref = getPreferredSize();
      Dimension extent = viewport.getExtentSize();

      // The package is drawn centred in the panel, whatever its height and width, so the view is
      // centred on the panel.
      viewport.setViewPosition(new Point(
          (pref.width - extent.width) / 2,
          (pref.height - extent.height) / 2));

      repaint();
      revalidate();
    }

    return true;
  }

  /**
   * Rounds half-up through BigDecimal built from the decimal text, so binary noise is dropped:
   * 1.2000000000000002 gives 1.2, and 0.35 gives 0.4.
   */
  private double round(double d, int decimalPlace) {
    BigDecimal bd = new BigDecimal(Double.toString(d));
    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    return bd.doubleValue();
  }

  /**
   * For the sentinel pair it only resets the zoom and skips package setup. Otherwise the package
   * is initialised, and graphics, pins and layout are set only when a parent panel exists; without
   * one, prettySize keeps its previous value.
   */
  private void setPackage(String McuName, String packageName,
      int iNbPinOnX, int iNbPinOnY, boolean bPinInside) {
    System.out.println("setPackage(" + McuName + "," + packageName + ")");

    hideInputControls();
    strMCUName = McuName;
    strPackName = packageName;

    if ((McuName.compareTo(noConfig) == 0) && (packageName.compareTo(noConfig) == 0)) {
      drawZoom = 1.0;
      return;
    }

    mcuPackage.init(McuName, packageName, iNbPinOnX, iNbPinOnY, bPinInside);
    if (parentPanel != null) {
      FontMetrics fm = getFontMetrics(font);
      mcuPackage.initGraphics(fm, parentPanel.getColorsManager());
      mcuPackage.setPinOut(Mcu.getMcu().getPins());
      prettySize = mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
    }
  }

  /**
   * Every cursor change in this class goes through here, so all of them are suppressed while a
   * configuration loads.
   */
  @Override
  public void setCursor(Cursor cursor) {
    if(!duringLoad){
      super.setCursor(cursor);
    }
  }


  /**
   * Ignored while no package is set, for example after a load with an unrecognised package name.
   */
  public void setDisplayLabel(boolean displayLabelState){
    if (mcuPackage != null) {
      mcuPackage.setDisplayLabel(displayLabelState);
    }
  }

  public void setPrefKey(String viewName){
    this.mainKey = viewName;
  }

  /*mouse listener to have a pinout view works*/


  public class PinOutMouseListener implements MouseListener ,MouseMotionListener{
    private boolean dragOn;
    private String pinBeingMoved;
    /**
     * Whether the pin under the ctrl-press had a signal; only then does dragging off the
     * alternates show the block being moved.
     */
    boolean isMapped;
    private boolean alternateShown = false;
    /**
     * Set when a ctrl-press found no alternates, so the following release does not also open the
     * signal list.
     */
    private boolean ctrlClicked = false;
    private int dragFromX;
    private int dragFromY;
    private int nbAlternate = 0;
    private int alternateBlock = 0;
    /**
     * Counts drag events between alternate-block switches. It starts at 4 so the first event over
     * an alternate pin shows a block at once.
     */
    private int tickCount = 4;


    public PinOutMouseListener(){

    }
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * A left press with ctrl on a pin, while no alternates are shown, records the pin and asks the
     * package to show its alternates. That call reports whether any exist.
     */
    public void mousePressed(MouseEvent e) {
      dragFromX = e.getX();
      dragFromY = e.getY();
      int x1 = noXZoom(dragFromX);
      int y1 = noXZoom(dragFromY);
      if (e.getButton() == MouseEvent.BUTTON1 && e.isControlDown() && !alternateShown && mcuPackage.onPinLocation(x1, y1)) {
        pinBeingMoved = mcuPackage.getPinName(x1, y1);
        isMapped = mcuPackage.isPinMapped(pinBeingMoved);
        popup.hidePopup();
        hideInputControls();
        alternateShown = mcuPackage.showAlternatePins(pinBeingMoved);
        setCursor(moveCursor);
        if (!alternateShown) {
          ctrlClicked = true;
        }
        repaint();
      }


    }

    /**
     * Stores the release point and clears any pin search, whatever the button. A left release ends
     * the alternate gesture, ends a pan, or in wizard mode opens the signal list for an unreserved
     * pin. A right release opens the context menu for a mapped pin only.
     */
    public void mouseReleased(MouseEvent e) {


      // Get up
      int x = e.getX();
      int y = e.getY();
      int x1 = noXZoom(x);
      int y1 = noXZoom(y);
      xMouseRelease = x;
      yMouseRelease = y;

      // Stop the pin search highlighting
      stopPinsSearch();
      if (e.getButton() == MouseEvent.BUTTON1) {
        if (alternateShown) {
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          // The block moves only when the release lands on an alternate location; in every case
          // all alternate overlays are then cleared.
          if (mcuPackage.onAlternatePinLocation(x1, y1))
            mcuPackage.moveToCurrentAlternateBlock(pinBeingMoved);
          mcuPackage.hideAlternatePins();
          mcuPackage.hideAlternateBlock();
          mcuPackage.hideBlockBeingMoved();
          dragOn = false;
          alternateShown = false;
          repaint();
        }else{
          // Check if a drag & drop was in place
          if (dragOn) {
            dragOn = false;
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
          if (bWizzardMode) {
            // get pin click for the popup
            if(ctrlClicked){
              ctrlClicked = false;
            }else{
              if (mcuPackage.onPinLocation(x1, y1)) {

                // The signal list reads this field to fill its rows, so it must be set before
                // setPinName.
                strPinName = mcuPackage.getPinName(x1, y1);

                hideInputControls();

                if (mcuPackage.isReservedPin(strPinName)) {
                  hideInputControls();
                  repaint();
                  return;
                } else {
                  changePinSignalWnd.setPinName(strPinName);
                  changePinSignalWnd.setVisible(true);
                  popup.hidePopup();
                }
              } else{
                hideInputControls();
              }

              repaint();
            }
          } else {
            ctrlClicked = false;
          }
        }
      }else if(e.getButton() == MouseEvent.BUTTON3){
        hideInputControls();
        popup.hidePopup();
        // Recorded before the pin check; the menu is shown only when the point is on a mapped pin.
        popupmenuPinName = mcuPackage.getPinName(x1, y1);
        if(mcuPackage.onPinLocation(x1, y1) && mcuPackage.isPinMapped(popupmenuPinName)){
          // The menu text and icon follow the pin's current lock state, which the menu action then
          // flips.
          if(mcuPackage.isPinLocked(popupmenuPinName)){
            pinningMenu.setText("Signal Unpinning");
            pinningMenu.setIcon(null);
          }
          else {
            pinningMenu.setText("Signal Pinning");
            pinningMenu.setIcon(IconsList.BlackPin.getIcon(15, 15));
          }
          popupMenu.show(PinOutPanel.this, x, y);
        }
      }
    }


    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


    /**
     * Without ctrl, the drag moves the view by the mouse's offset from the press point, as long as
     * the core area stays reachable. With ctrl, it gives cursor feedback or cycles the alternate
     * blocks.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
      // there is a configuration?
      if (strPackName.compareTo(noConfig) == 0){
        return;
      }

      int DragOnX = e.getX();
      int DragOnY = e.getY();

      if (!alternateShown && !e.isControlDown()) {
        JViewport viewport = getParentViewport();

        if (viewport != null) {
          Point org = viewport.getViewPosition();

          if (!dragOn) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            dragOn = true;
          }

          int moveX = dragFromX - DragOnX;
          int moveY = dragFromY - DragOnY;

          // Move the display instead of the view
          org.x = org.x + moveX;
          org.y = org.y + moveY;

          // adjust position for MCU core centering
          Dimension dimCore = getMcuCoreSize();
          Dimension dimPretty = getPrettySize();

          // Margins between the pretty area and the core. Example: pref 10000, pretty 1000 and
          // core 600 give an upper-left of 4500, a lower-right of 5500 and a deltaX of 200, so a
          // view x past 5300 is refused.
          int deltaX = (dimPretty.width - dimCore.width) / 2;
          int deltaY = (dimPretty.height - dimCore.height) / 2;

          Point ptUpperLeft = new Point(
              (getPreferredSize().width - getPrettySize().width) / 2,
              (getPreferredSize().height - getPrettySize().height) / 2);
          Point ptLowerRight = new Point(ptUpperLeft.x	+ getPrettySize().width,
              ptUpperLeft.y	+ getPrettySize().height);

          // interdiction de dépasser a droite
          if (org.x > ptLowerRight.x - deltaX) {
            return;
          }

          // interdiction de dépasser a gauche
          if (ptUpperLeft.x > org.x + viewport.getExtentSize().width - deltaX) {
            return;
          }

          // interdiction de dépasser en bas
          if (ptLowerRight.y < org.y + deltaY) {
            return;
          }

          // interdiction de dépasser en haut
          if (ptUpperLeft.y > org.y + viewport.getExtentSize().height - deltaY) {
            return;
          }

          viewport.setViewPosition(org);
          viewport.repaint();
        }
      } else {
        int x1 = noXZoom(DragOnX);
        int y1 = noXZoom(DragOnY);

        // Ctrl is held but no alternates are shown, so only the cursor reflects whether the mouse
        // is over a pin.
        if (!alternateShown) {


          if (mcuPackage.onPinLocation(x1, y1)) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
          } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
          return;
        }

        String pinName;

        if (mcuPackage.onAlternatePinLocation(x1, y1)) {
          setCursor(copyCursor);
          pinName = mcuPackage.getPinName(x1, y1);

          // Recomputed on every drag event over an alternate pin, from the moved pin to the pin
          // under the mouse.
          nbAlternate = mcuPackage.computeAlternateBlocks(pinBeingMoved, pinName);

          if (nbAlternate > 0) {
            tickCount++;
            // Rotates through the blocks every fifth drag event. With 3 blocks, blocks 0, 1 and 2
            // appear on events 1, 6 and 11, and then it wraps to 0.
            if (tickCount > 4) {
              tickCount = 0;

              mcuPackage.showAlternateBlock(alternateBlock);
              alternateBlock++;

              if (alternateBlock == nbAlternate) {
                alternateBlock = 0;
              }
            }

            repaint();
          }
        } else {
          // Leaving the alternates resets the rotation, so re-entering shows block 0 immediately.
          nbAlternate = 0;
          alternateBlock = 0;
          tickCount = 4;

          if (!dragOn && isMapped) {
            dragOn = true;
            mcuPackage.showBlockBeingMoved(pinBeingMoved);
          }
          setCursor(moveCursor);
          mcuPackage.hideAlternateBlock();
          repaint();
        }
      }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      if (mcuPackage == null) {
        return;
      }

      String strPopupText;

      int x = e.getX();
      int y = e.getY();

      int x1 = noXZoom(x);
      int y1 = noXZoom(y);


      // Hovering a pin
      if (mcuPackage.onPinLocation(x1, y1)) {
        setCursor(new Cursor(Cursor.HAND_CURSOR));

        // Draw Popup

        if (!changePinSignalWnd.isVisible() && !popupMenu.isVisible() &&!enterLabel.isVisible()) {
          strPopupText = mcuPackage.getPinTooltipStatus(x1, y1);

          JViewport viewport = getParentViewport();
          // Turns the extent into the bottom-right corner of the visible area in component pixels:
          // an 800x600 extent at view (5000, 4000) gives (5800, 4600).
          Dimension screenDim = viewport.getExtentSize();
          screenDim.width += viewport.getViewPosition().x;
          screenDim.height += viewport.getViewPosition().y;
          popup.showPopup(strPopupText, x, y, screenDim);

        }
      } else {

        // Not hovering a pin
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Hide Popup
        popup.hidePopup();
      }

      if(!changePinSignalWnd.isVisible()){
        repaint();
      }
    }

    /**
     * Converts a component pixel to an unscaled package coordinate: 550 at zoom 1.1 gives 500.
     */
    private int noXZoom(int x) {
      return (int)Math.round(x/drawZoom);
    }
  }


  @Override
  public void stopPinsSearch() {
    if(mcuPackage!=null){
      mcuPackage.hideSearchPins();
    }
    blinking = false;
    if(blinkTimer != null){
      blinkTimer.stop();
    }
    repaint();
  }

  @Override
  public void startPinsSearch(List<String> pins) {
    popup.hidePopup();
    stopPinsSearch();
    mcuPackage.showSearchPins(pins);
    blinking = true;
    repaint();
  }

  /**
   * Checks a signal against strPinName, the pin the signal list was last opened for.
   */
  private boolean okToUseSignal(String signame) {
    Mcu mcu = Mcu.getMcu();
    Pin pin = mcu.getPin(strPinName);
    return pin.okToUsePin(mcu.getSignal(signame));
  }

  /**
   * Maps each row of the signal list to whether that signal is mapped on the current pin.
   * setPinName rebuilds it, and a click in the list flips the entry for that row.
   */
  private HashMap<String, Boolean> listSelected = new HashMap<>();

  /**
   * Row 0 is the reset entry and is never shown as red. Any other signal that the pin refuses is
   * red. Allowed signals are highlighted when selected or already mapped, so mapped signals stay
   * highlighted without a selection.
   */
  private class ColoredCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
      Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if( (index!=0) && (!okToUseSignal((String)value))){
        // this signal can not be mapped on this pin
        c.setBackground(Color.RED);
      }else{
        //an allow signal
        if (isSelected || listSelected.get(value)) {
          c.setBackground(listValues.getSelectionBackground());
        }
        else {
          c.setBackground(listValues.getBackground());
        }
      }
      return c;
    }
  }

  /**
   * Refuses a selection that starts on a refused signal. A negative index, which clears the
   * selection, is passed through.
   */
  private class DisabledItemSelectionModel extends DefaultListSelectionModel {

    @Override
    public void setSelectionInterval(int index0, int index1) {
      if (index0 >= 0) {
        String signame = listValues.getModel().getElementAt(index0);
        if (okToUseSignal(signame)) {
          super.setSelectionInterval(index0, index1);
        }
      } else {
        super.setSelectionInterval(index0, index1);
      }
    }
  }

  /**
   * Label editor. Enter writes the label and hides the editor. Escape hides it without writing.
   * Losing focus writes the text only when it differs from the pin's current label, and only when
   * Escape was not the last key pressed.
   */
  public class InputLabel extends JPanel {

    private String pinName;
    private JLabel displayLabel;
    private JTextField inputLabel;
    private boolean hitEsc= false;

    public InputLabel() {
      this.setBorder(BorderFactory.createLineBorder(new Color(3, 30, 105, 64),2));
      displayLabel= new JLabel();
      inputLabel = new JTextField();
      inputLabel.setPreferredSize(new Dimension(100,inputLabel.getPreferredSize().height));
      inputLabel.addKeyListener(new KeyListener() {

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
          // Cleared on every key press, so only an Escape that was the very last key blocks the
          // write on focus loss.
          hitEsc = false;
          if(e.getKeyCode() == KeyEvent.VK_ENTER){
            Mcu.getMcu().getPin(pinName).setPinLabel(inputLabel.getText());
            InputLabel.this.setVisible(false);
          }
          if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
            hitEsc=true;
            InputLabel.this.setVisible(false);
          }
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

      });
      inputLabel.addFocusListener(new FocusListener() {

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
          if (!hitEsc) {
            if (!Mcu.getMcu().getPin(pinName).getPinLabel().equals(inputLabel.getText())) {
              Mcu.getMcu().getPin(pinName).setPinLabel(inputLabel.getText());
            }
          }
        }

      });

      this.add(displayLabel);
      this.add(inputLabel);
    }

    /**
     * The heading lists the mapped signal names and then the pin, for example "USART1_TX (PA9)".
     * The current label is pre-filled and fully selected so typing replaces it.
     */
    void setPin(String pin){
      pinName= pin;
      String signals= "";
      for(Signal signal: Mcu.getMcu().getPin(pinName).getMappedSignals()){
        signals+=signal.getName()+" ";
      }
      displayLabel.setText(signals+"("+pinName+")");
      inputLabel.setText(Mcu.getMcu().getPin(pinName).getPinLabel());
      inputLabel.setCaretPosition(inputLabel.getText().length());
      inputLabel.setSelectionStart(0);
      inputLabel.setSelectionEnd(inputLabel.getText().length());
      inputLabel.requestFocus();
    }

  }


  /**
   * Pop-up with the pin name above a list of that pin's signals. The list's tooltip shows the
   * pin's diagnostic for a refused signal.
   */
  public class SignalsList extends JPanel {
    private JLabel labelPinName;

    public SignalsList() {

      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
      this.setBorder(BorderFactory.createLineBorder(new Color(3, 30, 105, 64),2));

      labelPinName = new JLabel();

      listValues = new JList<String>(){
        @Override
        public String getToolTipText(MouseEvent evt) {
          // Returning null for an allowed signal means Swing shows no tooltip for that row.
          String signame = this.getModel().getElementAt(this.locationToIndex(evt.getPoint()));

          Mcu mcu = Mcu.getMcu();
          Pin pin = mcu.getPin(strPinName);

          if (!pin.okToUsePin(mcu.getSignal(signame))) {
            return pin.getDiagnostic();
          }
          else {
            return null;
          }
        }};
      labelPinName.setOpaque(true);
      listValues.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      listValues.setCellRenderer(new ColoredCellRenderer());
      listValues.setSelectionModel(new DisabledItemSelectionModel());

      add(labelPinName);
      add(listValues);

      // Clicking the reset entry clears the pin. Clicking a mapped signal unmaps it, which clears
      // the whole pin when it was the only one. Clicking any other signal maps it. The list hides
      // after every release, including one outside the panel.
      listValues.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {

          Point point = e.getPoint();

          if (SignalsList.this.contains(point)) {
            int idx = listValues.locationToIndex(point);
            if(idx >=0 ){
              String strNewSelection = listValues.getModel().getElementAt(idx);

              if (strNewSelection != null) {
                if (strNewSelection.equals(PinOutPanel.getPinResetState())) {
                  mcuPackage.resetSignalOnPin(strPinName);
                }
                else if (listSelected.get(strNewSelection)) {
                  Pin pin = Mcu.getMcu().getPin(strPinName);
                  if (pin.getMappedSignals().size() == 1) {
                    mcuPackage.resetSignalOnPin(strPinName);
                  }
                  else {
                    mcuPackage.resetSignalOnPin(strPinName, strNewSelection);
                  }
                  listSelected.put(strNewSelection, false);
                }
                else {
                  // Map New function on MCU
                  mcuPackage.setSignalOnPin(strPinName, strNewSelection);
                  listSelected.put(strNewSelection, true);
                }
              }
            }

            hideInputControls();
          } else {
            // Released outside the list panel
            hideInputControls();
          }
        }
      });

      listValues.addMouseMotionListener(new MouseMotionListener() {
        @Override
        public void mouseDragged(MouseEvent e) {
        }

        // Shows the no-drop system cursor over refused signals. If that cursor cannot be loaded,
        // the default cursor is used.
        @Override
        public void mouseMoved(MouseEvent e) {

          int x = e.getX();
          int y = e.getY();

          for(int i=0;i< listValues.getModel().getSize();i++){
            Rectangle cellBounds = listValues.getCellBounds(i, i);
            if (cellBounds != null && cellBounds.contains(x, y)) {
              String signame = listValues.getModel().getElementAt(i);
              if (okToUseSignal(signame)) {
                listValues.setCursor(Cursor.getDefaultCursor());
              } else {
                try{
                  listValues.setCursor(Cursor.getSystemCustomCursor("LinkNoDrop.32x32"));
                }
                catch(Exception ex){
                  listValues.setCursor(Cursor.getDefaultCursor());
                }
              }
              break;
            }
          }
        }
      });
    }

    /**
     * The argument only sets the heading; the rows come from the strPinName field. The reset entry
     * is always row 0, and every row starts unmapped in listSelected before the pin's mapped
     * signals are marked.
     */
    public void setPinName(String strName) {
      labelPinName.setText(strName);

      // Erase old signals list
      Vector<String> dataList = new Vector<String>(mcuPackage.getSignalsOnPin(strPinName));
      // Add PinReset_State as first
      dataList.add(0, strPinDisable);
      listSelected.clear();
      for (String str : dataList) {
        listSelected.put(str, false);
      }

      // Update label
      labelPinName.setHorizontalTextPosition(SwingConstants.LEFT);

      // Set new signals list
      for (String strPinValue : mcuPackage.getSignalMappedOnPin(strPinName)) {
        listSelected.put(strPinValue, true);
      }
      listValues.setListData(dataList);

      // Style decoration
      if (mcuPackage.isPinMapped(strPinName)) {
        // The background shows the mapping state: a single mapped signal, several in use, or none.
        if (mcuPackage.isSingleMappedPin(strPinName)) {
          labelPinName.setBackground(parentPanel.getColorsManager()
              .getColor("PinSingleMappedColor"));
          setBackground(parentPanel.getColorsManager().getColor("PinSingleMappedColor"));
        } else {
          labelPinName.setBackground(parentPanel.getColorsManager()
              .getColor("PopupInUseColor"));
          setBackground(parentPanel.getColorsManager().getColor("PopupInUseColor"));
        }
      } else {
        labelPinName.setBackground(parentPanel.getColorsManager()
            .getColor("PopupNotInUseColor"));
        setBackground(parentPanel.getColorsManager().getColor("PopupNotInUseColor"));
      }
    }


    /**
     * The list is 4 px narrower than the panel, which fits the 2 px border on each side. The label
     * is then centred horizontally: a 200 px panel and a 120 px label put it at x 40.
     */
    private void adjustSize() {
      listValues.setSize(getWidth()-4, listValues.getHeight());

      Dimension dimPanel = getSize();
      Dimension dimPinName = labelPinName.getSize();
      int extraSise = dimPanel.width - dimPinName.width;
      Point pt = labelPinName.getLocation();
      labelPinName.setLocation(extraSise/2,pt.y);
    }
  }
  /***********************************************************************************************
   * Attributes
   ***********************************************************************************************/

  // zoom in action
  private ActionListener clZoomInListener = new ActionListener() {
    public void actionPerformed(ActionEvent clActionEvent) {
      zoomIn();
    }
  };

  // zoom out action
  private ActionListener clZoomOutListener = new ActionListener() {
    public void actionPerformed(ActionEvent clActionEvent) {
      zoomOut();

    }
  };

  // best fit action
  private ActionListener clNoZoomListener = new ActionListener() {
    public void actionPerformed(ActionEvent clActionEvent) {
      fitInWindow();
    }
  };

}
