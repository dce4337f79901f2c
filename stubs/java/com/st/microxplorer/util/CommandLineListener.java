/*
 * Stand-in for the host application (not part of the plug-in): the action of a typed command.
 */
package com.st.microxplorer.util;

public interface CommandLineListener {
    boolean onCommandEntered(String[] args);
}
