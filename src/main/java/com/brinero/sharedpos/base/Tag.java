/*
 * Holds one immutable pair of tag number and text value, which QRBarcodeEncoder writes as one
 * record.
 */
package com.brinero.sharedpos.base;

/**
 * One field of the ZATCA QR code: its tag number and its text value.
 */
public class Tag {

  /**
   * Only the low byte of this number reaches the encoded output.
   */
  private final int tag;
  private final String value;

  public Tag(int tag, String value) {
    this.tag = tag;
    this.value = value;
  }

  public int getTag() {
    return tag;
  }

  public String getValue() {
    return value;
  }
}
