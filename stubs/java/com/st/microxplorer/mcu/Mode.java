/*
 * Stand-in for the host application (not part of the plug-in): a node of the mode tree,
 * sub-peripheral -> group -> mode. Only the leaves (modes) hold signals.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class Mode {

    private final String name;
    private final Mode parent;
    private final boolean foreFather;
    private final List<Mode> children = new ArrayList<>();
    private final List<Signal> signals = new ArrayList<>();

    Mode(String name, Mode parent, boolean foreFather) {
        this.name = name;
        this.parent = parent;
        this.foreFather = foreFather;
        if (parent != null)
            parent.children.add(this);
    }

    public String getName() {
        return name;
    }

    public Mode getParentMode() {
        return parent;
    }

    /** A named sub-peripheral, such as "Master" in "I2C1:Master" */
    public boolean isForeFatherMode() {
        return foreFather;
    }

    public List<Mode> getChildren() {
        return children;
    }

    /** Active modes below this node, in tree order */
    public List<Mode> getModesSet() {
        List<Mode> set = new ArrayList<>();
        for (Mode child : children) {
            if (child.children.isEmpty()) {
                if (child.isActive())
                    set.add(child);
            } else {
                set.addAll(child.getModesSet());
            }
        }
        return set;
    }

    public List<Signal> getSignals() {
        return signals;
    }

    /** A group holding a single mode */
    public boolean isBoolean() {
        return children.size() == 1;
    }

    public boolean isShrunk() {
        return false;
    }

    public String getShrunkName() {
        return name;
    }

    public boolean isActive() {
        return Mcu.getMcu().activeModes.contains(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
