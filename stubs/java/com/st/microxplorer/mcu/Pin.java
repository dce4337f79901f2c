/*
 * Stand-in for the host application (not part of the plug-in): one pin of the loaded MCU. Every
 * change goes through the Mcu, which applies the mapping rules and fires the events.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class Pin {

    private final String name;
    private final String position;
    private final String type;
    private final List<String> signals;

    /** Mapped signal, null when the pin is free (one signal per pin) */
    Signal mapped;
    String label = "";
    boolean locked;
    private String diagnostic = "";

    Pin(String position, String name, String type, List<String> signals) {
        this.position = position;
        this.name = name;
        this.type = type;
        this.signals = signals;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    /** Names of the signals this pin offers */
    public List<String> getSignals() {
        return signals;
    }

    public List<Signal> getMappedSignals() {
        List<Signal> list = new ArrayList<>();
        if (mapped != null)
            list.add(mapped);
        return list;
    }

    public String getMappedSignal() {
        return mapped == null ? "" : mapped.getName();
    }

    public void setSignal(String signalName) {
        Mcu mcu = Mcu.getMcu();
        Signal sig = mcu.getSignal(signalName);
        if (sig == null || !signals.contains(signalName) || !okToUsePin(sig))
            return;
        mcu.map(this, sig);
        mcu.mappingDone();
    }

    public void unsetSignal() {
        Mcu.getMcu().unmap(this);
        Mcu.getMcu().mappingDone();
    }

    public void unsetSignal(String signalName) {
        if (getMappedSignal().equals(signalName))
            unsetSignal();
    }

    public boolean isFree() {
        return mapped == null;
    }

    /** A mapped non-IO signal that no active mode uses */
    public boolean isSingleMapped() {
        return mapped != null && !mapped.isIOSignal() && mapped.getMappedModes().isEmpty();
    }

    public boolean isMappedWithIO() {
        return mapped != null && mapped.isIOSignal();
    }

    /** The signal is mapped here and, unless mode is empty, an active mode of that name uses it */
    public boolean isMappedWith(String signalName, String modeName) {
        if (!getMappedSignal().equals(signalName))
            return false;
        if (modeName.isEmpty())
            return true;
        for (Mode mode : mapped.getMappedModes()) {
            if (mode.getName().equals(modeName))
                return true;
        }
        return false;
    }

    public boolean isPowerPin() {
        return type.equals("Power");
    }

    public boolean isReservedPin() {
        return type.equals("Reset") || type.equals("Boot");
    }

    public boolean isMonoIOPin() {
        return type.equals("I/O") && signals.size() == 1;
    }

    public String getPinLabel() {
        return label;
    }

    public void setPinLabel(String newLabel) {
        String value = newLabel == null ? "" : newLabel;
        if (!value.equals(label)) {
            label = value;
            Mcu.getMcu().fire("setPinLabel");
        }
    }

    public boolean hasALabel() {
        return !label.isEmpty();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Only a mapped pin can be locked */
    public void setLocked(boolean lock) {
        if (mapped == null || locked == lock)
            return;
        locked = lock;
        Mcu.getMcu().fire("lockPin");
    }

    /** False when sig, a non-IO signal, sits on another pin that is locked */
    public boolean okToUsePin(Signal sig) {
        if (sig == null || sig.isIOSignal())
            return true;
        Pin holder = sig.getMappedPin();
        if (holder != null && holder != this && holder.locked) {
            diagnostic = sig.getName() + " is pinned on " + holder.getName() + " (locked)";
            return false;
        }
        return true;
    }

    public String getDiagnostic() {
        return diagnostic;
    }

    /** Other unlocked pins offering the signal */
    public List<String> getListOfAlternatePins(String signalName) {
        List<String> list = new ArrayList<>();
        for (Pin pin : Mcu.getMcu().getPins()) {
            if (pin != this && !pin.locked && pin.signals.contains(signalName))
                list.add(pin.name);
        }
        return list;
    }

    /** Pins of the active mode(s) using the signal, or just this pin */
    public List<String> getPinBlock(String signalName) {
        List<String> block = new ArrayList<>();
        Signal sig = Mcu.getMcu().getSignal(signalName);
        if (sig != null) {
            for (Mode mode : sig.getMappedModes()) {
                for (Signal modeSig : mode.getSignals()) {
                    Pin pin = modeSig.getMappedPin();
                    if (pin != null && !block.contains(pin.name))
                        block.add(pin.name);
                }
            }
        }
        if (block.isEmpty())
            block.add(name);
        return block;
    }

    /** One block, this pin's block with this pin replaced by dest, when dest offers the signal */
    public List<ArrayList<String>> getAlternateBlocks(String destPin, String signalName) {
        List<ArrayList<String>> blocks = new ArrayList<>();
        Pin dest = Mcu.getMcu().getPin(destPin);
        if (dest != null && dest.signals.contains(signalName)) {
            ArrayList<String> block = new ArrayList<>(getPinBlock(signalName));
            block.set(block.indexOf(name), destPin);
            blocks.add(block);
        }
        return blocks;
    }

    /** Moves the signal to the pin of the block that offers it and is not in this pin's block */
    public void moveSignal(String signalName, List<String> block) {
        List<String> current = getPinBlock(signalName);
        Mcu mcu = Mcu.getMcu();
        for (String pinName : block) {
            Pin dest = mcu.getPin(pinName);
            if (!current.contains(pinName) && dest != null && dest.signals.contains(signalName)) {
                mcu.map(dest, mcu.getSignal(signalName));
                if (getMappedSignal().equals(signalName))
                    mcu.unmap(this);
                mcu.mappingDone();
                return;
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
