/*
 * Stand-in for the host application (not part of the plug-in): marker of the views that follow the
 * Mcu's property change events.
 */
package com.st.microxplorer.mcu;

public interface McuChangeEvents {
}
