/*
 * Stand-in for the Calvofen SDK's ExceptionListener, which no registry serves: the SDK hands the
 * exceptions it meets to the listener it holds.
 */
package com.calvofen.sdk.exceptions;

public interface ExceptionListener {

    void onException(Throwable throwable);
}
