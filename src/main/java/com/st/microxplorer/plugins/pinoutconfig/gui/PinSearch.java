package com.st.microxplorer.plugins.pinoutconfig.gui;

import java.util.List;

/**
 * What the find panel drives: the pins found blink until the search stops.
 */
public interface PinSearch {
    void startPinsSearch(List<String> pins);

    void stopPinsSearch();
}
