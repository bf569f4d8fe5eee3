/*
 * Stores session data in one private preferences file. Admin and user objects are kept as Gson
 * JSON under fixed keys, and the printer type and delivery flag as plain strings. Reads of objects
 * go through read, which turns a missing key into null rather than an empty object. Writes use
 * commit, so they finish before the call returns.
 */
package com.brinero.sharedpos.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinero.sharedpos.modules.adminpanel.models.adminmodel;
import com.brinero.sharedpos.modules.login.models.User;
import com.google.gson.Gson;

/**
 * The signed-in admin or shop user, the current cashier, the printer type and the delivery flag,
 * kept in SharedPreferences. A missing entry reads as null.
 */
public class SheredPrefranseHelper {

  private static final String PREFS = "sharedpos";

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  private static <T> T read(Context context, String key, Class<T> type) {
    String json = prefs(context).getString(key, null);
    // Gson maps the JSON back by field name, so a renamed field in adminmodel or User reads as its
    // default from data saved before the rename.
    return json == null ? null : new Gson().fromJson(json, type);
  }

  public static adminmodel getAdminData(Context context) {
    return read(context, "admin", adminmodel.class);
  }

  public static void addAdminData(Context context, adminmodel admin) {
    // commit writes synchronously, and its boolean result is ignored here.
    prefs(context).edit().putString("admin", new Gson().toJson(admin)).commit();
  }

  public static User getUserData(Context context) {
    return read(context, "user", User.class);
  }

  public static void addUserData(Context context, User user) {
    prefs(context).edit().putString("user", new Gson().toJson(user)).commit();
  }

  /**
   * Only a reader exists for the cashier key, so it returns null until something stores JSON under
   * that key.
   */
  public static User getcurrentcashier(Context context) {
    return read(context, "cashier", User.class);
  }

  public static String getprinter_type(Context context) {
    return prefs(context).getString("printer_type", null);
  }

  public static void addprinter_type(Context context, String type) {
    prefs(context).edit().putString("printer_type", type).commit();
  }

  public static String getdelivery(Context context) {
    return prefs(context).getString("delivery", null);
  }
}
