/*
 * Stand-in for the host application (not part of the plug-in): the host window, with its File
 * menu (Load MCU..., Close, Generate Report..., Exit), a tool bar area and the registered plug-in
 * view in the centre.
 */
package com.st.microxplorer.maingui;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.util.GuiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainWindow extends JFrame implements IPluginMainPanel, IPluginMenuBar, IPluginToolBar {

    private final JMenuBar menuBar = new JMenuBar();
    private final JPanel toolBars = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final IPluginColorsManager colors = new ColorsManager();
    private final List<PluginView> views = new ArrayList<>();
    /** MCU file given to the host main, loaded once a plug-in is registered */
    private File startFile;

    MainWindow(File mcuFile) {
        super("Pinout plug-in host (stand-in)");
        startFile = mcuFile;
        setIconImage(GuiUtils.getMicroXplorerIcon());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());
        add(toolBars, BorderLayout.NORTH);

        JMenu file = new JMenu("File");
        addItem(file, "Load MCU...", () -> {
            JFileChooser chooser = new JFileChooser(new File("stubs/mcu"));
            chooser.setFileFilter(new FileNameExtensionFilter("MCU description (*.mcu)", "mcu"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                Mcu.getMcu().load(chooser.getSelectedFile());
        });
        addItem(file, "Close", () -> Mcu.getMcu().close());
        addItem(file, "Generate Report...", () -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Report name (NAME.pdf and NAME.txt are written)");
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                generateReports(chooser.getSelectedFile().getPath());
        });
        addItem(file, "Exit", () -> System.exit(0));
        menuBar.add(file);
        setJMenuBar(menuBar);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                for (PluginView view : views)
                    view.resize();
            }
        });
        setSize(1200, 800);
    }

    private void addItem(JMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    /** Runs the task on the Swing thread and waits for it */
    public static void onSwingThread(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException | InvocationTargetException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Adds the view's menu, tool bar and UI, activates it, shows the window, loads the MCU file */
    public void addPluginView(PluginView view) {
        views.add(view);
        view.addToMenuBar(this);
        view.addToToolBar(this);
        add(view.getUI(), BorderLayout.CENTER);
        view.activatePlugin();
        setVisible(true);
        if (startFile != null) {
            File mcuFile = startFile;
            startFile = null;
            Mcu.getMcu().load(mcuFile);
        }
    }

    /** NAME.pdf with the views' chapters, NAME.txt with their text reports */
    private void generateReports(String name) {
        Document document = new Document(PageSize.A4);
        try (FileOutputStream pdf = new FileOutputStream(name + ".pdf");
                PrintWriter txt = new PrintWriter(name + ".txt", StandardCharsets.UTF_8)) {
            PdfWriter.getInstance(document, pdf);
            document.open();
            for (PluginView view : views) {
                view.generatePdfReport(document, 0);
                view.generateTextReport(txt);
            }
            document.close();
        } catch (IOException | DocumentException ex) {
            GuiUtils.showOptionDialog(this, "Cannot write the report: " + ex.getMessage(), "Error",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
        }
    }

    @Override
    public JFrame getFrame() {
        return this;
    }

    @Override
    public IPluginColorsManager getColorsManager() {
        return colors;
    }

    @Override
    public void addCustomMenu(JMenu menu, int position) {
        menuBar.add(menu, Math.min(position, menuBar.getMenuCount()));
        menuBar.revalidate();
    }

    @Override
    public void addCustomToolBar(JToolBar toolBar, int position) {
        toolBars.add(toolBar, Math.min(position, toolBars.getComponentCount()));
        toolBars.revalidate();
    }
}
