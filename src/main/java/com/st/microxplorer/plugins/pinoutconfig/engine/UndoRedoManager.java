/*
 * Keeps a linear history of configuration snapshots taken from the shared Mcu, with currentConfig
 * indexing the one now in effect. add records a new snapshot after dropping any redo branch and
 * any excess beyond the limit. undo and redo move the index and restore that snapshot into the
 * Mcu. startSession sets index 0 to a base snapshot, which undo never goes below.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.List;

public class UndoRedoManager {


    private List<Object> listOfConfig=null;

    /**
     * -1 means the history is empty; otherwise it is an index into listOfConfig.
     */
    private int currentConfig=-1;
    /**
     * The default of -2 means no limit. With a limit n, the history holds n+1 snapshots, that is
     * n undo steps.
     */
    private int maxConfig=-2;
    /**
     * While false, add records nothing, so changes made then get no undo step of their own.
     */
    private boolean recording=true;

    public UndoRedoManager() {
        listOfConfig = new ArrayList<>();
    }

    public void clear() {
        listOfConfig.clear();
        currentConfig=-1;
    }

    public void setUndoLimit(int max) {
        maxConfig = max;
    }

    /**
     * Clears the history and stores the current configuration as the only snapshot, which add
     * places at index 0.
     */
    public void startSession() {
        listOfConfig.clear();
        add();
    }

    public void undo() {
        if (isUndoAvailable()) {
            currentConfig--;
            Mcu.getMcu().restoreConfiguration(listOfConfig.get(currentConfig));
        }
    }

    public void redo() {
        if (isRedoAvailable()) {
            currentConfig++;
            Mcu.getMcu().restoreConfiguration(listOfConfig.get(currentConfig));
        }
    }

    /**
     * Passes the current snapshot to the Mcu's updateConfiguration; does nothing on an empty
     * history.
     */
    public void update() {
        if(currentConfig>=0) {
            Mcu.getMcu().updateConfiguration(listOfConfig.get(currentConfig));
        }
    }

    public void add () {
        if(!recording)
            return;
        // After undoing from index 4 to 2 in a list of 5, indices 4 and 3 are removed, and the new
        // snapshot becomes index 3.
        if(currentConfig < listOfConfig.size()-1)
        {
            // need to remove all config after the current one
            for(int i = listOfConfig.size()-1; i > currentConfig;i--) {

                listOfConfig.remove(i);
            }

        }
        // When full, the oldest snapshots are dropped to make room.
        while(maxConfig >= 0 && listOfConfig.size() >= maxConfig + 1) {

            listOfConfig.remove(0);
        }
        listOfConfig.add(Mcu.getMcu().storeConfiguration());
        // With a limit of 2 and three snapshots held, one is dropped from the front before the
        // append, so the index ends at 2 again.
        currentConfig = listOfConfig.size()-1;
    }

    public boolean isRedoAvailable()
    {
        return listOfConfig.size()>0&&( currentConfig < listOfConfig.size()-1);
    }

    public boolean isUndoAvailable()
    {
        // Index 0 is the session's base snapshot, so undo needs the index to be at least 1.
        return currentConfig > 0;
    }

    public void setRecordingState(boolean set) {
        recording = set;
    }

}
