/*
 * Builds a sales invoice as a PDF with iText and writes it to external storage. setInvoicereport
 * copies the sale's products, quantities, price tiers, totals and client record into fields, takes
 * a 14-digit number from the clock, and calls createPdfWrapper. createPdfWrapper runs createPdf
 * only when write-storage permission is already granted; otherwise it asks for the permission and
 * stops. createPdf builds borderless header tables, a bordered five-column item table, a totals
 * table, a footer and a QR image made with ZXing from the shop name, tax number, time and amounts,
 * then adds them to the document in a fixed order. The helper methods at the end build the
 * paragraphs and right-to-left cells that every table uses.
 */
package com.brinero.sharedpos.modules.sales.pdf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.brinero.sharedpos.base.AppConfig;
import com.brinero.sharedpos.base.InvoiceDate;
import com.brinero.sharedpos.base.InvoiceTaxAmount;
import com.brinero.sharedpos.base.InvoiceTotalAmount;
import com.brinero.sharedpos.base.QRBarcodeEncoder;
import com.brinero.sharedpos.base.Seller;
import com.brinero.sharedpos.base.SheredPrefranseHelper;
import com.brinero.sharedpos.base.TaxNumber;
import com.brinero.sharedpos.modules.omla.models.omla;
import com.brinero.sharedpos.modules.settings.models.Settings;
import com.brinero.sharedpos.modules.store.models.product;
import com.brinero.sharedpos.utils.Round;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fields carry the sale from setInvoicereport to createPdf, so setInvoicereport must run first
 * on an instance; all Android calls go through the context field the caller supplies.
 */
public class Invoicereport extends AppCompatActivity {
Context context;
  List<product>productsList;
  List<Double> quantitylist;
    ArrayList<String> pricesList;
  private File pdfFile;
  String invoice_id;
  String client,kind,pay_with;
  /**
   * These amounts are printed as plain double text in the totals section, with no rounding, so
   * 100.0 shows as "100.0".
   */
  double total_val,afterdiscount_shared,tax,total_after,paid,not_paid,total_not_paid_val;
  String tax_val;
  omla omla_data;
  String number;
Date c;
Bitmap logo;
    /**
     * Identifies this request when the permission result reaches the activity's permission
     * callback; both requestPermissions calls pass it.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;

    /**
     * Stores the invoice data and builds the PDF immediately. Returns a 14-digit timestamp in the
     * form ddMMyyyyHHmmss, with the 24-hour field.
     */
    public String setInvoicereport(Context activity, String pay, omla omla, List<product> data,List<Double> quantity,ArrayList<String> priceslist,String id, String cientname, double total, double shared, double txval,double finaltotal,String kind,double paid,double not_paid,double total_not_paid) {

      productsList =data;
         quantitylist=quantity;
        invoice_id=id ;
         client=cientname;
        total_val=total;
         afterdiscount_shared=shared;
         tax=txval;
         total_after=finaltotal;
        this.kind=kind;
        this.paid=paid;
        pay_with=pay;
        this.not_paid=not_paid;
        total_not_paid_val=total_not_paid;
        context=activity;
        pricesList=priceslist;

        this.tax_val=tax_val;
         this.omla_data=omla;
        // This clock read feeds only the returned number; createPdf reads the clock again for the
        // printed date, so the two can differ by the time spent in between.
        c = Calendar.getInstance().getTime();
        // Locale.US keeps ASCII digits in the number whatever the device locale is.
        SimpleDateFormat df2 = new SimpleDateFormat("ddMMyyyyHHmmss", java.util.Locale.US);

        number = df2.format(c);
        // The number is returned whether or not the PDF was written, because createPdfWrapper may
        // return early while it waits for permission.
        createPdfWrapper();
        return number;
    }

