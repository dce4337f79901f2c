/*
 * Stand-in for the host application (not part of the plug-in): base of the views that plug into the host
 * window.
 */
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;

import java.awt.Component;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JTabbedPane;

public abstract class PluginView {

    /** The host window, set when the view is registered */
    protected IPluginMainPanel parentPanel;

    public abstract String getName();

    public abstract Component getUI();

    public abstract void addToToolBar(IPluginToolBar toolBar);

    public abstract void addToMenuBar(IPluginMenuBar menuBar);

    public abstract boolean isVisible();

    public abstract void resize();

    public abstract Object getSpecificTask(int typeTask, Object param);

    public abstract int generatePdfReport(Document document, int chapterNb);

    public abstract boolean generateTextReport(PrintWriter out);

    public abstract void addToOutputTab(JTabbedPane outputTab);

    public abstract List<String> generateCode(String pathFile);

    public abstract void skipToError(String error);

    public abstract void activatePlugin();

    public abstract void deactivatePlugin();
}
