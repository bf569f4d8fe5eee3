/*
 * Turns a series of Tag pairs into one Base64 string of tag, length and value records, in the
 * order given.
 */
package com.brinero.sharedpos.base;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the ZATCA phase-1 QR text: for each tag its number byte, the length byte of its UTF-8
 * value and the value itself, all concatenated and Base64-encoded.
 */
public class QRBarcodeEncoder {

  public static String encode(Tag... tags) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Tag tag : tags) {
      // A null value is written as an empty record whose length byte is 0.
      byte[] value = (tag.getValue() == null ? "" : tag.getValue()).getBytes(StandardCharsets.UTF_8);
      out.write(tag.getTag());
      // write(int) keeps only the low eight bits, so the tag and the length each take exactly one
      // byte.
      out.write(value.length);
      out.write(value, 0, value.length);
    }
    // NO_WRAP keeps the encoded text on one line, with no line breaks.
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
  }
}
