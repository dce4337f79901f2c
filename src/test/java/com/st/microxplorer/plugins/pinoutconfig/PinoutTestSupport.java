/*
 * Drives the Pinout plug-in through its Swing user interface for the tests. The host window is
 * started once per JVM, and a PinoutConfigView is registered with it. Before each test,
 * keep-user-placement is turned off and the sample MCU is reloaded. All Swing access goes through
 * get and edt, which run a task on the event dispatch thread, wait for it, and rethrow any failure
 * as IllegalStateException. later and clickMenu post an action without waiting, so a modal dialog
 * can open while the test thread finds it with dialog() and answers it. Mouse gestures are
 * synthesized MouseEvents sent straight to the pin panel or the tree, at positions taken from a
 * fresh paint; pixel helpers paint the panel into off-screen images.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import com.st.microxplorer.maingui.MainWindow;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

import com.st.microxplorer.peripheralpanel.PeripheralTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the host stand-in once, registers the Pinout view as the program does and loads the
 * sample MCU before each test; helpers drive the Swing thread, menus, dialogs and the mouse.
 */
abstract class PinoutTestSupport {

    /**
     * The path is relative to the working directory, so the tests must run from the folder that
     * holds stubs.
     */
    static final File SAMPLE = new File("stubs/mcu/sample32.mcu");
    /**
     * These three are set once by startHost and then shared by every subclass and test for the
     * rest of the JVM.
     */
    static PinoutConfigView view;
    static MainWindow window;
    static PinOutPanel pinOut;

    /**
     * JUnit runs this again for each test class, but the null check makes later runs do nothing.
     * synchronized keeps two classes started in parallel from building two hosts.
     */
    @BeforeAll
    static synchronized void startHost() {
        if (view == null) {
            // With no arguments, no MCU file is handed to the window, so registering the view
            // loads nothing; the sample comes from loadSample instead.
            STM32CubeMX.main(new String[0]);
            view = new PinoutConfigView();
            PluginManage.addDebugPluginView(view);
            window = STM32CubeMX.getMainWindow();
            pinOut = PinOutPanel.getPinOutPanel();
        }
    }

    @BeforeEach
    void loadSample() {
        // This runs before the load, so the setting is already in force when the sample is read.
        edt(() -> Mcu.getMcu().enableKeepUserPlacement(false));
        load(SAMPLE);
    }

    static void load(File mcuFile) {
        edt(() -> Mcu.getMcu().load(mcuFile));
        // The empty task is queued behind whatever the load posted with invokeLater, so waiting
        // for it lets those events run first. Called from the dispatch thread, it would run at
        // once and flush nothing.
        edt(() -> { });
    }

    static Pin pin(String name) {
        return Mcu.getMcu().getPin(name);
    }

    /**
     * The Runnable is wrapped as a Callable returning null, so it shares get's wait-and-rethrow
     * path.
     */
    static void edt(Runnable task) {
        get(() -> {
            task.run();
            return null;
        });
    }

    static <T> T get(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        try {
            // On the dispatch thread the task runs inline, because invokeAndWait may not be called
            // from that thread.
            if (SwingUtilities.isEventDispatchThread())
                future.run();
            else
                SwingUtilities.invokeAndWait(future);
            // FutureTask catches any Throwable from the task, including an AssertionError. get
            // then throws it wrapped in ExecutionException, which reaches the test as
            // IllegalStateException.
            return future.get();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Runs an action that opens a modal dialog */
    static void later(Runnable task) {
        // This does not wait. Showing a modal dialog blocks the dispatched action until the dialog
        // closes, so invokeAndWait would hang the test thread.
        SwingUtilities.invokeLater(task);
    }

    static JMenuItem menuItem(String text) {
        return get(() -> findItem(window.getJMenuBar(), text));
    }

    /**
     * The search is depth-first through menus and submenus, and the first item whose text equals
     * the given text exactly wins. It returns null when none matches. In clickMenu, a null item
     * makes item::doClick throw NullPointerException at once.
     */
    private static JMenuItem findItem(MenuElement element, String text) {
        if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText()))
            return (JMenuItem) element;
        for (MenuElement sub : element.getSubElements()) {
            JMenuItem found = findItem(sub, text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Clicks a menu item; a modal dialog it opens is left to the test */
    static void clickMenu(String text) {
        JMenuItem item = menuItem(text);
        later(item::doClick);
    }

    /** The modal dialog shown now */
    static JDialog dialog() {
        // Polls up to 100 times, 50 ms apart, about five seconds in all, checking on the dispatch
        // thread each time. It returns the first showing JDialog in Window.getWindows order.
        for (int i = 0; i < 100; i++) {
            JDialog found = get(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing())
                        return (JDialog) w;
                }
                return null;
            });
            if (found != null)
                return found;
            sleep(50);
        }
        throw new AssertionError("no dialog shown");
    }

