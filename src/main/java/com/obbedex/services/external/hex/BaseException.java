/*
 * The SDK's own checked exceptions. Thrown often while data is read, so subclasses may share one
 * instance without a stack trace; STACK_TRACE_ENABLED says whether they keep traces.
 */
package com.obbedex.services.external.hex;

public abstract class BaseException extends Exception {
    /** Off: subclasses hand out their shared instance without a trace. */
    protected static final boolean STACK_TRACE_ENABLED = false;
    protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    BaseException() {
    }

    BaseException(Throwable cause) {
        super(cause);
    }
}
