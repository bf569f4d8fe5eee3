/*
 * Builds every dashboard PDF. write lays out one A4 table with a centred title row, an optional
 * subtitle row, grey header cells, the data rows and an optional footer row, all spanning the head
 * count. number names files by the current time. amount turns text into a number, with 0 for bad
 * input, so the report classes can sum string fields without throwing. Each row must have exactly
 * heads.length cells, because PdfPTable fills cells in sequence and a short row shifts every later
 * cell.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The PDF reports of the admin dashboard and of the exchanges: a title, a line under it, a table
 * and a closing line.
 */
public class Dashboardreport {

    /** The time in ddMMyyyyhhmmss, the file name of a report that is not named by its caller. */
    public static String number() {
        // Two reports made in the same second get the same name, and the later file replaces the
        // earlier one.
        return new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The number in text, or 0 where there is none. */
    public static double amount(String text) {
        try {
            // For example, "12.5" gives 12.5, while null, "" and "abc" all give 0, because the
            // NullPointerException and NumberFormatException from parseDouble are both caught.
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes cashpos/<name>.pdf on external storage and returns name. Without the storage
     * permission it asks for it and writes nothing.
     */
    public static String write(Context context, String name, String title, String subtitle, String[] heads, List<String[]> rows, String footer) {
        // The permission check comes first, so no folder or file is touched without it. The caller
        // still gets name back even though no file exists yet.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                // Only an Activity can show the request, so with any other Context nothing is
                // asked. 111 is the request code that the Activity's result callback receives.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            }
            return name;
        }
        File docsFolder = new File(Environment.getExternalStorageDirectory(), "cashpos");
        // The result of mkdirs is ignored. If the folder is missing, opening the file throws an
        // IOException, which is caught below.
        docsFolder.mkdirs();
        // Identity-H embeds the TTF glyphs, so the Arabic text renders.
        Font medium = FontFactory.getFont("assets/arial.ttf", "Identity-H", 11, Font.NORMAL);
        Font large = FontFactory.getFont("assets/arial.ttf", "Identity-H", 16, Font.BOLD);
        // try-with-resources closes the stream even when writing fails. An existing file with the
        // same name is overwritten.
        try (OutputStream output = new FileOutputStream(new File(docsFolder, name + ".pdf"))) {
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, output);
            document.open();
            // The column count comes from heads, and the title, subtitle and footer each span all
            // of it.
            PdfPTable table = new PdfPTable(heads.length);
            table.setWidthPercentage(100);
            // Right to left: the first cell of a row is the rightmost, and Arabic is shaped.
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table.addCell(line(title, large, heads.length));
            // subtitle and footer must not be null. An empty string leaves that row out.
            if (!subtitle.isEmpty()) table.addCell(line(subtitle, medium, heads.length));
            for (String head : heads) {
                PdfPCell cell = new PdfPCell(new Phrase(head, medium));
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                table.addCell(cell);
            }
            for (String[] row : rows) {
                // The "" prefix turns a null cell into the text null rather than passing null to
                // Phrase.
                for (String text : row) table.addCell(new Phrase("" + text, medium));
            }
            if (!footer.isEmpty()) table.addCell(line(footer, medium, heads.length));
            document.add(table);
            // close flushes the PDF into the stream, so it must run before the stream closes at
            // the end of the try.
            document.close();
        } catch (IOException | DocumentException e) {
            // Failures are only logged, and the name is returned just as on success.
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Builds a centred cell spanning all columns, used for the title, subtitle and footer rows.
     */
    private static PdfPCell line(String text, Font font, int columns) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setColspan(columns);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }
}
