/*
 * Wraps an invoice date string as a Tag with tag number 3.
 */
package com.brinero.sharedpos.base;

public class InvoiceDate extends Tag {

  public InvoiceDate(String invoiceDate) {
    super(3, invoiceDate);
  }

}
