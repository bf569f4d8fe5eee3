package com.brinero.sharedpos.base;

public class TaxNumber extends Tag {

  public TaxNumber(final String taxNumber) {
    // Tag number 2, after Seller's 1 and before invoice date's 3.
    super(2, taxNumber);
  }

}
