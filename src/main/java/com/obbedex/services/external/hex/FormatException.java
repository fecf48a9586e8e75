/*
 * Signals a format error. When STACK_TRACE_ENABLED is off, both factory methods return one shared
 * instance whose stack trace is emptied once at class load, so any given cause is discarded.
 */
package com.obbedex.services.external.hex;

/**
 * Format error; a shared instance without stack trace is returned unless stack traces are enabled.
 */
public final class FormatException extends BaseException {

  private static final FormatException instance = new FormatException();
  static {
    instance.setStackTrace(EMPTY_STACK_TRACE);
  }

  private FormatException() {
    // do nothing
  }

  private FormatException(Throwable cause) {
    super(cause);
  }

  public static FormatException getFormatInstance() {
    return STACK_TRACE_ENABLED ? new FormatException() : instance;
  }

  public static FormatException getFormatInstance(Throwable cause) {
    return STACK_TRACE_ENABLED ? new FormatException(cause) : instance;
  }

}
