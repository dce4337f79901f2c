/*
 * Stand-in for the host application (not part of the plug-in): the fonts of the PDF report.
 */
package com.st.microxplorer.maingui;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

public class ReportFormatManager {
    public static Font chapterTitleFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16);
    public static Font cellFont = FontFactory.getFont(FontFactory.HELVETICA, 8);
    public static Font boldCellFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8);
}