    /** Clicks the button of the dialog shown now, then waits for the action to end */
    static void answer(String buttonText) {
        JDialog shown = dialog();
        // Button texts are trimmed before comparing. If no button matches, find returns null and
        // doClick throws inside the task; get rethrows that as IllegalStateException.
        edt(() -> find(shown, AbstractButton.class, b -> buttonText.equals(b.getText().trim())).doClick());
        // Waits for events that the button's action posted.
        edt(() -> { });
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so callers can still see it; the sleep simply ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A single abstract method, so lambdas can be passed for it.
     */
    interface Match<T> {
        boolean test(T t);
    }

    /**
     * Depth-first and pre-order: a component is tested before its children, and the root itself is
     * never tested. Every Swing component is a Container, so the whole subtree is covered. Returns
     * null when nothing matches.
     */
    static <T extends Component> T find(Container root, Class<T> type, Match<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, match);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /** Where a pin is drawn, in panel coordinates */
    static Point at(String pinName) {
        // The panel is painted into a throwaway image before the centre is read, so the position
        // comes from a paint of the current state.
        return get(() -> {
            BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
            pinOut.paint(img.getGraphics());
            return pinOut.getPackage().getPinCenter(pinName);
        });
    }

    static void mouse(int id, Point p, int button, int modifiers) {
        // Click count 1, not a popup trigger, timestamp now. dispatchEvent delivers it
        // synchronously to the panel's listeners, without any real mouse.
        edt(() -> pinOut.dispatchEvent(new MouseEvent(pinOut, id, System.currentTimeMillis(), modifiers,
                p.x, p.y, 1, false, button)));
    }

    /** Share of the pixels around where a pin is drawn that match the test */
    static double share(String pinName, Match<Color> match) {
        // Computed off the dispatch thread through at, which does its own paint first.
        Point p = at(pinName);
        return get(() -> {
            BufferedImage img = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            // Moves the pin centre to pixel (4,4), the middle of the 9x9 image. For a centre at
            // (120,80), the translation is (-116,-76), so panel pixels 116..124 by 76..84 are
            // drawn.
            g.translate(4 - p.x, 4 - p.y);
            pinOut.paint(g);
            int count = 0;
            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 9; y++) {
                    if (match.test(new Color(img.getRGB(x, y))))
                        count++;
                }
            }
            // There are 81 = 9x9 pixels; for example, 27 matches give 0.333.
            return count / 81.0;
        });
    }

    static boolean dark(Color c) {
        // The sum of the three channels runs from 0 to 765. Black (0) counts as dark; DARK_GRAY
        // (64,64,64) sums to 192 and does not.
        return c.getRed() + c.getGreen() + c.getBlue() < 150;
    }

    /** The visible part of the pinout as drawn */
    static BufferedImage snapshot() {
        return get(() -> {
            Rectangle r = pinOut.getVisibleRect();
            // If the panel has no visible area, the width or height is 0 and the BufferedImage
            // constructor throws IllegalArgumentException.
            BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            // Shifts the origin so the visible rectangle's top-left corner lands on pixel (0,0).
            g.translate(-r.x, -r.y);
            pinOut.paint(g);
            return img;
        });
    }

    /**
     * Only a's area is compared. If b is smaller, getRGB throws; if b is larger, its extra pixels
     * are ignored.
     */
    static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y))
                    return false;
            }
        }
        return true;
    }

    /** Clicks a mode of the peripheral tree */
    static void switchMode(String modeName) {
        PeripheralTree tree = find(window, PeripheralTree.class);
        Rectangle row = get(() -> {
            // Expanding first gives every leaf a row. Only leaves whose user object prints as
            // modeName match, and the first one wins. If none matches, row is null and the next
            // task fails with NullPointerException, rethrown as IllegalStateException.
            tree.expandAll();
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node.isLeaf() && node.getUserObject().toString().equals(modeName))
                    return tree.getPathBounds(path);
            }
            return null;
        });
        // Only a release is dispatched, at the centre of the row, with timestamp and modifiers 0;
        // no press or click is sent.
        edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0,
                (int) row.getCenterX(), (int) row.getCenterY(), 1, false, MouseEvent.BUTTON1)));
    }

    /** Ctrl+press on a pin, drag onto another, release */
    static void ctrlDrag(String from, String to) {
        // Press with Ctrl and button 1 held, then a drag reported with NOBUTTON as AWT does for
        // drags, then a release with button 1 no longer held. Each at call repaints before reading
        // the position.
        int ctrl = MouseEvent.CTRL_DOWN_MASK;
        mouse(MouseEvent.MOUSE_PRESSED, at(from), MouseEvent.BUTTON1, ctrl | MouseEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, at(to), MouseEvent.NOBUTTON, ctrl | MouseEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, at(to), MouseEvent.BUTTON1, ctrl);
    }

    /** Opens the signal list of a pin and chooses an entry */
    static void chooseSignal(String pinName, String entry) {
        click(pinName);
        // The first JList found anywhere under the pin panel. Its parent is the popup, whose first
        // child must be a JLabel naming the pin.
        JList<?> list = signalList();
        edt(() -> {
            Container shown = list.getParent();
            // This AssertionError reaches the test wrapped in IllegalStateException by get.
            if (!shown.isVisible() || !pinName.equals(((JLabel) shown.getComponent(0)).getText()))
                throw new AssertionError("no signal list for " + pinName);
            // Sizing and validating the popup lays out the list, so getCellBounds gives real
            // positions.
            shown.setSize(shown.getPreferredSize());
            shown.validate();
            // The loop does not stop at a match, so the last equal entry is used. With no match,
            // index stays -1, getCellBounds returns null, and the next line throws.
            int index = -1;
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).equals(entry))
                    index = i;
            }
            Rectangle cell = list.getCellBounds(index, index);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0,
                    (int) cell.getCenterX(), (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1));
        });
    }

    static JList<?> signalList() {
        return find(pinOut, JList.class);
    }

    /** Answers the file chooser shown now with a file */
    static void chooseFile(File file) {
        // dialog() waits for the chooser's dialog to show.
        JFileChooser chooser = find(dialog(), JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the dialog, so the showOpenDialog or showSaveDialog call
            // that is waiting returns APPROVE_OPTION and its action goes on.
            chooser.approveSelection();
        });
    }

    /** Left click on a pin */
    static void click(String pinName) {
        Point p = at(pinName);
        // A press then a release at the same point; no MOUSE_CLICKED event is sent.
        mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1, 0);
    }
}
