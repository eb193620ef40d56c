/*
 * Checked merge failure; the second constructor swaps in a supplied stack trace.
 */
package org.belnolia.common;

public class FusionException extends Exception {

  public FusionException(String message) {
    super(message);
  }

  public FusionException(String message, StackTraceElement[] stackTrace) {
    super(message);
    setStackTrace(stackTrace);
  }
}
