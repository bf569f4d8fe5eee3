/*
 * Wraps a total amount string as a Tag with tag number 4.
 */
package com.brinero.sharedpos.base;

public class InvoiceTotalAmount extends Tag {

  public InvoiceTotalAmount(String totalAmount) {
    super(4, totalAmount);
  }

}
