package com.brinero.sharedpos.base;

public class TaxNumber extends Tag {

  public TaxNumber(final String taxNumber) {
    // Tag number 2 (1+1), after Seller's 1 and before invoice date's 3.
    super(1+1, taxNumber);
  }

}
