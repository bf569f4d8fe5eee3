/*
 * Builds a cash-box report PDF from a list of money entries. setMoneyboxreport stores the list,
 * context and period text in fields, stamps a timestamp number, then runs the storage-permission
 * check, which calls createPdf only when write access is already granted. createPdf sorts each
 * entry by whether the box balance fell, rose or stayed the same and by its notes prefix, then
 * writes one seven-cell row per entry and adds to per-category totals as it goes. The document is
 * then assembled from a one-column header table, the entry table and a two-column summary table,
 * with shared helpers giving every cell the same right-to-left layout and padding.
 */
package com.brinero.sharedpos.modules.moneybox.pdf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.brinero.sharedpos.base.AppConfig;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.modules.moneybox.models.money;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.settings.models.Settings;
import com.brinero.sharedpos.utils.Round;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Used as a plain helper object: setMoneyboxreport is the entry point, and the Context it
 * receives, not this instance, is passed to every dialog, toast, permission and database call.
 */
public class Moneyboxreport extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; the permission result goes to the Activity that
     * was given as context, tagged with this value.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * The file being written, inside the cashpos folder and named after number.
     */
    private File pdfFile;
    /**
     * Free text for the report period, printed as given in the header.
     */
    String report_date;
    /**
     * Set in setMoneyboxreport and set again in createPdf; the header date is formatted from the
     * later value.
     */
    Date date;
    List<money> moneyList;
    Context context;
    /**
     * Timestamp string that names the PDF file and is returned to the caller.
     */
    String number;

    /**
     * Returns number whether or not a PDF was written, because createPdfWrapper may only ask for
     * permission and return. moneyList must be non-null, and context must be an Activity whenever
     * write permission is missing, since createPdfWrapper casts it. Example: a call at 14:05:09
     * gives a number ending in 140509.
     */
    public String setMoneyboxreport(Context context, List<money> moneyList, String report_date) {
        this.moneyList = moneyList;
        this.context = context;
        date = Calendar.getInstance().getTime();
        // HH is the 24-hour field. The number is also the PDF file name.
        SimpleDateFormat numberFormat = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        // Two calls within the same second produce the same number, so the second report's file
        // replaces the first.
        number = numberFormat.format(date);
        this.report_date = report_date;
        // Runs synchronously; when permission is already granted the file is complete before
        // number is returned.
        createPdfWrapper();
        return number;
    }

    private void createPdfWrapper() {

        // Only WRITE_EXTERNAL_STORAGE is checked, because createPdf writes under the external
        // storage root.
        int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // Below API 23, with the permission not granted, nothing is requested and the method
            // reaches the outer return.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // When the system would not show a rationale, the dialog appears first and the
                // request is made only if the user presses the positive button; otherwise the
                // request is made directly below.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel("You need to allow access to Storage",
                            (dialog, which) -> {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                    // Returning here keeps the direct request below from also firing while the
                    // dialog is open.
                    return;
                }
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            // No PDF is produced on this path during this call; createPdf runs only in the else
            // branch.
            return;
        } else {
            createPdf();
        }

    }

    /**
     * The negative button has a null listener, so it only dismisses the dialog and makes no
     * request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("تأكيد", okListener)
                .setNegativeButton("الغاء", null)
                .create()
                .show();
    }

    private void createPdf() {
        // Refreshed so the header time matches when writing starts; it can differ by seconds from
        // the time encoded in number.
        date = Calendar.getInstance().getTime();
        File docsFolder = new File(Environment.getExternalStorageDirectory() + "/cashpos");
        if (!docsFolder.exists()) {
            // mkdir creates only the last folder level and its result is not checked; a failed
            // creation shows up as the FileNotFoundException below.
            docsFolder.mkdir();
        }
        String pdfname = number + ".pdf";
        pdfFile = new File(docsFolder.getAbsolutePath(), pdfname);
        OutputStream output = null;
        try {
            // FileOutputStream truncates any existing file with the same name.
            output = new FileOutputStream(pdfFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "فشل انشاء ملف التقرير !", Toast.LENGTH_SHORT).show();
            // Returning here leaves no document open and no report written.
            return;
        }


        // IDENTITY_H loads the font with Unicode encoding, which the Arabic text in the cells
        // needs; all four fonts use the same file and differ only in size and style.
        Font large = FontFactory.getFont("assets/arial.ttf",
                BaseFont.IDENTITY_H,
                19, Font.NORMAL);
        Font medium = FontFactory.getFont("assets/arial.ttf",
                BaseFont.IDENTITY_H,
                10, Font.NORMAL);
        Font medium_Bold = FontFactory.getFont("assets/arial.ttf",
                BaseFont.IDENTITY_H,
                11, Font.BOLD);

        Font small = FontFactory.getFont("assets/arial.ttf",
                BaseFont.IDENTITY_H,
                8, Font.NORMAL);


        // A custom page of 645 by 1200 points rather than a standard paper size.
        Rectangle pagesize = new Rectangle(645, 1200);
        Document document = new Document(pagesize);

        // Seven equal-weight columns, one for each field of an entry row.
        PdfPTable table = new PdfPTable(new float[]{3, 3, 3, 3, 3, 3, 3});

        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        // The total width applies only when the width is locked; with the default unlocked width,
        // the 100 percent set on the next line governs when the table is added to the document.
        table.setTotalWidth(pagesize.getWidth());
        table.setWidthPercentage(100);
        table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);


        Paragraph paragraph5 = getCellParagraph();
        Paragraph paragraph8 = getCellParagraph();
        Paragraph paragraph9 = getCellParagraph();


        paragraph5.add(" ملاحظات");
        paragraph5.setFont(medium_Bold);
        // Header cells use the top-border helper and a light gray background, and each is added as
        // soon as it is built, so the order of the addCell calls sets their column order.
        PdfPCell cell5 = getPdfPCelltopBorder(paragraph5);
        cell5.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5);


        Paragraph paragraph3 = getCellParagraph();


        paragraph8.add("  طريقه الدفع");
        paragraph8.setFont(medium_Bold);
        PdfPCell cell8 = getPdfPCelltopBorder(paragraph8);
        cell8.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell8);


        //report period cell
        Paragraph creationDate2 = getCellParagraph();
        // report_date is shown as given; this cell is built here but added to headerTable only
        // later.
        creationDate2.add("مده التقرير  :  " + report_date);
        creationDate2.setAlignment(Paragraph.ALIGN_LEFT);
        creationDate2.setFont(medium);

        PdfPCell creationDatecell2 = getPdfPCellNoBorder(creationDate2);


        paragraph9.add(" التاريخ");
        paragraph9.setFont(medium_Bold);
        PdfPCell cell9 = getPdfPCelltopBorder(paragraph9);
        cell9.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell9);

        Paragraph paragraph6 = getCellParagraph();
        paragraph6.add("  العميل");
        paragraph6.setFont(medium_Bold);
        PdfPCell cell6 = getPdfPCelltopBorder(paragraph6);
        cell6.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell6);


        paragraph3.add(" بعد العمليه");
        paragraph3.setFont(medium_Bold);
        PdfPCell cell31 = getPdfPCelltopBorder(paragraph3);
        cell31.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell31);

        Paragraph paragraph2 = getCellParagraph();
        paragraph2.add("  المبلغ");
        paragraph2.setFont(medium_Bold);
        PdfPCell cell21 = getPdfPCelltopBorder(paragraph2);
        cell21.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell21);

        //color the first row

        Paragraph paragraph = getCellParagraph();
        paragraph.add("   العمليه");
        paragraph.setFont(medium_Bold);
        PdfPCell cell10 = getPdfPCelltopBorder(paragraph);
        cell10.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell10);


        // Marks the first row, the seven gray cells, as a header that iText repeats at the top of
        // every page the table spans.
        table.setHeaderRows(1);
        // Right-to-left direction lays out the columns starting from the right and, together with
        // the RTL cells, lets iText shape the Arabic text.
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);


        //space cell with no border
        Paragraph spacecell = getCellParagraph();
        // A newline in the 19-point font gives the spacer its height.
        spacecell.add("\n");
        spacecell.setAlignment(Paragraph.ALIGN_CENTER);
        spacecell.setFont(large);
        PdfPCell spaceemptycell = getPdfPCellNoBorder(spacecell);


        Paragraph spacecellwithtopBorder = getCellParagraph();
        spacecellwithtopBorder.add("\n");
        spacecellwithtopBorder.setAlignment(Paragraph.ALIGN_CENTER);
        spacecellwithtopBorder.setFont(large);
        PdfPCell spacecellwithtopBordercell = getPdfPCelltopBorder(spacecellwithtopBorder);

        // Seven spacer cells make one full blank row under the header.
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);


        // Running totals filled in by the loop; each one stays zero when no entry falls into its
        // category.
        double total_masrouf = 0;
        double total_cash = 0;
        double total_agel = 0;
        double total_agel_2 = 0;
        double total_pay = 0;
        double total_pay_box = 0;
        double total_pay_bank = 0;
        double total_pay_pos = 0;
        double total_sadad = 0;
        double total_sadad_pos = 0;
        double total_sadad_box = 0;
        double total_sadad_bank = 0;
        double total_accountant = 0;
        double total_buy = 0;
        double total_bank = 0;
        // Database helper used both for invoice totals in the loop and for the current box total
        // after it.
        DataBaseHelper db = new DataBaseHelper(context);
        // Each entry adds exactly seven cells, so every row lines up with the seven header
        // columns.
        for (int i = 0; i < moneyList.size(); i++) {
            try {
                // Each entry's notes must be non-null. A null is caught here, but the startsWith
                // calls further down are outside any try and would throw.
                if (moneyList.get(i).getNotes().startsWith("مبيعات فاتوره أجل رقم ")) {
                    // 22 is the length of the prefix tested just above, so the substring is the
                    // invoice id that follows it. A non-numeric remainder throws and is swallowed
                    // by the empty catch, which leaves total_agel_2 unchanged for this entry.
                    int invoice_id = Integer.parseInt(moneyList.get(i).getNotes().substring(22));
                    if (moneyList.get(i).getPay().equals("box")) {
                        // Adds the unpaid part of the invoice, which is its stored total minus
                        // what this entry paid. The paid part is value for box and notvalue for
                        // pos and bank. Example: an invoice total of 500 with 200 paid by box adds
                        // 300.
                        total_agel_2 = total_agel_2 + (db.gettotalbyid("" + invoice_id) - moneyList.get(i).getValue());
                    } else if (moneyList.get(i).getPay().equals("pos")) {
                        total_agel_2 = total_agel_2 + (db.gettotalbyid("" + invoice_id) - Double.parseDouble(moneyList.get(i).getNotvalue()));
                    } else if (moneyList.get(i).getPay().equals("bank")) {
                        total_agel_2 = total_agel_2 + (db.gettotalbyid("" + invoice_id) - Double.parseDouble(moneyList.get(i).getNotvalue()));
                    }
                }
            } catch (Exception e) {
            }


            Paragraph name2 = getCellParagraph2();

            // The balances before and after the entry set the direction: a drop means money left
            // the box, a rise means money came in, and equal means the balance did not change.
            double totalbefore = moneyList.get(i).getTotalbefore();
            double totalAfter = moneyList.get(i).getTotalAfter();
            // Within each direction the notes prefix picks the row label and the total to
            // increase; the first matching prefix wins, so the order of the branches matters.
            if (totalbefore > totalAfter) {
                if (moneyList.get(i).getNotes().startsWith("مصروف")) {
                    total_masrouf += moneyList.get(i).getValue();
                    name2.add(" مصروفات ");
                } else if (moneyList.get(i).getNotes().startsWith("خصم مبلغ المورد")) {
                    // pay must be non-null for entries with this prefix, because equals is called
                    // on it without a null check. Box amounts come from value; pos and bank
                    // amounts come from notvalue parsed as a double.
                    if (moneyList.get(i).getPay().equals("box")) {
                        total_sadad_box += moneyList.get(i).getValue();
                        total_sadad += moneyList.get(i).getValue();
                    } else if (moneyList.get(i).getPay().equals("pos")) {
                        total_sadad_pos += Double.parseDouble(moneyList.get(i).getNotvalue());
                        total_sadad += Double.parseDouble(moneyList.get(i).getNotvalue());
                    } else if (moneyList.get(i).getPay().equals("bank")) {
                        total_sadad_bank += Double.parseDouble(moneyList.get(i).getNotvalue());
                        total_sadad += Double.parseDouble(moneyList.get(i).getNotvalue());
                    }
                    name2.add(" سداد ");
                } else if (moneyList.get(i).getNotes().startsWith("مشتريات")) {
                    total_buy += moneyList.get(i).getValue();
                    name2.add(" مشتريات ");
                } else if (moneyList.get(i).getNotes().startsWith("مبيعات") && moneyList.get(i).getNotes().contains("أجل")) {
                    // Reached only when the notes start with the sales word and also contain the
                    // deferred word; other sales entries with a falling balance go to the final
                    // else.
                    name2.add("  أجل ");
                    total_agel += moneyList.get(i).getValue();
                } else {
                    // Any other decrease counts as a withdrawal to the accountant.
                    total_accountant += moneyList.get(i).getValue();
                    name2.add(" سحب ");
                }


            } else {
                if (moneyList.get(i).getTotalbefore() < moneyList.get(i).getTotalAfter()) {
                    // The contains checks run in order, so notes that contain both words are
                    // counted as cash.
                    if (moneyList.get(i).getNotes().startsWith("مبيعات") && moneyList.get(i).getNotes().contains("كاش")) {
                        name2.add("  كاش ");
                        total_cash += moneyList.get(i).getValue();
                    } else if (moneyList.get(i).getNotes().startsWith("مبيعات") && moneyList.get(i).getNotes().contains("أجل")) {
                        name2.add("  أجل ");
                        total_agel += moneyList.get(i).getValue();
                    } else if (moneyList.get(i).getNotes().startsWith("دفع مبلغ العميل")) {
                        name2.add(" تحصيل ");
                        // The payment split is guarded against nulls, but total_pay below still
                        // adds value for every such entry, including ones where pay or notvalue is
                        // null and no split total changes.
                        if (moneyList.get(i).getPay() != null && moneyList.get(i).getNotvalue() != null) {
                            if (moneyList.get(i).getPay().equals("box")) {
                                total_pay_box += moneyList.get(i).getValue();
                            } else if (moneyList.get(i).getPay().equals("pos")) {
                                total_pay_pos += Double.parseDouble(moneyList.get(i).getNotvalue());
                            } else if (moneyList.get(i).getPay().equals("bank")) {
                                total_pay_bank += Double.parseDouble(moneyList.get(i).getNotvalue());
                            }
                        }

                        total_pay += moneyList.get(i).getValue();

                    } else {
                        // Other increases are labelled as additions and add to no total.
                        name2.add(" اضافه ");
                    }
                } else if (moneyList.get(i).getTotalbefore() == moneyList.get(i).getTotalAfter()) {
                    // With equal balances, any notes starting with the sales word count as
                    // deferred, without checking for the deferred word. Entries here that match
                    // none of the prefixes get an empty label cell.
                    if (moneyList.get(i).getNotes().startsWith("مبيعات")) {
                        name2.add(" أجل ");
                        total_agel += moneyList.get(i).getValue();
                    } else if (moneyList.get(i).getNotes().startsWith("مشتريات")) {
                        total_buy += moneyList.get(i).getValue();
                        name2.add(" مشتريات ");
                    } else if (moneyList.get(i).getNotes().startsWith("دفع مبلغ العميل")) {
                        name2.add(" تحصيل ");
                        if (moneyList.get(i).getPay() != null && moneyList.get(i).getNotvalue() != null) {
                            if (moneyList.get(i).getPay().equals("box")) {
                                total_pay_box += moneyList.get(i).getValue();
                            } else if (moneyList.get(i).getPay().equals("pos")) {
                                total_pay_pos += Double.parseDouble(moneyList.get(i).getNotvalue());
                            } else if (moneyList.get(i).getPay().equals("bank")) {
                                total_pay_bank += Double.parseDouble(moneyList.get(i).getNotvalue());
                            }
                        }
                        total_pay += moneyList.get(i).getValue();
                    } else if (moneyList.get(i).getNotes().startsWith("خصم مبلغ المورد")) {
                        // Same split as the supplier branch for falling balances, including the
                        // requirement that pay is non-null.
                        if (moneyList.get(i).getPay().equals("box")) {
                            total_sadad_box += moneyList.get(i).getValue();
                            total_sadad += moneyList.get(i).getValue();
                        } else if (moneyList.get(i).getPay().equals("pos")) {
                            total_sadad_pos += Double.parseDouble(moneyList.get(i).getNotvalue());
                            total_sadad += Double.parseDouble(moneyList.get(i).getNotvalue());
                        } else if (moneyList.get(i).getPay().equals("bank")) {
                            total_sadad_bank += Double.parseDouble(moneyList.get(i).getNotvalue());
                            total_sadad += Double.parseDouble(moneyList.get(i).getNotvalue());
                        }
                        name2.add(" سداد ");
                    }
                }

            }


            // The seven data cells follow in a fixed order: label, amount, balance after, client,
            // date, payment, notes.
            name2.setAlignment(Paragraph.ALIGN_CENTER);
            name2.setFont(medium);
            PdfPCell productnamecell2 = getPdfPCelltopBorder(name2);
            table.addCell(productnamecell2);

            Paragraph namecell = getCellParagraph2();

            // For deferred-invoice entries the amount cell shows the full invoice total from the
            // database instead of the entry's value; any parse or lookup exception falls back to
            // the value.
            if (moneyList.get(i).getNotes().startsWith("مبيعات فاتوره أجل رقم ")) {
                try {
                    int invoice_id = Integer.parseInt(moneyList.get(i).getNotes().substring(22));

                    namecell.add(db.gettotalbyid("" + invoice_id) + "");
                } catch (Exception e) {
                    namecell.add("" + moneyList.get(i).getValue());
                }
            } else {
                namecell.add("" + moneyList.get(i).getValue());
            }

            namecell.setAlignment(Paragraph.ALIGN_CENTER);
            namecell.setFont(medium);
            PdfPCell productnamecell = getPdfPCelltopBorder(namecell);
            table.addCell(productnamecell);

            //balance after cell
            Paragraph quantity = getCellParagraph2();
            quantity.add("" + moneyList.get(i).getTotalAfter());

            quantity.setAlignment(Paragraph.ALIGN_CENTER);
            quantity.setFont(medium);

            PdfPCell productQuantitycell = getPdfPCelltopBorder(quantity);
            table.addCell(productQuantitycell);


            Paragraph sellprice2 = getCellParagraph2();
            // A null client name gives an empty cell, keeping the row at seven cells.
            if (moneyList.get(i).getClient_name() != null) {
                sellprice2.add("" + moneyList.get(i).getClient_name());
            } else {
                sellprice2.add("");
            }

            sellprice2.setAlignment(Paragraph.ALIGN_CENTER);
            sellprice2.setFont(small);
            PdfPCell productsellpricecell2 = getPdfPCelltopBorder(sellprice2);
            table.addCell(productsellpricecell2);


            Paragraph sellprice = getCellParagraph2();
            // The time is appended only when present; the date is added as it is.
            if (moneyList.get(i).getTime() != null) {
                sellprice.add(moneyList.get(i).getDate() + " " + moneyList.get(i).getTime());
            } else {
                sellprice.add(moneyList.get(i).getDate());
            }

            sellprice.setAlignment(Paragraph.ALIGN_CENTER);
            sellprice.setFont(small);
            PdfPCell productsellpricecell = getPdfPCelltopBorder(sellprice);
            table.addCell(productsellpricecell);

            Paragraph paycell = getCellParagraph2();
            // Both pay and notvalue must be non-null for the payment cell to get text; otherwise
            // it stays empty. The box case shows value, while pos and bank show notvalue.
            if (moneyList.get(i).getPay() != null && moneyList.get(i).getNotvalue() != null) {
                if (moneyList.get(i).getPay().equals("box")) {
                    paycell.add("نقدي : " + moneyList.get(i).getValue());
                } else if (moneyList.get(i).getPay().equals("pos")) {
                    paycell.add("نقاط بيع : " + moneyList.get(i).getNotvalue());
                } else if (moneyList.get(i).getPay().equals("bank")) {
                    paycell.add(" بنكي  : " + moneyList.get(i).getNotvalue());
                    // total_bank is added to only here, from bank entries that pass the null
                    // guard, whatever category branch the entry took above.
                    total_bank += Double.parseDouble(moneyList.get(i).getNotvalue());
                }
            }

            paycell.setAlignment(Paragraph.ALIGN_CENTER);
            paycell.setFont(medium);
            PdfPCell productpaycell = getPdfPCelltopBorder(paycell);
            table.addCell(productpaycell);


            //notes cell
            Paragraph smalltotal = getCellParagraph2();
            smalltotal.add("" + moneyList.get(i).getNotes());

            smalltotal.setAlignment(Paragraph.ALIGN_CENTER);
            smalltotal.setFont(small);
            PdfPCell smalltotalcell = getPdfPCelltopBorder(smalltotal);
            table.addCell(smalltotalcell);


        }

        // A final blank row with top borders closes the table with a line under the last entry.
        table.addCell(spacecellwithtopBordercell);
        table.addCell(spacecellwithtopBordercell);
        table.addCell(spacecellwithtopBordercell);
        table.addCell(spacecellwithtopBordercell);
        table.addCell(spacecellwithtopBordercell);
        table.addCell(spacecellwithtopBordercell);
        table.addCell(spacecellwithtopBordercell);


        try {
            // Binds the document to the output stream; this must run before document.open. A
            // failure is only printed, and execution continues to open the document.
            PdfWriter.getInstance(document, output);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        document.open();


        // The shop name falls back to the fixed app name when there are no settings or the stored
        // name is empty; a null name would throw at equals.
        Settings info = AppConfig.getsettings(context);
        Paragraph shopname = getCellParagraph2();
        if (info != null) {
            if (!info.getName().equals("")) {
                shopname.add("" + info.getName());
            } else {
                shopname.add("CashPOS");
            }
        } else {
            shopname.add("CashPOS");
        }

        shopname.setAlignment(Paragraph.ALIGN_CENTER);
        shopname.setFont(large);
        PdfPCell shopnamecell = getPdfPCellNoBorder(shopname);

        //title cell
        Paragraph title = getCellParagraph();
        title.add("تقرير الخزينه");
        title.setAlignment(Paragraph.ALIGN_CENTER);
        title.setFont(large);
        PdfPCell cell110 = getPdfPCellNoBorder(title);

        //shift cashier name cell
        Paragraph cashername = getCellParagraph();

        // The user record takes precedence over the admin record; when neither exists, the label
        // is printed with no name.
        if (SheredPrefranseHelper.getUserData(context) != null) {
            cashername.add(" اسم المندوب : " + SheredPrefranseHelper.getUserData(context).getName());
        } else if (SheredPrefranseHelper.getAdminData(context) != null) {
            cashername.add(" اسم المندوب : " + SheredPrefranseHelper.getAdminData(context).getName());
        } else {
            cashername.add(" اسم المندوب : ");
        }
        cashername.setAlignment(Paragraph.ALIGN_LEFT);
        cashername.setFont(medium);
        PdfPCell cashernamecell = getPdfPCellNoBorder(cashername);

        //current date cell
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        // Uses the date refreshed at the start of createPdf, in 24-hour form.
        String currentdate = dateFormat.format(date);
        Paragraph creationDate = getCellParagraph();
        creationDate.add("التاريخ  :  " + currentdate);
        creationDate.setAlignment(Paragraph.ALIGN_LEFT);
        creationDate.setFont(medium);
        PdfPCell creationDatecell = getPdfPCellNoBorder(creationDate);


        //thanks cell
        Paragraph thanks = getCellParagraph2();
        thanks.add("CashPOS لخدمات البيع الذكيه ");
        thanks.setAlignment(Paragraph.ALIGN_CENTER);
        thanks.setFont(small);
        PdfPCell thankscell = getPdfPCellNoBorder(thanks);


        //total masrouf cell
        Paragraph total1 = getCellParagraph2();
        // Round.round with 3 keeps three decimals on this total and several others; some totals
        // further down are printed unrounded.
        total1.add("اجمالي المصروفات : " + Round.round(total_masrouf, 3));
        total1.setAlignment(Paragraph.ALIGN_CENTER);
        total1.setFont(medium);
        PdfPCell total1cell = getPdfPCellNoBorder(total1);

        //total cash cell
        Paragraph total2 = getCellParagraph2();
        total2.add("اجمالي المبيعات الكاش : " + Round.round(total_cash, 3));
        total2.setAlignment(Paragraph.ALIGN_CENTER);
        total2.setFont(medium);
        PdfPCell total1cel2 = getPdfPCellNoBorder(total2);

        //total agel cell
        Paragraph total3 = getCellParagraph2();
        total3.add("اجمالي المبيعات الاجل : " + Round.round(total_agel, 3));
        total3.setAlignment(Paragraph.ALIGN_CENTER);
        total3.setFont(medium);
        PdfPCell total1cel3 = getPdfPCellNoBorder(total3);


        //total cash and agel cell
        Paragraph total_2_3 = getCellParagraph2();
        // Combined sales, meaning cash plus deferred, each already summed in the loop.
        total_2_3.add("اجمالي المبيعات كاش واجل  : " + Round.round(total_cash + total_agel, 3));
        total_2_3.setAlignment(Paragraph.ALIGN_CENTER);
        total_2_3.setFont(medium);
        PdfPCell total1cel_2_3 = getPdfPCellNoBorder(total_2_3);

        //total pay cell
        Paragraph total4 = getCellParagraph2();
        total4.add("اجمالي التحصيل من العملاء : " + Round.round(total_pay, 3));
        total4.setAlignment(Paragraph.ALIGN_CENTER);
        total4.setFont(medium);
        PdfPCell total1cel4 = getPdfPCellNoBorder(total4);

        //total_cash + total pay cell
        Paragraph total13 = getCellParagraph2();
        // Cash sales plus customer collections.
        total13.add("اجمالي التحصيل والكاش  : " + Round.round(total_pay + total_cash, 3));
        total13.setAlignment(Paragraph.ALIGN_CENTER);
        total13.setFont(medium);
        PdfPCell total1cel13 = getPdfPCellNoBorder(total13);

        //total agel cell 2
        Paragraph total14 = getCellParagraph2();
        total14.add("اجمالي اجل  : " + total_agel_2);
        total14.setAlignment(Paragraph.ALIGN_CENTER);
        total14.setFont(medium);
        PdfPCell total1cel14 = getPdfPCellNoBorder(total14);

        Paragraph total5 = getCellParagraph2();
        total5.add("اجمالي تحصيل العملاء نقدي : " + Round.round(total_pay_box, 3));
        total5.setAlignment(Paragraph.ALIGN_CENTER);
        total5.setFont(medium);
        PdfPCell total1cel5 = getPdfPCellNoBorder(total5);

        Paragraph total6 = getCellParagraph2();
        total6.add("اجمالي تحصيل العملاء بنكي : " + (total_pay_bank));
        total6.setAlignment(Paragraph.ALIGN_CENTER);
        total6.setFont(medium);
        PdfPCell total1cel6 = getPdfPCellNoBorder(total6);

        Paragraph total7 = getCellParagraph2();
        total7.add("اجمالي تحصيل العملاء نقاط بيع : " + (total_pay_pos));
        total7.setAlignment(Paragraph.ALIGN_CENTER);
        total7.setFont(medium);
        PdfPCell total1cel7 = getPdfPCellNoBorder(total7);

        Paragraph total8 = getCellParagraph2();
        total8.add("اجمالي السداد للموردين : " + (total_sadad));
        total8.setAlignment(Paragraph.ALIGN_CENTER);
        total8.setFont(medium);
        PdfPCell total1cel8 = getPdfPCellNoBorder(total8);

        Paragraph total9 = getCellParagraph2();
        total9.add("اجمالي سداد للموردين نقدي : " + (total_sadad_box));
        total9.setAlignment(Paragraph.ALIGN_CENTER);
        total9.setFont(medium);
        PdfPCell total1cel9 = getPdfPCellNoBorder(total9);

        Paragraph total10 = getCellParagraph2();
        total10.add("اجمالي سداد للموردين بنكي : " + (total_sadad_bank));
        total10.setAlignment(Paragraph.ALIGN_CENTER);
        total10.setFont(medium);
        PdfPCell total1cel10 = getPdfPCellNoBorder(total10);

        Paragraph total11 = getCellParagraph2();
        total11.add("اجمالي سداد للموردين نقاط بيع : " + (total_sadad_pos));
        total11.setAlignment(Paragraph.ALIGN_CENTER);
        total11.setFont(medium);
        PdfPCell total1cel11 = getPdfPCellNoBorder(total11);

        Paragraph total22 = getCellParagraph2();
        total22.add("اجمالي التحويلات البنكيه : " + total_bank);
        total22.setAlignment(Paragraph.ALIGN_CENTER);
        total22.setFont(medium);
        PdfPCell total22cel11 = getPdfPCellNoBorder(total22);

        Paragraph total12 = getCellParagraph2();
        total12.add("اجمالي المشتريات : " + total_buy);
        total12.setAlignment(Paragraph.ALIGN_CENTER);
        total12.setFont(medium);
        PdfPCell total1cel12 = getPdfPCellNoBorder(total12);

        Paragraph total_99 = getCellParagraph2();
        // Walks the whole transactions cursor and keeps column 3 of the last row, so the current
        // box total shown is that row's value; with no rows the text stays empty. Example: rows
        // ending with 100.0 and then 250.0 show 250.0.
        Cursor res = db.getallTransactions();
        String total_txt = "";
        if (res != null && res.getCount() > 0) {
            while (res.moveToNext()) {

                total_txt = "" + res.getDouble(3);
            }
        }
        // Closed after reading; the value has already been turned into a string.
        if (res != null) res.close();
        total_99.add("اجمالي الصندوق الحالي : " + total_txt);
        total_99.setAlignment(Paragraph.ALIGN_CENTER);
        total_99.setFont(medium);
        PdfPCell total_cell_99 = getPdfPCellNoBorder(total_99);


        Paragraph total_99_2 = getCellParagraph2();
        // Sum of decreases that matched no other prefix.
        total_99_2.add("سحب للمحاسب  : " + Round.round(total_accountant, 3));
        total_99_2.setAlignment(Paragraph.ALIGN_CENTER);
        total_99_2.setFont(medium);
        PdfPCell total_cell_99_2 = getPdfPCellNoBorder(total_99_2);


        // The header table has one column, so each cell takes a full line; the summary has two
        // columns, so its cells pair up in the order they are added.
        PdfPTable headerTable = new PdfPTable(1);
        PdfPTable downtable = new PdfPTable(2);
        // Fourteen cells are added, an even count, so every two-column row is filled.
        downtable.addCell(total1cel2);
        downtable.addCell(total1cel3);

        downtable.addCell(total1cel_2_3);
        downtable.addCell(total1cel13);
        downtable.addCell(total1cel4);
        downtable.addCell(total1cel5);
        downtable.addCell(total1cel6);
        downtable.addCell(total1cell);


        downtable.addCell(total_cell_99);


        downtable.addCell(total22cel11);
        downtable.addCell(total_cell_99_2);


        // This spacer completes the sixth row; the credit line and the final spacer form the last
        // row.
        downtable.addCell(spaceemptycell);
        downtable.addCell(thankscell);
        downtable.addCell(spaceemptycell);


        // Header order from top to bottom: creation date, report period, shop name, title, blank,
        // cashier, blank.
        headerTable.addCell(creationDatecell);
        headerTable.addCell(creationDatecell2);
        headerTable.addCell(shopnamecell);
        headerTable.addCell(cell110);
        headerTable.addCell(spaceemptycell);

        headerTable.addCell(cashernamecell);
        headerTable.addCell(spaceemptycell);


        try {
            // The order of the adds is the page order: header, entries, summary. An exception from
            // any add skips document.close.
            document.add(headerTable);
            document.add(table);
            document.add(downtable);


            // Closing the document writes out the finished PDF.
            document.close();
        } catch (DocumentException e) {
            e.printStackTrace();
        }


    }

    /**
     * Paragraph with default leading, used for header labels and header-table cells.
     */
    private Paragraph getCellParagraph() {
        Paragraph paragraph = new Paragraph();
        paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
        return paragraph;

    }

    /**
     * Same as getCellParagraph but with a fixed leading of 12 points, used for entry cells and
     * summary lines.
     */
    private Paragraph getCellParagraph2() {
        Paragraph paragraph = new Paragraph(12);
        paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
        return paragraph;

    }

    /**
     * Borderless cell for header and summary lines. RTL run direction lets iText lay out and shape
     * the Arabic text right to left, and the padding is 3 points on every side.
     */
    private PdfPCell getPdfPCellNoBorder(Paragraph paragraph) {
        PdfPCell cell = new PdfPCell();
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPadding(3);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.addElement(paragraph);
        return cell;
    }

    /**
     * Same as the borderless helper except for a top border only, which draws the line between
     * table rows.
     */
    private PdfPCell getPdfPCelltopBorder(Paragraph paragraph) {
        PdfPCell cell = new PdfPCell();
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPadding(3);
        cell.setBorder(Rectangle.TOP);
        cell.addElement(paragraph);
        return cell;
    }

}
