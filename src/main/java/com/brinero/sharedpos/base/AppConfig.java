/*
 * Reads the saved shop settings from the local database into a Settings object, and sends a bitmap
 * to the USB printer through the binder held by MainActivity. The two static helpers share no
 * state. Printing needs MainActivity.binder to be set before it is called.
 */
package com.brinero.sharedpos.base;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.brinero.sharedpos.modules.home.views.MainActivity;
import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.settings.models.Settings;

import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

  /**
   * The shop settings saved in the database, or null when none are saved.
   */
  public static Settings getsettings(Context context) {
    DataBaseHelper db = new DataBaseHelper(context);
    Cursor res = db.getsettings();
    Settings settings = null;
    // moveToLast picks the last row when several settings rows exist, and an empty cursor leaves
    // settings null. Column 0 is skipped, and columns 1 to 7 fill the setters in the order below.
    if (res.moveToLast()) {
      settings = new Settings();
      settings.setName(res.getString(1));
      settings.setTax_num(res.getString(2));
      settings.setNotes(res.getString(3));
      settings.setAddress(res.getString(4));
      settings.setPhone(res.getString(5));
      settings.setImage(res.getBlob(6));
      settings.setTax_added(res.getString(7));
    }
    // The cursor is closed whether or not a row was found.
    res.close();
    return settings;
  }

  /**
   * Prints the bitmap on the USB printer: the printer is initialised, then the image goes as an
   * ESC/POS raster, dithered and left aligned.
   */
  public static void printUSBbitamp(Bitmap bitmap) {
    // Both callbacks are empty, so the caller is never told whether the write succeeded or failed.
    MainActivity.binder.writeDataByYouself(new UiExecute() {
      @Override
      public void onsucess() {
      }

      @Override
      public void onfailed() {
      }
    }, () -> {
      // Initialisation goes first, so the raster is sent after the printer is reset. The bitmap's
      // own width is passed as the print width.
      List<byte[]> list = new ArrayList<>();
      list.add(DataForSendToPrinterPos80.initializePrinter());
      list.add(DataForSendToPrinterPos80.printRasterBmp(0, bitmap, BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Left, bitmap.getWidth()));
      return list;
    });
  }
}
