package com.brinero.sharedpos.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a file through the system chooser. FileProvider maps the path to a content URI under
 * AUTHORITY, the intent grants read access to that URI, and NEW_TASK lets a non-activity context
 * start it. A path outside the provider's configured roots makes getUriForFile throw
 * IllegalArgumentException.
 */
public class ShareHelper {

  public static final String AUTHORITY = "com.brinero.sharedpos.fileprovider";

  /**
   * Offers the file to other apps through the share sheet.
   */
  public static void share(Context context, String path, String mimeType, String title) {
    Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType(mimeType);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent chooser = Intent.createChooser(intent, title);
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooser);
  }
}
