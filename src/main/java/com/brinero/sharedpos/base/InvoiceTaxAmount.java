/*
 * Wraps a tax amount string as a Tag with tag number 5.
 */
package com.brinero.sharedpos.base;

public class InvoiceTaxAmount extends Tag {

  public InvoiceTaxAmount(String taxAmount) {
    super(5, taxAmount);
  }

}
