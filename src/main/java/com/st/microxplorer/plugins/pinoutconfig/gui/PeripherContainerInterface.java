/*
 * Operations a peripheral view exposes: expand, collapse, clear, refresh modes, rebuild.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

public interface PeripherContainerInterface {
     void collapseAll();
     
     void expandAll();
     
     void clearPeriph();
     
     void updatePeriphModes();
    
     void updatePeriphList();
}