    //method to ask user to grant the permission
    private void createPdfWrapper() {

        // The PDF is written under Environment.getExternalStorageDirectory(), so without
        // WRITE_EXTERNAL_STORAGE createPdf is not reached.
        int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // shouldShowRequestPermissionRationale returns false both before the first request
                // and after "don't ask again", so in that case a dialog is shown and its OK button
                // makes the request. When it returns true, the request is made directly below. The
                // casts require the context passed to setInvoicereport to be an Activity.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showMessageOKCancel("You need to allow access to Storage",
                            (dialog, which) -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                    return;
                }
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            // Every path where permission is missing ends here without writing a file; nothing in
            // this method retries createPdf later.
            return;
        } else {
            createPdf();

        }
    }

    /**
     * Only the positive button has a listener; the negative button passes null, so it just
     * dismisses the dialog and no permission request is made.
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
        // Overwrites the time captured in setInvoicereport; the printed date uses this later
        // value.
        c = Calendar.getInstance().getTime();
        // mkdirs also creates any missing parent folders; its boolean result is not checked.
        File docsFolder = new File(Environment.getExternalStorageDirectory() + "/cashpos/invoices");
        if (!docsFolder.exists()) {
            docsFolder.mkdirs();

        }
        String pdfname = invoice_id + ".pdf";
        // The name is the invoice id plus ".pdf", so an id that repeats replaces the earlier file,
        // since FileOutputStream truncates an existing file.
        pdfFile = new File(docsFolder.getAbsolutePath(), pdfname);
        OutputStream output = null;
        try {
            output = new FileOutputStream(pdfFile);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the stream can't be opened, the user gets a toast and the method returns before
            // any document or table work.
            Toast.makeText(context, "فشل انشاء ملف الفاتوره !", Toast.LENGTH_SHORT).show();
            return;
        }

        // custom font

        Font large = FontFactory.getFont("assets/arial.ttf", BaseFont.IDENTITY_H, 21,
                Font.NORMAL);
        Font medium = FontFactory.getFont("assets/arial.ttf", BaseFont.IDENTITY_H, 12,
                Font.NORMAL);
        Font medium_Bold = FontFactory.getFont("assets/arial.ttf", BaseFont.IDENTITY_H, 13,
                Font.BOLD);
        Font small = FontFactory.getFont("assets/arial.ttf", BaseFont.IDENTITY_H, 10,
                Font.NORMAL);
//Rectangle(width, height)
        Rectangle pagesize = new Rectangle(645, 1000);
        // The page is 645 by 1000 points, and the Document constructor gives it iText's default
        // 36-point margins on each side.
        Document document = new Document(pagesize);
        // Five equal relative widths of 3, so each column takes 3/15, or 20%, of the table width.
        PdfPTable table = new PdfPTable(new float[]{3,3,3,3,3});

        table.getDefaultCell().setHorizontalAlignment(Paragraph.ALIGN_CENTER);
        table.setTotalWidth(pagesize.getWidth());
        // With width percentage set to 100, the table spans the page width inside the margins.
        table.setWidthPercentage(100);
        table.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
        PdfPCell productnamecell;
        getCellParagraph();
        Paragraph spacecell = getCellParagraph();
        spacecell.add("\n");
        spacecell.setAlignment(Paragraph.ALIGN_CENTER);
        spacecell.setFont(large);
        // One blank-line cell is reused for padding in several tables, because PdfPTable.addCell
        // copies the PdfPCell it is given.
        PdfPCell spaceemptycell=getPdfPCellNoBorder(spacecell);
        Paragraph spacecellwithtopBorder = getCellParagraph();
        spacecellwithtopBorder.add("\n");
        spacecellwithtopBorder.setAlignment(Paragraph.ALIGN_CENTER);
        spacecellwithtopBorder.setFont(large);
        getPdfPCelltopBorder(spacecellwithtopBorder);

        Paragraph paragraph8 = getCellParagraph();
        paragraph8.add(" الاجمالي");
        paragraph8.setFont(medium_Bold);
        paragraph8.setAlignment(Paragraph.ALIGN_CENTER);
       // Header cells get a light gray background and borders on all sides; they are added in the
       // order total, quantity, price, product name, item code.
       PdfPCell cell4 = getPdfPCelltopBorder(paragraph8);
       cell4.setBackgroundColor(BaseColor.LIGHT_GRAY);
       table.addCell(cell4);

        Paragraph paragraph3 = getCellParagraph();
        paragraph3.add("الكميه");
        paragraph3.setFont(medium_Bold);
        paragraph3.setAlignment(Paragraph.ALIGN_CENTER);
        PdfPCell cell3 = getPdfPCelltopBorder(paragraph3);
        cell3.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3);

        Paragraph paragraph2 = getCellParagraph();
        paragraph2.add(" السعر");
        paragraph2.setFont(medium_Bold);
        paragraph2.setAlignment(Paragraph.ALIGN_CENTER);
      PdfPCell cell2 = getPdfPCelltopBorder(paragraph2);
         cell2.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    table.addCell(cell2);

        Paragraph paragraph = getCellParagraph();
        paragraph.add(" اسم المنتج ");
        paragraph.setFont(medium_Bold);
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        PdfPCell cell6 = getPdfPCelltopBorder(paragraph);
        cell6.setBackgroundColor(BaseColor.LIGHT_GRAY);
               table.addCell(cell6);

        Paragraph paragraph0 = getCellParagraph();
        paragraph0.add(" كود الصنف ");
        paragraph0.setFont(medium_Bold);
        paragraph0.setAlignment(Paragraph.ALIGN_CENTER);
        PdfPCell cell0 = getPdfPCelltopBorder(paragraph0);
        cell0.setBackgroundColor(BaseColor.LIGHT_GRAY);
               table.addCell(cell0);
        // Marks the first row as a header so iText repeats it at the top of each page the item
        // table spans.
        table.setHeaderRows(1);

        // Sets right-to-left direction for the whole table, so the first cell of each row is
        // placed in the rightmost column.
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);


        // Index i is shared by productsList, pricesList and quantitylist, so the other two lists
        // must be at least as long as productsList. Each product adds exactly five cells (code,
        // name, price, quantity, line total), which keeps every row complete.
        for (int i = 0; i < productsList.size(); i++) {
            Paragraph code =getCellParagraph2();
            code.add("" + productsList.get(i).getCode_id());
            code.setAlignment(Paragraph.ALIGN_CENTER);
            code.setFont(medium);
            PdfPCell codecell2 =getPdfPCelltopBorder(code);
             table.addCell(codecell2);


            Paragraph name =getCellParagraph2();
            name.add("" + productsList.get(i).getName());
            name.setAlignment(Paragraph.ALIGN_CENTER);
            name.setFont(medium);
            PdfPCell productnamecell2 =getPdfPCelltopBorder(name);
            table.addCell(productnamecell2);
            // The tier string picks the unit price: "one" uses getSellprice, "two" uses
            // getSellprice2, and any other value falls through to getSellprice3.
            if(pricesList.get(i).equals("one")){
                Paragraph namecell =getCellParagraph2();
                namecell.add("" + productsList.get(i).getSellprice());
                namecell.setAlignment(Paragraph.ALIGN_CENTER);
                namecell.setFont(medium);
               productnamecell =getPdfPCelltopBorder(namecell);
                table.addCell(productnamecell);
                Paragraph sellprice =getCellParagraph2();
                // The quantity is printed with Double.toString, so a quantity of 2 appears as
                // "2.0".
                sellprice.add(""+String.valueOf(quantitylist.get(i)));
                sellprice.setAlignment(Paragraph.ALIGN_CENTER);
                sellprice.setFont(medium);
                PdfPCell productsellpricecell =getPdfPCelltopBorder(sellprice);
                table.addCell(productsellpricecell);
                Paragraph total =getCellParagraph2();
                // Line total = quantity × chosen unit price passed to Round.round with 2; for
                // example, 2.0 × 7.5 gives 15.0 before the call.
                total.add("" + Round.round(quantitylist.get(i)*productsList.get(i).getSellprice(), 2));
                total.setAlignment(Paragraph.ALIGN_CENTER);
                total.setFont(medium);
                PdfPCell productsellpricecell2 =getPdfPCelltopBorder(total);
                table.addCell(productsellpricecell2);
            }else  if(pricesList.get(i).equals("two")){
                Paragraph namecell =getCellParagraph2();
                namecell.add("" + productsList.get(i).getSellprice2());
                namecell.setAlignment(Paragraph.ALIGN_CENTER);
                namecell.setFont(medium);
               productnamecell =getPdfPCelltopBorder(namecell);
                table.addCell(productnamecell);
                Paragraph sellprice =getCellParagraph2();
                sellprice.add(""+String.valueOf(quantitylist.get(i)));
                sellprice.setAlignment(Paragraph.ALIGN_CENTER);
                sellprice.setFont(medium);
                PdfPCell productsellpricecell =getPdfPCelltopBorder(sellprice);
                table.addCell(productsellpricecell);
                Paragraph total =getCellParagraph2();
                total.add("" + Round.round(quantitylist.get(i)*productsList.get(i).getSellprice2(), 2));
                total.setAlignment(Paragraph.ALIGN_CENTER);
                total.setFont(medium);
                PdfPCell productsellpricecell2 =getPdfPCelltopBorder(total);
                table.addCell(productsellpricecell2);
            }else{
                Paragraph namecell =getCellParagraph2();
                namecell.add("" + productsList.get(i).getSellprice3());
                namecell.setAlignment(Paragraph.ALIGN_CENTER);
                namecell.setFont(medium);
                productnamecell =getPdfPCelltopBorder(namecell);
                table.addCell(productnamecell);
                Paragraph sellprice =getCellParagraph2();
                sellprice.add("" +String.valueOf(quantitylist.get(i)));
                sellprice.setAlignment(Paragraph.ALIGN_CENTER);
                sellprice.setFont(medium);
                PdfPCell productsellpricecell =getPdfPCelltopBorder(sellprice);
                table.addCell(productsellpricecell);
                Paragraph total =getCellParagraph2();
                total.add("" + Round.round(quantitylist.get(i)*productsList.get(i).getSellprice3(), 2));
                total.setAlignment(Paragraph.ALIGN_CENTER);
                total.setFont(medium);
                PdfPCell productsellpricecell2 =getPdfPCelltopBorder(total);
                table.addCell(productsellpricecell2);
            }



        }




        // Five blank cells fill exactly one row of the five-column table, leaving a blank row
        // under the last item.
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);
        table.addCell(spaceemptycell);



        try {
            // The writer must be attached before document.open so that later adds reach the output
            // stream; a DocumentException here is only logged and the method carries on.
            PdfWriter.getInstance(document, output);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        document.open();

        // Settings can be null, and each use below checks for that before reading shop details.
        Settings info=AppConfig.getsettings(context);
        Paragraph shopname =getCellParagraph2();
                if(info!=null){
                    // A null settings object and an empty name both fall back to the fixed default
                    // shop name.
                    if(!info.getName().equals("")){
                        shopname.add("" + info.getName());
                    }else{
                        shopname.add("CashPOS");
                    }
                }else{
                    shopname.add("CashPOS");
                }

                shopname.setAlignment(Paragraph.ALIGN_LEFT);
        shopname.setFont(medium_Bold);
                PdfPCell shopnamecell =getPdfPCellNoBorder(shopname);

        Paragraph title =getCellParagraph();
                title.add("فاتورة ضريبة ");
        title.setAlignment(Paragraph.ALIGN_CENTER);
        title.setFont(large);
        PdfPCell cell14 =getPdfPCellNoBorder(title);

        Paragraph invoice_id1 =getCellParagraph();
                invoice_id1.add(" رقم : " + this.invoice_id);
        invoice_id1.setAlignment(Paragraph.ALIGN_CENTER);
        invoice_id1.setFont(medium);
        PdfPCell invoice_id2 =getPdfPCellNoBorder(invoice_id1);


        Paragraph cashername =getCellParagraph();
                // Cashier line priority: the user record's name under one label, then the admin
                // record's name under another label, then the placeholder text under the user
                // label when neither record exists. An empty name also gets the placeholder.
                if(SheredPrefranseHelper.getUserData(context)!=null){
                    if(!SheredPrefranseHelper.getUserData(context).getName().equals("")){
                        cashername.add(" اسم المندوب : " +SheredPrefranseHelper.getUserData(context).getName() );
                    }else{
                        cashername.add(" اسم المندوب : " +"لا يوجد");
                    }
                }else{
                    if(SheredPrefranseHelper.getAdminData(context)!=null){
                        if(!SheredPrefranseHelper.getAdminData(context).getName().equals("")){
                            cashername.add(" اسم المشرف : " +SheredPrefranseHelper.getAdminData(context).getName() );
                        }else{
                            cashername.add(" اسم المشرف : " +"لا يوجد");
                        }
                    }else{
                        cashername.add(" اسم المندوب : " +"لا يوجد");
                    }
                }

        cashername.setAlignment(Paragraph.ALIGN_LEFT);
        cashername.setFont(medium);
        PdfPCell cashernamecell =getPdfPCellNoBorder(cashername);

        Paragraph clientname =getCellParagraph();
        clientname.add( " اسم العميل : " + client);
        clientname.setAlignment(Paragraph.ALIGN_LEFT);
        clientname.setFont(medium);
        PdfPCell clientnamecell =getPdfPCellNoBorder(clientname);


        Paragraph clienttax =getCellParagraph();
                // A null client tax number leaves only the label, so the cell is still added and
                // the two-column table keeps its layout.
                if(omla_data.getTax()!=null){
                    clienttax.add( "الرقم الضريبي للعميل : " + omla_data.getTax());
                }else{
                    clienttax.add( "الرقم الضريبي للعميل : ");
                }

        clienttax.setAlignment(Paragraph.ALIGN_LEFT);
        clienttax.setFont(medium_Bold);
        PdfPCell clienttaxcell =getPdfPCellNoBorder(clienttax);


        Paragraph clientphone =getCellParagraph();
                // Phone and address are joined with " - "; the null check covers only the phone.
                if(omla_data.getPhone()!=null){
                    clientphone.add( "بيانات العميل : " + omla_data.getPhone()+" - "+omla_data.getAddress());
                }else{
                    clientphone.add( "بيانات العميل : ");
                }

        clientphone.setAlignment(Paragraph.ALIGN_LEFT);
        clientphone.setFont(medium);
        PdfPCell clientphonecell =getPdfPCellNoBorder(clientphone);

        // creation date time cell
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The date comes from c, set at the start of createPdf, and is formatted as
        // day-month-year.
        String currentdate = df.format(c);
        Paragraph creationDate =getCellParagraph2();
        creationDate.add("التاريخ  :  " + currentdate);
        creationDate.setAlignment(Paragraph.ALIGN_RIGHT);
        creationDate.setFont(small);
        PdfPCell creationDatecell =getPdfPCellNoBorder(creationDate);
        // 12-hour time with an AM/PM marker from another new Date, so it can be slightly later
        // than the printed date.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("hh:mm:ss a",Locale.US);
        String currentTime = localDateFormat.format(new Date());

        Paragraph creationtime =getCellParagraph2();
        creationtime.add("الوقت  :  " + currentTime);
        creationtime.setAlignment(Paragraph.ALIGN_RIGHT);
        creationtime.setFont(small);
        PdfPCell creationtimecell =getPdfPCellNoBorder(creationtime);

        Paragraph tax_val =getCellParagraph();
                // When there is no settings object or no tax number, the paragraph stays empty,
                // but its cell still fills a slot in headerTable2.
                if(info!=null && info.getTax_num()!=null)
                {
                    tax_val.add("الرقم الضريبي  :  " + info.getTax_num());
                }


        tax_val.setAlignment(Paragraph.ALIGN_LEFT);
        tax_val.setFont(medium);
        PdfPCell tax_valcell =getPdfPCellNoBorder(tax_val);

            Paragraph thanks =getCellParagraph2();
                if(info!=null){
                    // Shop notes replace the default footer message only when they are not empty.
                    if(!info.getNotes().equals("")){
                        thanks.add(info.getNotes());
                    }else{
                        thanks.add("برجاء الاحتفاظ بالفاتوره لاسترجاع المشتريات .");
                    }
                }else{
                    thanks.add("برجاء الاحتفاظ بالفاتوره لاسترجاع المشتريات .");
                }

        thanks.setAlignment(Paragraph.ALIGN_CENTER);
        thanks.setFont(small);
        PdfPCell thankscell =getPdfPCellNoBorder(thanks);

        Paragraph address_phone =getCellParagraph2();
                if(info!=null){
                    // Address and phone are joined with " - "; without settings, a single space
                    // keeps the cell from being empty.
                    address_phone.add(info.getAddress()+" - "+info.getPhone());
                }else{
                    address_phone.add(" ");
                }

        address_phone.setAlignment(Paragraph.ALIGN_CENTER);
        address_phone.setFont(small);
        PdfPCell address_phonecell =getPdfPCellNoBorder(address_phone);

        // Each totals entry is a pair of cells: a value cell in bold medium and a right-aligned
        // label cell. downtable later takes the value first and then its label.
        Paragraph down1 =getCellParagraph2();
        down1.add("" + (total_val ));
        down1.setAlignment(Paragraph.ALIGN_CENTER);
        down1.setFont(medium_Bold);
        PdfPCell down1cell =getPdfPCellNoBorder(down1);
        Paragraph down_1 =getCellParagraph2();
        down_1.add("الاجمالي :  ");
        down_1.setAlignment(Paragraph.ALIGN_RIGHT);
        down_1.setFont(medium);
        PdfPCell down_1cell =getPdfPCellNoBorder(down_1);

        Paragraph down2 =getCellParagraph2();
        down2.add("" + (afterdiscount_shared ));
        down2.setAlignment(Paragraph.ALIGN_CENTER);
        down2.setFont(medium_Bold);
        PdfPCell down2cell =getPdfPCellNoBorder(down2);
        Paragraph down_2 =getCellParagraph2();
        down_2.add("بعد الخصم :  ");
        down_2.setAlignment(Paragraph.ALIGN_RIGHT);
        down_2.setFont(medium);
        PdfPCell down_2cell =getPdfPCellNoBorder(down_2);

        Paragraph down3 =getCellParagraph2();
        down3.add("" + (tax));
        down3.setAlignment(Paragraph.ALIGN_CENTER);
        down3.setFont(medium_Bold);
        PdfPCell down3cell =getPdfPCellNoBorder(down3);
        Paragraph down_3 =getCellParagraph2();
        down_3.add("قيمه الضريبة :  ");
        down_3.setAlignment(Paragraph.ALIGN_RIGHT);
        down_3.setFont(medium);
        PdfPCell down_3cell =getPdfPCellNoBorder(down_3);

        Paragraph down4 =getCellParagraph2();
        down4.add("" + (total_after));
        down4.setAlignment(Paragraph.ALIGN_CENTER);
        down4.setFont(medium_Bold);
        PdfPCell down4cell =getPdfPCellNoBorder(down4);
        Paragraph down_4 =getCellParagraph2();
        down_4.add("شامل الضريبه :");
        down_4.setAlignment(Paragraph.ALIGN_RIGHT);
        down_4.setFont(medium);
        PdfPCell down_4cell =getPdfPCellNoBorder(down_4);

                // pay_with is shown twice, in this pair and again in the down9 pair, each under
                // its own label.
                Paragraph down5 =getCellParagraph2();
                down5.add("" + pay_with);
                down5.setAlignment(Paragraph.ALIGN_CENTER);
                down5.setFont(medium_Bold);
                PdfPCell down5cell =getPdfPCellNoBorder(down5);
                Paragraph down_5 =getCellParagraph2();
                down_5.add("نوع الدفع :  ");
                down_5.setAlignment(Paragraph.ALIGN_RIGHT);
                down_5.setFont(medium);
                PdfPCell down_5cell =getPdfPCellNoBorder(down_5);

                Paragraph down6 =getCellParagraph2();
                down6.add("" + (paid ));
                down6.setAlignment(Paragraph.ALIGN_CENTER);
                down6.setFont(medium_Bold);
                PdfPCell down6cell =getPdfPCellNoBorder(down6);
                Paragraph down_6 =getCellParagraph2();
                down_6.add("مدفوع :  ");
                down_6.setAlignment(Paragraph.ALIGN_RIGHT);
                down_6.setFont(medium);
                PdfPCell down_6cell =getPdfPCellNoBorder(down_6);

                Paragraph down9 =getCellParagraph2();
                down9.add("" + pay_with);
                down9.setAlignment(Paragraph.ALIGN_CENTER);
                down9.setFont(medium_Bold);
                PdfPCell down9cell =getPdfPCellNoBorder(down9);
                Paragraph down_9 =getCellParagraph2();
                down_9.add("طريقه الدفع :");
                down_9.setAlignment(Paragraph.ALIGN_RIGHT);
                down_9.setFont(medium);
                PdfPCell down_9cell =getPdfPCellNoBorder(down_9);

        // tables holding the header, the totals and the footer

        PdfPTable headerTable = new PdfPTable(1);

        // Two columns filled row by row: time beside shop name, then date beside the shop tax
        // number.
        PdfPTable headerTable2 = new PdfPTable(2);

        PdfPTable headerTable3 = new PdfPTable(2);
        // Four columns hold two value-and-label pairs per row; the 14 cells added below make three
        // full rows plus two more cells.
        PdfPTable downtable = new PdfPTable(4);
        PdfPTable  downtable2 = new PdfPTable(1);
        // Single-column footer: the notes or default message, then address and phone.
        downtable2.addCell(thankscell);
        downtable2.addCell(address_phonecell);

                    // Pair order: after-discount amount, total, total with tax, tax amount, paid,
                    // payment kind, then payment method.
                    downtable.addCell(down2cell);
                    downtable.addCell(down_2cell);

                        downtable.addCell(down1cell);
                        downtable.addCell(down_1cell);

                        downtable.addCell(down4cell);
                        downtable.addCell(down_4cell);

                        downtable.addCell(down3cell);
                        downtable.addCell(down_3cell);
                        downtable.addCell(down6cell);
                        downtable.addCell(down_6cell);

                        downtable.addCell(down5cell);
                        downtable.addCell(down_5cell);

                        downtable.addCell(down9cell);
                        downtable.addCell(down_9cell);

                        headerTable2.addCell(creationtimecell);
                        headerTable2.addCell(shopnamecell);
                        headerTable2.addCell(creationDatecell);
                        headerTable2.addCell(tax_valcell);

                        // Blank row, title, invoice number and another blank row, stacked in one
                        // column.
                        headerTable.addCell(spaceemptycell);
                        headerTable.addCell(cell14);
               headerTable.addCell(invoice_id2);
                 headerTable.addCell(spaceemptycell);

                        // Client name beside cashier, client tax number beside client details,
                        // then a blank pair to close the block.
                        headerTable3.addCell(clientnamecell);
                 headerTable3.addCell(cashernamecell);
                         headerTable3.addCell(clienttaxcell);
                        headerTable3.addCell(clientphonecell);
                headerTable3.addCell(spaceemptycell);
                headerTable3.addCell(spaceemptycell);

        new QRCodeWriter();
        // bitmap stays null if any step of the QR encoding below throws.
        Bitmap bitmap = null;
        byte[] bytes;
        // QR code with seller, tax number, date and amounts
        try {
            String name, tax_num;
            if(SheredPrefranseHelper.getUserData(context)!=null){

                SheredPrefranseHelper.getUserData(context).getPhone();
            }else{
                if(SheredPrefranseHelper.getAdminData(context)!=null){
                    SheredPrefranseHelper.getAdminData(context).getPhone();
                }
            }
            // The QR content falls back to fixed placeholder labels when the shop name or tax
            // number is not available.
            name="اسم المؤسسه";
            if(info!=null && info.getName()!=null){
                name=info.getName();
            }
            tax_num="الرقم الضريبي";
            if(info!=null && info.getTax_num()!=null){
                tax_num=info.getTax_num();
            }

            Calendar c = Calendar.getInstance();
                SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);

                    String currentdate2 = df4.format(c.getTime());
            // Replacing the space gives a timestamp in the form yyyy-MM-ddTHH:mm:ss, taken from
            // yet another clock read.
            currentdate2=currentdate2.replace(" ","T");

            // The amounts are turned into text with Double.toString, so a tax of 15 is encoded as
            // "15.0".
            String taxPrice=tax+"";
            String finalPrice=total_after+"";
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

            Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // UTF-8 is needed so that non-ASCII characters in the shop name survive QR encoding.
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            // A margin of 1 module keeps the quiet zone small, and level L error correction leaves
            // the most room for data.
            hintMap.put(EncodeHintType.MARGIN, 1);
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            // QRBarcodeEncoder.encode combines the five wrapped values into the single string that
            // becomes the QR payload.
            String s = QRBarcodeEncoder.encode(new Seller(name), new TaxNumber(tax_num), new InvoiceDate(currentdate2), new InvoiceTotalAmount(finalPrice), new InvoiceTaxAmount(taxPrice));
            // Requests a 120×120 pixel matrix; MultiFormatWriter passes QR_CODE to its QR writer.
            BitMatrix bitMatrix = multiFormatWriter.encode(s, BarcodeFormat.QR_CODE, 120, 120, hintMap);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);

        } catch (Exception e) {
            // Any encoding failure is shown to the user as a long toast with the exception
            // message, and the method goes on.
            Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // The QR bitmap is turned into image bytes here so that iText can embed it at the end of
        // the page.
        bytes = toJPEG(bitmap);

        try {
            // Add order defines the page: header rows, optional logo, title block, client block,
            // items, totals, footer and QR image.
            document.add(headerTable2);


            // Stored logo bytes are decoded to a Bitmap and re-encoded as PNG before being handed
            // to iText's Image.
            byte[] imageInByte=info!=null ? info.getImage() : null;
            if(imageInByte!=null) {
                try {
                    InputStream is = new ByteArrayInputStream(imageInByte);
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image myImg = Image.getInstance(stream.toByteArray());
                    // The logo is drawn at 30% of its natural size and centered.
                    myImg.scalePercent(30);
                    myImg.setAlignment(Image.ALIGN_CENTER);
                    document.add(myImg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            document.add(headerTable);
            document.add(headerTable3);
            document.add(table);
            document.add(downtable);
            Image png = null;

            try {
                // A failure to read the QR bytes is only logged, and png stays null.
                png = Image.getInstance(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            document.add(downtable2);
            document.add(png);

            // Closing the document finishes the PDF and, with iText's default settings, also
            // closes the output stream opened above.
            document.close();

        } catch (DocumentException e) {
            e.printStackTrace();
        }



    }
    /**
     * Compresses the bitmap as PNG into memory; the quality value 100 has no effect for the
     * lossless PNG format.
     */
    private byte[] toJPEG(Bitmap bitmap) {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
        return buffer.toByteArray();
    }

    private Paragraph getCellParagraph() {
        Paragraph cellParagraph = new Paragraph();

        // Justified is only the starting alignment; most callers replace it before the paragraph
        // goes into a cell.
        cellParagraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
        return cellParagraph;
    }
    private Paragraph getCellParagraph2() {
        // The constructor argument sets a fixed leading of 12 points, which gives tighter line
        // spacing than getCellParagraph for item rows, totals and footer text.
        Paragraph cellParagraph = new Paragraph(12);

        cellParagraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
        return cellParagraph;
    }

    private PdfPCell getPdfPCellNoBorder( Paragraph cellParagraph) {
        PdfPCell cell = new PdfPCell();
        // Right-to-left direction lets iText order and shape Arabic text inside the cell.
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPadding(3f);

        // No border is drawn, so header and totals cells look like free text on the page.
        cell.setBorder(PdfPCell.NO_BORDER);

        // addElement puts the cell in composite mode, where the paragraph's own alignment controls
        // layout instead of the cell's alignment.
        cell.addElement(cellParagraph);
        return cell;

    }
    /**
     * Used for the item table's header and data cells, with the same padding as the borderless
     * cells so the rows line up.
     */
    private PdfPCell getPdfPCelltopBorder( Paragraph cellParagraph) {
        PdfPCell cell = new PdfPCell();
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

        // Rectangle.BOX is TOP|BOTTOM|LEFT|RIGHT, so every side of
        // the cell gets a border, not just the top.
        cell.setBorder(Rectangle.BOX);
        cell.setPadding(3f);

        cell.addElement(cellParagraph);
        return cell;

    }


}
