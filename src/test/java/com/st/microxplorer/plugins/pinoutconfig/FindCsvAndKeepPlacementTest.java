/*
 * Checks three features from the user's side. The find box makes the matching pins blink, and a
 * pin counts as found by how dark it is drawn. The CSV pinout file gets one line per pin and asks
 * before overwriting. Keep Current Signals Placement follows both its check box and the typed
 * command, and stores its state in the preferences.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.util.AutocompleteComboBox;
import com.st.microxplorer.util.CommandLineManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8, 14 and 16: find pins, the CSV pinout file, keep current signals placement */
class FindCsvAndKeepPlacementTest extends PinoutTestSupport {

    @TempDir
    Path dir;

    /** Types the text in the find box and presses Enter; true for each pin that blinks */
    private static boolean[] find(String text, String... pins) {
        AutocompleteComboBox box = find(window, AutocompleteComboBox.class);
        JTextField field = (JTextField) box.getEditor().getEditorComponent();
        edt(() -> field.setText(text));
        edt(() -> { });
        // Enter is posted and the pins are sampled in the same get call, so a pin counts as
        // blinking when more than half of it is dark right after the search starts.
        return get(() -> {
            field.postActionEvent();
            boolean[] blinking = new boolean[pins.length];
            for (int i = 0; i < pins.length; i++)
                blinking[i] = share(pins[i], PinoutTestSupport::dark) > 0.5;
            return blinking;
        });
    }

    @Test
    void pinsMatchingANameSignalOrLabelBlink() {
        chooseSignal("PB6", "USART1_TX");
        // PA0 is labelled while still free and only then mapped; the led search below still finds
        // it, along with LED_RED on PB0, whatever the case.
        edt(() -> pin("PA0").setPinLabel("LED"));
        chooseSignal("PA0", "GPIO_Output");
        chooseSignal("PB0", "GPIO_Output");
        edt(() -> pin("PB0").setPinLabel("LED_RED"));
        // pa1 finds PA10 and PA15 regardless of case, but not PA2 or PB6.
        boolean[] found = find("pa1", "PA10", "PA15", "PA2", "PB6");
        assertTrue(found[0] && found[1]);
        assertFalse(found[2] || found[3]);
        found = find("TX", "PB6", "PA2");
        assertTrue(found[0], "one candidate: the pin of the signal");
        assertFalse(found[1]);
        found = find("led", "PA0", "PB0", "PA1");
        assertTrue(found[0] && found[1], "labels");
        assertFalse(found[2]);
        found = find("GPIO_Out", "PA0", "PB0", "PA1");
        assertTrue(found[0] && found[1], "one IO signal: every pin mapped with it");
        assertFalse(found[2]);
        found = find("P", "PA10", "PB6");
        assertFalse(found[0] || found[1], "one character stops the search");
    }

    private void csv(String typed) {
        clickMenu("Generate CSV pinout text file");
        chooseFile(dir.resolve(typed).toFile());
    }

    @Test
    void theCsvFileListsEveryPinAndAsksBeforeOverwriting() throws IOException {
        chooseSignal("PA13", "SYS_SWDIO");
        edt(() -> pin("PA13").setPinLabel("SWD"));
        csv("pins");
        answer("Close");
        File file = dir.resolve("pins.csv").toFile();
        List<String> lines = Files.readAllLines(file.toPath());
        // 33 lines: the header plus one line for each of the 32 pins.
        assertEquals(33, lines.size());
        assertEquals("Position,Name,Type,Signal,Label", lines.get(0));
        assertTrue(lines.contains("23,PA13,I/O,SYS_SWDIO,SWD"));
        // A pin with no signal and no label, such as NRST, still gets a line, with empty Signal
        // and Label fields.
        assertTrue(lines.contains("4,NRST,Reset,,"));

        Files.writeString(file.toPath(), "old");
        // pins. with a trailing dot also lands on pins.csv, so the existing file brings up the
        // overwrite question; No keeps the old content.
        csv("pins.");
        answer("No");
        assertEquals("old", Files.readString(file.toPath()));
        csv("pins.");
        // Yes overwrites; a second dialog is closed before the fresh 33 lines are read.
        answer("Yes");
        answer("Close");
        assertEquals(33, Files.readAllLines(file.toPath()).size());
        csv("pins.txt");
        answer("Close");
        assertTrue(dir.resolve("pins.txt").toFile().exists(), "another extension is kept as typed");
    }

    @Test
    void keepPlacementFollowsTheBoxAndTheTypedCommands() {
        JCheckBox box = find(window, JCheckBox.class, b -> b.getText().equals("Keep Current Signals Placement"));
        // One click sets the MCU flag and stores true under Pinout.KeepUserPlacement.
        edt(box::doClick);
        assertTrue(Mcu.getMcu().isKeepUserPlacementEnabled());
        assertEquals("true", STM32CubeMX.getPreferencesAccessor().readString("Pinout.KeepUserPlacement", ""));

        switchMode("Asynchronous");
        ctrlDrag("PA2", "PA9");
        switchMode("IN0");
        // After the Ctrl+drag to PA9, switching to mode IN0 leaves USART1_TX where the user moved
        // it.
        assertEquals("USART1_TX", pin("PA9").getMappedSignal(), "kept where the user put it");

        // An extra word turns the command into a usage error that leaves the box checked; the
        // exact phrase answers OK and clears the box, the flag and the preference.
        assertTrue(CommandLineManager.execute("pinout uncheck keep user placement now").startsWith("Usage"));
        assertTrue(box.isSelected());
        assertEquals("OK", CommandLineManager.execute("pinout uncheck keep user placement"));
        assertFalse(box.isSelected());
        assertFalse(Mcu.getMcu().isKeepUserPlacementEnabled());
        assertEquals("false", STM32CubeMX.getPreferencesAccessor().readString("Pinout.KeepUserPlacement", ""));
        switchMode("IN1");
        // With placement no longer kept, the next mode switch puts USART1_TX back on PA2.
        assertEquals("USART1_TX", pin("PA2").getMappedSignal(), "placed again on the first free pin");
        assertEquals("OK", CommandLineManager.execute("pinout check keep user placement"));
        assertTrue(box.isSelected());
    }
}
