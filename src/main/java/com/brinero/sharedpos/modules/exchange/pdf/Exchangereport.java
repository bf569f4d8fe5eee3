package com.brinero.sharedpos.modules.exchange.pdf;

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
import com.brinero.sharedpos.modules.exchange.models.Exchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The PDF list of exchange orders (number, sender, receiver) that allexchanges shares. */
public class Exchangereport {

    /**
     * Writes cashpos/<number>.pdf on external storage and returns the number, the time in
     * ddMMyyyyhhmmss. Without the storage permission it asks for it and writes nothing.
     */
    public String setMoneyOmlareport(Context context, List<Exchange> exchanges) {
        String number = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US).format(Calendar.getInstance().getTime());
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            }
            return number;
        }
        File docsFolder = new File(Environment.getExternalStorageDirectory(), "cashpos");
        docsFolder.mkdirs();
        // Identity-H embeds the TTF glyphs, so the Arabic text renders.
        Font medium = FontFactory.getFont("assets/arial.ttf", "Identity-H", 11, Font.NORMAL);
        Font large = FontFactory.getFont("assets/arial.ttf", "Identity-H", 16, Font.BOLD);
        try (OutputStream output = new FileOutputStream(new File(docsFolder, number + ".pdf"))) {
            Document document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, output);
            document.open();
            PdfPTable table = new PdfPTable(3);
            table.setWidthPercentage(100);
            // Right to left: the first cell of a row is the rightmost, and Arabic is shaped.
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PdfPCell title = new PdfPCell(new Phrase("تقرير اوامر الصرف المستلمة", large));
            title.setColspan(3);
            title.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(title);
            for (String head : new String[]{"رقم الطلب", "من", "الى"}) {
                PdfPCell cell = new PdfPCell(new Phrase(head, medium));
                cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                table.addCell(cell);
            }
            for (Exchange exchange : exchanges) {
                table.addCell(new Phrase(exchange.getId(), medium));
                table.addCell(new Phrase(exchange.getFromname(), medium));
                table.addCell(new Phrase(exchange.getToname(), medium));
            }
            document.add(table);
            document.close();
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
        }
        return number;
    }
}
