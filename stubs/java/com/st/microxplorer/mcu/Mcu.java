/*
 * Stand-in for the host application (not part of the plug-in): the model of the one MCU being
 * configured. It reads the MCU description files of stubs/mcu (format in the README), keeps the
 * mapping of signals on pins, the active modes, labels and locks, and fires the property change
 * events that the plug-in's views follow. It is no MCU database and generates no code.
 */
package com.st.microxplorer.mcu;

import com.st.microxplorer.util.GuiUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class Mcu {

    private static final Mcu theMcu = new Mcu();
    private static final List<String> pinTypes = Arrays.asList("I/O", "Power", "Reset", "Boot");

    /** The pins, in pin order (the same list as getPins) */
    public final List<Pin> pinOut = new ArrayList<>();

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final List<Peripheral> peripherals = new ArrayList<>();
    private final Map<String, Signal> signals = new LinkedHashMap<>();
    /** Active modes, in activation order */
    final List<Mode> activeModes = new ArrayList<>();
    private String name = "";
    private String packageName = "";
    private boolean powerPad;
    private boolean keepUserPlacement;
    /** Events held back by refreshing(true) */
    private boolean holding;
    /** A mapping changed since the last changePin */
    private boolean changed;

    private Mcu() {
    }

    public static Mcu getMcu() {
        return theMcu;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    void fire(String event) {
        if (!holding)
            changeSupport.firePropertyChange(event, null, null);
    }

    /** true holds every event back; false fires one changePin if a mapping changed meanwhile */
    public void refreshing(boolean hold) {
        holding = hold;
        if (hold)
            changed = false;
        else
            mappingDone();
    }

    /*
     * Mapping rules
     */

    /** One signal per pin; a non-IO signal leaves the pin that held it */
    void map(Pin pin, Signal sig) {
        if (pin.mapped == sig)
            return;
        if (!sig.isIOSignal()) {
            Pin holder = sig.getMappedPin();
            if (holder != null)
                unmap(holder);
        }
        pin.mapped = sig;
        changed = true;
    }

    /** A pin that becomes free is unlocked */
    void unmap(Pin pin) {
        if (pin.mapped == null)
            return;
        pin.mapped = null;
        pin.locked = false;
        changed = true;
    }

    /** Ends a change of mapping: modes missing a signal are off, then changePin is fired */
    void mappingDone() {
        activeModes.removeIf(mode -> {
            for (Signal sig : mode.getSignals()) {
                if (sig.getMappedPin() == null)
                    return true;
            }
            return false;
        });
        if (changed && !holding) {
            changed = false;
            fire("changePin");
        }
    }

    /**
     * Switches a mode on or off, as the peripheral tree asks. Switching on turns the other modes
     * of its group off and places the unmapped signals; with keep user placement off, the signals
     * of the modes already active are placed again first. Nothing changes when a signal finds no
     * pin.
     */
    public boolean setModeActive(Mode mode, boolean on) {
        if (mode.isActive() == on)
            return true;
        if (!on) {
            switchOff(mode);
        } else {
            Object before = storeConfiguration();
            for (Mode sibling : mode.getParentMode().getChildren()) {
                if (sibling != mode && sibling.isActive())
                    switchOff(sibling);
            }
            List<Mode> order = new ArrayList<>(activeModes);
            order.add(mode);
            if (!keepUserPlacement) {
                for (Mode active : activeModes) {
                    for (Signal sig : active.getSignals()) {
                        Pin pin = sig.getMappedPin();
                        if (pin != null && !pin.locked)
                            pin.mapped = null;
                    }
                }
            }
            for (Mode placed : order) {
                for (Signal sig : placed.getSignals()) {
                    if (sig.getMappedPin() == null) {
                        Pin pin = firstFreePin(sig);
                        if (pin == null) {
                            apply((Configuration) before);
                            return false;
                        }
                        pin.mapped = sig;
                    }
                }
            }
            activeModes.clear();
            activeModes.addAll(order);
        }
        fire("changeMode");
        return true;
    }

    private Pin firstFreePin(Signal sig) {
        for (Pin pin : pinOut) {
            if (pin.isFree() && !pin.locked && !pin.isPowerPin() && !pin.isReservedPin()
                    && pin.getSignals().contains(sig.getName()))
                return pin;
        }
        return null;
    }

    /** Mode off: its signals that no other active mode uses leave their unlocked pins */
    private void switchOff(Mode mode) {
        activeModes.remove(mode);
        for (Signal sig : mode.getSignals()) {
            Pin pin = sig.getMappedPin();
            if (pin != null && !pin.locked && sig.getMappedModes().isEmpty())
                pin.mapped = null;
        }
    }

    public void disableAllPeripherals() {
        for (Mode mode : new ArrayList<>(activeModes))
            switchOff(mode);
        fire("disableAllPeripherals");
    }

    /** Every signal, label, lock and mode removed */
    public void clearPinout() {
        for (Pin pin : pinOut) {
            unmap(pin);
            pin.label = "";
        }
        activeModes.clear();
        mappingDone();
    }

    public void clearSingleMappedSignals() {
        for (Pin pin : pinOut) {
            if (pin.isSingleMapped())
                unmap(pin);
        }
        mappingDone();
    }

    public void enableKeepUserPlacement(boolean enable) {
        keepUserPlacement = enable;
        fire("ChangeKeepUser");
    }

    public boolean isKeepUserPlacementEnabled() {
        return keepUserPlacement;
    }

    /*
     * Snapshots for undo/redo
     */

    private static final class Configuration {
        String[] mapped;
        String[] labels;
        boolean[] locks;
        List<Mode> modes;
        boolean keepUser;
    }

    public Object storeConfiguration() {
        Configuration config = new Configuration();
        updateConfiguration(config);
        return config;
    }

    /** Overwrites the snapshot with the current state */
    public void updateConfiguration(Object snapshot) {
        Configuration config = (Configuration) snapshot;
        int n = pinOut.size();
        config.mapped = new String[n];
        config.labels = new String[n];
        config.locks = new boolean[n];
        for (int i = 0; i < n; i++) {
            Pin pin = pinOut.get(i);
            config.mapped[i] = pin.isFree() ? null : pin.mapped.getName();
            config.labels[i] = pin.label;
            config.locks[i] = pin.locked;
        }
        config.modes = new ArrayList<>(activeModes);
        config.keepUser = keepUserPlacement;
    }

    public void restoreConfiguration(Object snapshot) {
        apply((Configuration) snapshot);
        fire("restorePinOut");
    }

    private void apply(Configuration config) {
        for (int i = 0; i < pinOut.size() && i < config.mapped.length; i++) {
            Pin pin = pinOut.get(i);
            pin.mapped = config.mapped[i] == null ? null : signals.get(config.mapped[i]);
            pin.label = config.labels[i];
            pin.locked = config.locks[i];
        }
        activeModes.clear();
        activeModes.addAll(config.modes);
        keepUserPlacement = config.keepUser;
    }

    /*
     * Queries
     */

    public String getName() {
        return name;
    }

    public String getPackage() {
        return packageName;
    }

    public boolean hasAPowerPad() {
        return powerPad;
    }

    public int getPinNumber() {
        return pinOut.size();
    }

    public List<Pin> getPins() {
        return pinOut;
    }

    public Pin getPin(String pinName) {
        for (Pin pin : pinOut) {
            if (pin.getName().equals(pinName))
                return pin;
        }
        return null;
    }

    public Signal getSignal(String signalName) {
        return signals.get(signalName);
    }

    public List<Pin> getMappedPins() {
        List<Pin> mapped = new ArrayList<>();
        for (Pin pin : pinOut) {
            if (!pin.isFree())
                mapped.add(pin);
        }
        return mapped;
    }

    /** Pins mapped with an IO signal */
    public int getUsedGPIO() {
        int count = 0;
        for (Pin pin : pinOut) {
            if (pin.isMappedWithIO())
                count++;
        }
        return count;
    }

    /** Free pins offering an IO signal */
    public int getFreeGPIO() {
        int count = 0;
        for (Pin pin : pinOut) {
            if (pin.isFree() && pin.getSignals().stream().anyMatch(s -> signals.get(s).isIOSignal()))
                count++;
        }
        return count;
    }

    public List<Peripheral> getPeripherals() {
        return peripherals;
    }

    public List<Peripheral> getListOfIP() {
        return peripherals;
    }

    /** Position,Name,Type,Signal,Label and one row per pin; true when written */
    public boolean csvDump(String path) {
        try (PrintWriter out = new PrintWriter(path, StandardCharsets.UTF_8)) {
            out.println("Position,Name,Type,Signal,Label");
            for (Pin pin : pinOut) {
                out.println(pin.getPosition() + "," + pin.getName() + "," + pin.getType() + ","
                        + pin.getMappedSignal() + "," + pin.getPinLabel());
            }
            return !out.checkError();
        } catch (IOException ex) {
            return false;
        }
    }

    /*
     * Loading
     */

    public void close() {
        pinOut.clear();
        peripherals.clear();
        signals.clear();
        activeModes.clear();
        name = "";
        packageName = "";
        powerPad = false;
        fire("CloseConfig");
    }

    /** Reads an MCU description; a bad file is refused with an error and nothing changes */
    public void load(File file) {
        fire("startNewConfig");
        Mcu read = new Mcu();
        try {
            read.parse(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            fire("loadConfigFail");
            GuiUtils.showOptionDialog(null, "Cannot load " + file + ":\n" + ex.getMessage(), "Error",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null);
            return;
        }
        pinOut.clear();
        pinOut.addAll(read.pinOut);
        peripherals.clear();
        peripherals.addAll(read.peripherals);
        signals.clear();
        signals.putAll(read.signals);
        activeModes.clear();
        name = read.name;
        packageName = read.packageName;
        powerPad = read.powerPad;
        fire("changeConfig");
    }

    private void parse(List<String> lines) {
        int lineNb = 0;
        for (String line : lines) {
            lineNb++;
            String text = line.replaceAll("#.*", "").trim();
            if (text.isEmpty())
                continue;
            String[] words = text.split("\\s+");
            String error = "line " + lineNb + ": ";
            if (words[0].equals("mcu") && words.length == 2) {
                name = words[1];
            } else if (words[0].equals("package") && words.length == 2) {
                packageName = words[1];
            } else if (words[0].equals("powerpad") && words.length == 1) {
                powerPad = true;
            } else if (words[0].equals("pin") && words.length >= 4) {
                if (!pinTypes.contains(words[3]))
                    throw new IllegalArgumentException(error + "unknown pin type " + words[3]);
                List<String> offered = Arrays.asList(Arrays.copyOfRange(words, 4, words.length));
                for (String sig : offered)
                    signals.computeIfAbsent(sig, Signal::new);
                pinOut.add(new Pin(words[1], words[2], words[3], offered));
            } else if (words[0].equals("mode") && words.length >= 5) {
                addMode(words);
            } else {
                throw new IllegalArgumentException(error + "cannot read '" + text + "'");
            }
        }
        if (name.isEmpty() || packageName.isEmpty() || pinOut.isEmpty())
            throw new IllegalArgumentException("the mcu name, the package or the pins are missing");
    }

    /** mode PERIPHERAL[:SUB] GROUP MODE SIGNAL... */
    private void addMode(String[] words) {
        String[] names = words[1].split(":", 2);
        Peripheral periph = null;
        for (Peripheral p : peripherals) {
            if (p.getInstanceName().equals(names[0]))
                periph = p;
        }
        if (periph == null) {
            periph = new Peripheral(names[0]);
            peripherals.add(periph);
        }
        String subName = names.length == 2 ? names[1] : names[0];
        Mode sub = child(periph.getModes(), subName);
        if (sub == null) {
            sub = new Mode(subName, null, names.length == 2);
            periph.getModes().add(sub);
        }
        Mode group = child(sub.getChildren(), words[2]);
        if (group == null)
            group = new Mode(words[2], sub, false);
        Mode mode = new Mode(words[3], group, false);
        for (int i = 4; i < words.length; i++)
            mode.getSignals().add(signals.computeIfAbsent(words[i], Signal::new));
    }

    private static Mode child(List<Mode> modes, String modeName) {
        for (Mode mode : modes) {
            if (mode.getName().equals(modeName))
                return mode;
        }
        return null;
    }
}
