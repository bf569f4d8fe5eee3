/*
 * Wraps a seller string as a Tag with tag number 1.
 */
package com.brinero.sharedpos.base;

public class Seller extends Tag {

  public Seller(String seller) {
    super(1, seller);
  }

}
