/*
 * Describes a network error as a message resource id, text and Throwable.
 */
package com.brinero.sharedpos.base;

public interface NetworkErrorHandler {

    int getMessageRes();

    String getMessage();

    Throwable getThrowable();
}
