/*
 * Checks the report written through File > Generate Report.... generate() answers the save chooser
 * with the base name "report" in a per-test temporary folder, which yields report.pdf and
 * report.txt. It waits for the write, extracts the PDF text page by page with the com.lowagie
 * library, and keeps the raw PDF bytes as well. It returns the text report's lines. Each test sets
 * signals, modes and labels first, then asserts on the chapters.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 18 and 19: the Pinout chapters of the PDF report and the text report */
class ReportTest extends PinoutTestSupport {

    @TempDir
    Path dir;

    private String pdfText;
    /**
     * Decoded as ISO-8859-1 so each byte maps to exactly one char, which lets raw PDF keys such as
     * /Subtype/Image be found with contains.
     */
    private String pdfBytes;

    private List<String> generate() throws IOException {
        clickMenu("Generate Report...");
        chooseFile(dir.resolve("report").toFile());
        // The report is written during the same dispatched action that showed the chooser, after
        // the chooser closes. Waiting for an empty task queued behind it means both files exist
        // before they are read.
        edt(() -> { });
        PdfReader reader = new PdfReader(dir.resolve("report.pdf").toString());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        // PDF pages are numbered from 1.
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(extractor.getTextFromPage(page)).append('\n');
        pdfText = text.toString();
        pdfBytes = new String(Files.readAllBytes(dir.resolve("report.pdf")), StandardCharsets.ISO_8859_1);
        return Files.readAllLines(dir.resolve("report.txt"));
    }

    @Test
    void thePdfHasTheChipImageAndThePinsTableWithMarks() throws IOException {
        chooseSignal("PB0", "GPIO_Output");
        chooseSignal("PA13", "SYS_SWDIO");
        switchMode("Asynchronous");
        generate();
        assertTrue(pdfText.contains("Pinout Configuration"), pdfText);
        assertTrue(pdfBytes.contains("/Subtype/Image"), "the chip image");
        assertTrue(pdfText.contains("Pins Configuration"));
        assertTrue(pdfText.contains("PB0  *"), "the first mark goes to the first kind met: I/O");
        assertTrue(pdfText.contains("PA13 **"), pdfText);
        assertTrue(pdfText.contains("The pin is affected with an I/O function"));
        assertTrue(pdfText.contains("no peripheral mode is activated"));
        assertTrue(pdfText.contains("USART1_TX"));

        // Close opens no dialog, so it is clicked and waited for directly. The second report then
        // covers an empty configuration.
        edt(menuItem("Close")::doClick);
        generate();
        assertTrue(pdfText.contains("Nothing is configured"), pdfText);
    }

    @Test
    void theTextReportListsModesThenUsedPins() throws IOException {
        switchMode("Asynchronous");
        switchMode("I2C");
        chooseSignal("PA13", "SYS_SWDIO");
        edt(() -> pin("PA13").setPinLabel("SWD"));
        List<String> lines = generate();
        assertEquals("PERIPHERALS\tMODES\tFUNCTIONS\tPINS", lines.get(0));
        assertTrue(lines.contains("USART1\tAsynchronous\tUSART1_TX\tPA2"), lines.toString());
        assertTrue(lines.contains("USART1\tAsynchronous\tUSART1_RX\tPA3"));
        assertTrue(lines.contains("I2C1:Master\tI2C\tI2C1_SCL\tPA9"));
        int pins = lines.indexOf("Pin Nb\tPINs\tFUNCTIONs\tLABELs");
        // Exactly three empty lines separate the modes table from the pin table header.
        assertEquals(List.of("", "", ""), lines.subList(pins - 3, pins));
        // Only used pins are listed, in pin-number order. A mark after the name (PA13*) and the
        // label in the last column are expected, so PF0, which is never used, must not appear.
        assertEquals(List.of("8\tPA2\tUSART1_TX\t", "9\tPA3\tUSART1_RX\t", "19\tPA9\tI2C1_SCL\t",
                "20\tPA10\tI2C1_SDA\t", "23\tPA13*\tSYS_SWDIO\tSWD"), lines.subList(pins + 1, lines.size()));
        assertFalse(lines.contains("PF0"));
    }
}
