/*
 * Writes two numbered chapters of a PDF report with iText: a pinout picture and a table of pins.
 * generatePdf saves the panel's pinout image to a temporary JPEG via savePinoutImage, places it
 * scaled and centered on its own page, then builds the table through fillPinsTable, which uses
 * createTableCell for every body cell. The four static fields carry state from fillPinsTable back
 * to generatePdf. generatePdf resets them first, then prints a footnote for each kind of
 * highlighted pin the table marked. The pin list comes from the shared Mcu instance rather than
 * from a parameter.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.st.microxplorer.maingui.ReportFormatManager;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.util.FilesUtils;

import java.awt.Color;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class Report 
{
    /**
     * Set by fillPinsTable once any single-mapped pin gets a row; it tells generatePdf to print
     * that footnote.
     */
    private static boolean singlePinMapped = false;
    /**
     * Set by fillPinsTable once any pin mapped with I/O gets a row; it tells generatePdf to print
     * that footnote.
     */
    private static boolean ioPinMapped = false;
    /**
     * Footnote marker appended to single-mapped pin names: "  *" if no I/O pin had been marked
     * when the first single-mapped pin was met, " **" otherwise.
     */
    private static String singlePinMark;
    /**
     * Footnote marker appended to I/O-mapped pin names: "  *" if no single-mapped pin had been
     * marked when the first I/O pin was met, " **" otherwise.
     */
    private static String ioPinMark;

    /**
     * Appends the two chapters after a page break and returns the last chapter number used, so the
     * caller can continue numbering from it. Given chapterNb 3 it writes chapters 4 and 5 and
     * returns 5. Errors are logged, and the method returns whatever number it had reached.
     */
    public static int generatePdf(Document document, int chapterNb, PinOutPanel pinOut) 
    {
        File imgFile = null;
        try 
        {
            // The marks and flags are static, and fillPinsTable only assigns a mark while it is
            // empty. Without this reset, a second report would reuse the first report's markers
            // and footnotes.
            singlePinMark = "";
            ioPinMark = "";
            ioPinMapped = false;
            singlePinMapped = false;
            document.newPage();
        
            Paragraph title2 = new Paragraph("Pinout Configuration",ReportFormatManager.chapterTitleFont);
            chapterNb++;
            Chapter chapter=new Chapter(title2 ,chapterNb);
            chapter.setNumberDepth(1);
            document.add(chapter);
            
            Rectangle pageRect = document.getPageSize();
            // The image goes through a file because Image.getInstance below reads it back by its
            // path.
            String tmpImgFile = FilesUtils.getTempFile(".jpg").toString();
            if(tmpImgFile!=null)
            {
                imgFile = new File(tmpImgFile);
                // savePinoutImage logs write failures itself rather than throwing them to this
                // method.
                savePinoutImage(imgFile, pinOut);
                Image jpg = Image.getInstance(tmpImgFile);
                float pageHeight = pageRect.getHeight();
                float pageWidth = pageRect.getWidth();
                float imgHeight=jpg.getHeight();
                float imgWidth=jpg.getWidth();
               // Scale image to fit on a page (if image is larger than a page)
                if(imgWidth>pageWidth){
                     // Only the width is compared. A 1190-point-wide image on a 595-point page
                     // gives zoomFactor 0.5 and scalePercent(50), and both tracked dimensions are
                     // halved so the centering below uses the scaled size.
                     float zoomFactor= pageWidth/imgWidth;
                     jpg.scalePercent(zoomFactor*100);
                     imgHeight *= zoomFactor;
                     imgWidth *= zoomFactor;
                 }
                // Center the image on the page.
                 float absoluteY= (pageHeight -imgHeight)/2;
                 // With a 595 by 842 page and a 500 by 400 image, the lower-left corner lands at
                 // (47.5, 221); iText absolute positions count from the bottom of the page.
                 float absoluteX= ( pageWidth - imgWidth)/2;
                 jpg.setAbsolutePosition(absoluteX,absoluteY);
                 document.add(jpg);
            }
            document.newPage();
            
            Paragraph titlePinsConfig = new Paragraph("Pins Configuration",ReportFormatManager.chapterTitleFont);
            chapterNb++;
            chapter = new Chapter(titlePinsConfig ,chapterNb);
            chapter.setNumberDepth(1);
            Table pinTable = fillPinsTable();
            // The table always holds its header row, so more than one row means at least one pin
            // got a body row; otherwise the chapter just says nothing is configured.
            if(pinTable.size()>1)
            {
                chapter.add(pinTable);
                // The flags and marks are set as a side effect of fillPinsTable just above, so
                // these checks must come after it.
                if(ioPinMapped)
                    chapter.add(new Phrase("\n"+ioPinMark+" The pin is affected with an I/O function"));
                if(singlePinMapped)
                    chapter.add(new Phrase("\n"+singlePinMark+
                        " The pin is affected with a peripheral function but no peripheral mode is activated"));
            }
            else
                    chapter.add(new Phrase("\nNothing is configured"));
            document.add(chapter);
        }
        catch (BadElementException ex)
        {
            // Each catch logs under the PinoutConfigView logger and lets the method fall through
            // to the return.
            Logger.getLogger(PinoutConfigView.class.getName()).log(Level.SEVERE,null,ex);
        }
        catch (MalformedURLException ex)
        {
            Logger.getLogger(PinoutConfigView.class.getName()).log(Level.SEVERE,null,ex);
        } 
        catch (IOException | DocumentException ex) 
        {
            Logger.getLogger(PinoutConfigView.class.getName()).log(Level.SEVERE,null,ex);
        }
        finally
        {
            // The temporary image file is deleted whether or not it could be saved and read back.
            if(imgFile!=null)
                imgFile.delete();
        }
        return chapterNb;
}

    /**
     * Builds a five-column table with a header row, then pin rows in Mcu order. Power and reserved
     * pins always get a row, with an empty function column. Other pins get a row only when at
     * least one signal is mapped: orange if single-mapped, light gray if mapped with I/O, white
     * otherwise. If iText rejects a cell, the error is logged and null is returned.
     */
    private static Table fillPinsTable()  
    {
        Table pinTable;
        try 
        {
            pinTable = new Table(5,1);
            pinTable.setBorderColor(Color.BLACK);
            pinTable.setPadding(1);
            pinTable.setSpacing(0);
            pinTable.setBorderWidth(1);
            // Changing the default layout before any cell is added makes the body cells centered
            // both vertically and horizontally.
            Cell defaultCell = pinTable.getDefaultLayout();
            defaultCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            defaultCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            pinTable.setDefaultLayout(defaultCell);

            // Header cells
            Cell cell = new Cell("Pin Number\n"+Mcu.getMcu().getPackage());
            cell.setHeader(true);
            cell.setBackgroundColor(Color.GRAY);
            pinTable.addCell(cell);
            cell = new Cell("Pin Name\n(function after reset)");
            cell.setBackgroundColor(Color.GRAY);
            pinTable.addCell(cell);
            cell = new Cell("Pin Type");
            cell.setBackgroundColor(Color.GRAY);
            pinTable.addCell(cell);
            cell = new Cell("Alternate Function(s)");
            cell.setBackgroundColor(Color.GRAY);
            pinTable.addCell(cell);
            cell = new Cell("Label");
            pinTable.addCell(cell);
            cell.setBackgroundColor(Color.GRAY);

            // Marks the rows added so far as header rows, which iText repeats when the table
            // breaks across pages.
            pinTable.endHeaders();
            pinTable.setCellsFitPage(true);
           // Define relative width of each column
            float[] pinTableSizes = {20f,20f,10f,20f,20f};
            pinTable.setWidth(95f);
            pinTable.setWidths(pinTableSizes);
            pinTable.setTableFitsPage(true);
            pinTable.setCellsFitPage(true);
            List<Pin> pins = Mcu.getMcu().getPins();
            for (Pin pin : pins)
            {
                if (! pin.isPowerPin()  && !pin.isReservedPin())
                {
                    String pinValue = "";
                    // Joins the signal names with commas: signals A and B give "A, B". A string
                    // that stays empty means nothing is mapped, and the pin is left out.
                    for (Signal sig :
                            pin.getMappedSignals())
                    {
                        if (pinValue.isEmpty()) 
                            pinValue = sig.getName();
                        else 
                            pinValue = pinValue + ", " + sig.getName();
                    }
                    if (!pinValue.isEmpty()) 
                    {
                        String pinNum,pinName,type;
                        pinNum = pin.getPosition();
                        pinName = pin.getName();
                        type = pin.getType();
                        // Single-mapped is tested before isMappedWithIO, so a pin that is both is
                        // shown orange with the single mark.
                        if(pin.isSingleMapped()) 
                        {
                            singlePinMapped = true;
                            // The mark is fixed at its first use: "  *" when no I/O pin has been
                            // marked yet, " **" when one has, so the two kinds never share a
                            // marker.
                            if(singlePinMark.isEmpty()) 
                            {
                                if(!ioPinMapped)
                                    singlePinMark="  *";
                                else
                                    singlePinMark=" **";
                            }                               
                            Cell posCell = createTableCell(pinNum,Color.ORANGE,false);
                            pinTable.addCell(posCell);
                            Cell pinCell = createTableCell(pinName+singlePinMark,Color.ORANGE,false);
                            pinTable.addCell(pinCell);
                            Cell typeCell = createTableCell(type,Color.ORANGE,false);
                            pinTable.addCell(typeCell);
                            Cell functionCell = createTableCell(pinValue,Color.ORANGE,false);
                            pinTable.addCell(functionCell);
                            pinTable.addCell(createTableCell(pin.getPinLabel(),Color.ORANGE,false));
                        }
                        else 
                        {
                            if(pin.isMappedWithIO()) 
                            {
                                ioPinMapped = true;
                                if(ioPinMark.isEmpty()) 
                                {
                                    if(!singlePinMapped)
                                        ioPinMark="  *";
                                    else
                                        ioPinMark=" **";
                                }
                                Cell posCell = createTableCell(pinNum,Color.LIGHT_GRAY,false);
                                pinTable.addCell(posCell);
                                Cell pinCell = createTableCell(pinName+ioPinMark,Color.LIGHT_GRAY,false);
                                pinTable.addCell(pinCell);
                                Cell typeCell = createTableCell(type,Color.LIGHT_GRAY,false);
                                pinTable.addCell(typeCell);
                                Cell functionCell = createTableCell(pinValue,Color.LIGHT_GRAY,false);
                                pinTable.addCell(functionCell);
                                pinTable.addCell(createTableCell(pin.getPinLabel(), Color.LIGHT_GRAY, false));
                            }
                            else 
                            {
                                pinTable.addCell(createTableCell(pinNum, Color.WHITE, false));
                                pinTable.addCell(createTableCell(pinName, Color.WHITE, false));
                                pinTable.addCell(createTableCell(type, Color.WHITE, false));
                                pinTable.addCell(createTableCell(pinValue, Color.WHITE, false));
                                pinTable.addCell(createTableCell(pin.getPinLabel(), Color.WHITE, false));
                            }
                        }
                    }
                }
                else 
                {
                    // Power and reserved pins are listed without reading their mapped signals,
                    // which leaves the function column blank.
                    pinTable.addCell(createTableCell(pin.getPosition(), Color.WHITE, false));
                    pinTable.addCell(createTableCell(pin.getName(), Color.WHITE, false));
                    pinTable.addCell(createTableCell(pin.getType(), Color.WHITE, false));
                    pinTable.addCell(createTableCell("", Color.WHITE, false));
                    pinTable.addCell(createTableCell(pin.getPinLabel(), Color.WHITE, false));
                }
            }  
        }
        catch (BadElementException ex) 
        {
            pinTable = null;
            Logger.getLogger(PinoutConfigView.class.getName()).log(Level.SEVERE,null,ex);
        }
        return pinTable;
    }

    /**
     * Wraps content in a phrase using the bold or normal cell font from ReportFormatManager,
     * depending on useBlod; every call in this class passes false. Cells are limited to three
     * lines and filled with the given background colour.
     */
    private static Cell createTableCell(String content,Color bkgColor,boolean useBlod) throws BadElementException 
    {
        Cell cell;
        if (useBlod)
            cell = new Cell(new Phrase(content,ReportFormatManager.boldCellFont));
        else
            cell = new Cell(new Phrase(content,ReportFormatManager.cellFont));
        cell.setMaxLines(3);
        cell.setBackgroundColor(bkgColor);
        return cell;
    }

    /**
     * Renders the panel's current pinout to a JPEG file. A write error is logged, not thrown, so
     * the caller goes on to read the file regardless.
     */
    private static void savePinoutImage(File imgFile, PinOutPanel pinOut)
    {
        RenderedImage pinoutImage = pinOut.getPinoutImage();
        try
        {
            ImageIO.write(pinoutImage, "jpg", imgFile);
        } 
        catch (IOException ex)
        {
            Logger.getLogger(PinoutConfigView.class.getName()).log(Level.SEVERE,null,ex);
        }
    }
}
