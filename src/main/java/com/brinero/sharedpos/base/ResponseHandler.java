/*
 * Callback that gets a typed response on success or validation failure, or a Throwable.
 */
package com.brinero.sharedpos.base;

public interface ResponseHandler<RESPONSE> {

    void onSuccess(RESPONSE response);

    void onValidationError(RESPONSE response);

    void onError(Throwable throwable);
}
