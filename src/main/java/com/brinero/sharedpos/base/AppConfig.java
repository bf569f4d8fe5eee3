package com.brinero.sharedpos.base;

import android.content.Context;
import android.database.Cursor;

import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;
import com.brinero.sharedpos.modules.settings.models.Settings;

public class AppConfig {

  /**
   * The shop settings saved in the database, or null when none are saved.
   */
  public static Settings getsettings(Context context) {
    DataBaseHelper db = new DataBaseHelper(context);
    Cursor res = db.getsettings();
    Settings settings = null;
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
    res.close();
    return settings;
  }
}
